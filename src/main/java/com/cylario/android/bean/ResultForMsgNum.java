/*
 * Carries only the two unread counts, personal messages and notices, with no message list, so the
 * counts can be fetched on their own; the shape matches the counts inside ResultForMsg.DataBean.
 */
package com.cylario.android.bean;

/**
 * Answer of GET api/messages/num (ApiClient.getMsgNum).
 */
public class ResultForMsgNum {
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
     * The unread counts: personal messages and notices.
     */
    public static class DataBean {
        /**
         * Both counts are ints, so an absent count reads as 0 rather than null.
         */
        private int person_num;
        private int notice_num;

        public int getPerson_num() {
            return person_num;
        }

        public void setPerson_num(int person_num) {
            this.person_num = person_num;
        }

        public int getNotice_num() {
            return notice_num;
        }

        public void setNotice_num(int notice_num) {
            this.notice_num = notice_num;
        }
    }
}
