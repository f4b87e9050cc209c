package com.cylario.android.bean;

/**
 * Answer of POST api/feedback. data is the stored feedback entry; FeedBackActivity
 * re-reads it as a ResultForGetFeedBackList.DataBean.ItemsBean.
 */
public class ResultForAddFeedBack {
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
