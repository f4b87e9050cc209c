/*
 * Carries the bind-phone answer as a code, a message and an untyped data. data is declared as
 * Object, so it keeps whatever structure it was read into, and a caller must convert it before
 * reading any user fields.
 */
package com.cylario.android.bean;

/**
 * Answer of POST api/user/bind-phone. data is the user, re-read as ResultForUserInfo.DataBean.
 */
public class ResultForBindPhoneNum {
    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
