package com.cylario.android.bean;

/**
 * Outcome of a recording upload (PayCollectVm): on success msg is the file's url,
 * otherwise the error text.
 */
public class ResultForUploadVoice {
    private boolean success;
    private String msg;

    public ResultForUploadVoice(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
