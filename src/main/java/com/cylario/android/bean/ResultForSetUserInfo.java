package com.cylario.android.bean;

/**
 * Answer of POST api/user/info. item and itemValue are not sent: UserInfoVm sets which
 * field was changed (0 nickname, 1 sex, 2 Alipay account) and its new value.
 */
public class ResultForSetUserInfo {
    private int code;
    private String message;
    private int item;
    private String itemValue;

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

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}
