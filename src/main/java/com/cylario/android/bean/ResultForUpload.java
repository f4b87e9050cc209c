package com.cylario.android.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of an attachment upload, posted by FeedBackVm / Edit2PublishVm: code 1 success,
 * 0 failure; type is the mime type uploaded; file the urls of the uploaded files.
 */
public class ResultForUpload {
    private int code;
    private String type;
    private String msg;
    private ArrayList<String> file;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<String> getFile() {
        return file;
    }

    public void setFile(ArrayList<String> file) {
        this.file = file;
    }
}
