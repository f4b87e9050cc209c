/*
 * Models one page of income details: a code and a message, then a DataBean with two summary
 * amounts and that page's list of payouts. Amounts and times are kept as the strings received, so
 * any sum or comparison needs parsing first. Nothing here records the page number, so the caller
 * must pair each answer with the page it asked for.
 */
package com.cylario.android.bean;

import java.util.List;

/**
 * Answer of GET api/bonus?page= (income details, one page).
 */
public class ResultForBonus {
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

    public static class DataBean {
        private String unpaid_bonus;
        private String total_bonus;
        /**
         * items is null if never set, while an empty list is a page with no entries; code that
         * pages on should check for both.
         */
        private List<ItemsBean> items;

        public String getUnpaid_bonus() {
            return unpaid_bonus;
        }

        public void setUnpaid_bonus(String unpaid_bonus) {
            this.unpaid_bonus = unpaid_bonus;
        }

        public String getTotal_bonus() {
            return total_bonus;
        }

        public void setTotal_bonus(String total_bonus) {
            this.total_bonus = total_bonus;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * One payout: a price string and a payed_time string, each null when absent.
         */
        public static class ItemsBean {
            private String price;
            private String payed_time;

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getPayed_time() {
                return payed_time;
            }

            public void setPayed_time(String payed_time) {
                this.payed_time = payed_time;
            }
        }
    }
}
