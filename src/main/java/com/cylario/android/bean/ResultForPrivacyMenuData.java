/*
 * Holds the settings rows to show: data is a list of Data entries, each a title to display and the
 * url of the page that row opens.
 */
package com.cylario.android.bean;

import java.util.List;

/**
 * Answer of GET api/privacy-menu (the settings rows that open a page).
 */
public class ResultForPrivacyMenuData {
    private int code;
    private String message;
    /**
     * data is the list itself, not an object wrapping an items list as in the other answers here;
     * it stays null if the answer has none.
     */
    private List<Data> data;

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

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
