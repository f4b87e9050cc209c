/*
 * Holds the daily reminder setting as the server returns it: the code and message wrap a DataBean
 * with the on/off flag, the reminder text and the time it fires.
 */
package com.cylario.android.bean;

/**
 * Answer of POST api/remind (the daily reminder setting, after any change sent).
 */
public class ResultForMsgRemind {
    private int code;
    private String message;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * is_open: 1 on, 0 off; time as HH:mm.
     */
    public static class DataBean {
        /**
         * Integer rather than int, so a missing flag stays null and can be told apart from 0
         * (off); unboxing it to an int without a null check throws.
         */
        private Integer is_open;
        private String content;
        /**
         * time stays a string such as 08:30 and is not parsed here.
         */
        private String time;

        public Integer getIs_open() {
            return is_open;
        }

        public void setIs_open(Integer is_open) {
            this.is_open = is_open;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
