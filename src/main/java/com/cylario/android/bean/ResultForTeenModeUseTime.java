/*
 * Returns how long teen mode has been used today: the code and message wrap a DataBean with a
 * single count of minutes.
 */
package com.cylario.android.bean;

/**
 * Answer of GET api/teen/use-time.
 */
public class ResultForTeenModeUseTime {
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
     * Minutes used today.
     */
    public static class DataBean {
        /**
         * As an int, a missing time reads as 0, the same as no use today.
         */
        private int time;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
