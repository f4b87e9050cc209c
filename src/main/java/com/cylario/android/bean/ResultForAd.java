/*
 * Holds the splash ad answer: a code, a message, and one DataBean with the cover image address and
 * the url it opens. A field that is never set keeps its Java default, which is 0 for code and null
 * for message and data.
 */
package com.cylario.android.bean;

/**
 * Answer of GET api/ad (splash ad: cover image and the page it opens).
 */
public class ResultForAd {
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
     * cover and url stay null if never set, so check both before showing the ad.
     */
    public static class DataBean {
        private String cover;
        private String url;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
