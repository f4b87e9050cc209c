/*
 * Models an update check: the code and message wrap a DataBean whose status says whether a newer
 * version exists, and whose version, content and url describe it. data stays null unless set, so
 * status can only be read after checking getData() for null.
 */
package com.cylario.android.bean;

/**
 * Answer of POST api/update.
 */
public class ResultForGetUpdateInfo {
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
     * status 1: an update exists, then version (shown as V<version>), content (its notes) and url
     * (the apk download).
     */
    public static class DataBean {
        /**
         * status is an int, so a missing value reads as 0, which is not the update value 1 and so
         * means no update.
         */
        private int status;
        /**
         * DataBean's own message, separate from the outer message of the answer.
         */
        private String message;
        private String version;
        private String content;
        private String url;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
