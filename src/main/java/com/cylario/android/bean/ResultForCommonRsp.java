package com.cylario.android.bean;

/**
 * Answer of the endpoints that only report success: deactivate, device token, teen-mode
 * password, work delete. position is not sent by the server: MyWorkVm sets it to the list
 * position the request was made for.
 */
public class ResultForCommonRsp {
    private int code;
    private String message;
    private int position;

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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
