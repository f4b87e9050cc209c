/*
 * Models the answer to creating a payment order: the code and message wrap a DataBean with the
 * trade number and a receipt. ReceiptBean holds both payment shapes at once: the WeChat Pay
 * request fields, and the Alipay order string. pay_type, set on the client after parsing, tells
 * which of the two the order is for. Fields the answer leaves out stay null, or 0 for timestamp.
 */
package com.cylario.android.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of POST api/pay/order. pay_type is not sent: BuyPackagesVm sets the pay type the
 * order was made for.
 */
public class ResultForOrder {
    private int code;
    private String message;
    private DataBean data;
    /**
     * pay_type stays null until the client sets it, so an answer read straight from the server has
     * no pay type of its own.
     */
    private String pay_type;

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

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public static class DataBean {
        /**
         * out_trade_no is the order's trade number, kept as a string exactly as sent.
         */
        private String out_trade_no;
        private ReceiptBean receipt;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public ReceiptBean getReceipt() {
            return receipt;
        }

        public void setReceipt(ReceiptBean receipt) {
            this.receipt = receipt;
        }

        /**
         * What the payment SDKs take: the WeChat Pay request fields, or the Alipay order string.
         */
        public static class ReceiptBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            private String noncestr;
            /**
             * timestamp is a long, so a missing value reads as 0 rather than null.
             */
            private long timestamp;
            @SerializedName("package")
            private String packageX;
            private String sign;
            /**
             * alipay is the whole order string for the Alipay SDK; when it is absent from the
             * answer it stays null.
             */
            private String alipay;

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public void setPartnerid(String partnerid) {
                this.partnerid = partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public void setPrepayid(String prepayid) {
                this.prepayid = prepayid;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public void setNoncestr(String noncestr) {
                this.noncestr = noncestr;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }

            public String getPackageX() {
                return packageX;
            }

            public void setPackageX(String packageX) {
                this.packageX = packageX;
            }

            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            public String getAlipay() {
                return alipay;
            }

            public void setAlipay(String alipay) {
                this.alipay = alipay;
            }
        }
    }
}
