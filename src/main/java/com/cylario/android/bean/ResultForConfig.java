/*
 * Holds the app settings answer: a code, a message, and one DataBean of values that the screens
 * later read back from the preferences under the same names. The values have mixed types: most are
 * strings, but young_time_limit and no_pub_story_num2 are ints and read as 0 when never set.
 */
package com.cylario.android.bean;

/**
 * Answer of GET api/config (ApiClient.getConfig).
 */
public class ResultForConfig {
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
     * The settings the screens read from the preferences under the same names: remind_status
     * ("0" hides the daily reminder row), report_des (report screen text), no_login_read_num
     * (stories a guest may hear), young_*_desc (teen-mode texts), young_time_limit (minutes a
     * day), young_time_range (locked hours, e.g. "22_6"), pay_picture_android (VIP dialog image),
     * no_pub_story_num2 (stories still to come, shown after the last story).
     */
    public static class DataBean {
        /**
         * remind_status is a string, so the "0" that hides the reminder row is the text "0", not a
         * number.
         */
        private String remind_status;
        private String report_des;
        /**
         * no_login_read_num is a count held as a string, so it must be parsed before use, and a
         * null or non-numeric value has to be handled first.
         */
        private String no_login_read_num;
        private String young_open_desc;
        private String young_close_desc;
        private String young_expir_desc;
        private String young_pwd_desc;
        /**
         * An int number of minutes per day, 0 when never set.
         */
        private int young_time_limit;
        /**
         * young_time_range is one string holding two hours, as in "22_6". It must be split on the
         * underscore before either hour can be compared with the clock, which gives 22 and 6 in
         * that example. Because the first hour is larger there, the locked span wraps past
         * midnight.
         */
        private String young_time_range;
        private String pay_picture_android;
        /**
         * no_pub_story_num2 is an int count that is 0 when never set, so an answer without it
         * reads as nothing still to come.
         */
        private int no_pub_story_num2;

        public String getRemind_status() {
            return remind_status;
        }

        public void setRemind_status(String remind_status) {
            this.remind_status = remind_status;
        }

        public String getReport_des() {
            return report_des;
        }

        public void setReport_des(String report_des) {
            this.report_des = report_des;
        }

        public String getNo_login_read_num() {
            return no_login_read_num;
        }

        public void setNo_login_read_num(String no_login_read_num) {
            this.no_login_read_num = no_login_read_num;
        }

        public String getYoung_open_desc() {
            return young_open_desc;
        }

        public void setYoung_open_desc(String young_open_desc) {
            this.young_open_desc = young_open_desc;
        }

        public String getYoung_close_desc() {
            return young_close_desc;
        }

        public void setYoung_close_desc(String young_close_desc) {
            this.young_close_desc = young_close_desc;
        }

        public String getYoung_expir_desc() {
            return young_expir_desc;
        }

        public void setYoung_expir_desc(String young_expir_desc) {
            this.young_expir_desc = young_expir_desc;
        }

        public String getYoung_pwd_desc() {
            return young_pwd_desc;
        }

        public void setYoung_pwd_desc(String young_pwd_desc) {
            this.young_pwd_desc = young_pwd_desc;
        }

        public int getYoung_time_limit() {
            return young_time_limit;
        }

        public void setYoung_time_limit(int young_time_limit) {
            this.young_time_limit = young_time_limit;
        }

        public String getYoung_time_range() {
            return young_time_range;
        }

        public void setYoung_time_range(String young_time_range) {
            this.young_time_range = young_time_range;
        }

        public String getPay_picture_android() {
            return pay_picture_android;
        }

        public void setPay_picture_android(String pay_picture_android) {
            this.pay_picture_android = pay_picture_android;
        }

        public int getNo_pub_story_num2() {
            return no_pub_story_num2;
        }

        public void setNo_pub_story_num2(int no_pub_story_num2) {
            this.no_pub_story_num2 = no_pub_story_num2;
        }
    }
}
