/*
 * Reports whether an order has been paid: the code and message wrap a DataBean with one status
 * value.
 */
package com.cylario.android.bean;

/**
 * Answer of POST api/pay/status.
 */
public class ResultForPayStatus {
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
     * pay_status 1: paid.
     */
    public static class DataBean {
        /**
         * As an int, a missing pay_status reads as 0, which is not the paid value 1.
         */
        private int pay_status;

        public int getPay_status() {
            return pay_status;
        }

        public void setPay_status(int pay_status) {
            this.pay_status = pay_status;
        }
    }
}
