/*
 * Holds the list of VIP packages on sale. Each DataBean has an id, name and title labels, a price
 * string and an is_default flag. data is a bare list rather than a wrapper object, so the answer's
 * data field is an array. Fields that are never set keep Java's defaults, so a package without
 * is_default reads as 0.
 */
package com.cylario.android.bean;

import java.util.List;

/**
 * Answer of POST api/pay/packages (the VIP packages on sale).
 */
public class ResultForBuyPackagesInfo {
    private int code;
    private String message;
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        private String name;
        /**
         * price is text, not a number, so it is shown as given and must be parsed before any
         * arithmetic.
         */
        private String price;
        private String title;
        private String sub_title;
        /**
         * is_default is an int rather than a boolean, so any test on it compares numbers.
         */
        private int is_default;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public int getIs_default() {
            return is_default;
        }

        public void setIs_default(int is_default) {
            this.is_default = is_default;
        }
    }
}
