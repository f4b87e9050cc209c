/*
 * Holds the answer that grants upload slots: a code, a message, a status string, and one DataBean
 * per requested file. Each slot carries the form fields sent with the file and the url the file is
 * reachable under afterwards. code and status are separate fields, and neither is derived from the
 * other here.
 */
package com.cylario.android.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Answer of POST api/upload/token (one upload slot per requested file).
 */
public class ResultForGetHwUploadToken {
    private int code;
    private String message;
    private String status;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One upload slot: the form fields ApiClient.uploadFiles posts with the file, and the url
     * the file is reachable under afterwards.
     */
    public static class DataBean {
        private String region;
        private String url;
        private String key;
        /**
         * The key x-obs-acl contains hyphens, which a Java name cannot hold, so Gson's
         * SerializedName maps it onto xobsacl. The field can be renamed only while this annotation
         * keeps the key.
         */
        @SerializedName("x-obs-acl")
        private String xobsacl;
        /**
         * The other fields have no annotation, so Gson matches each one to the key with exactly
         * its name, including the camel case of contentType and accessKeyId. Renaming any of them
         * leaves it null after parsing.
         */
        private String contentType;
        private String policy;
        private String accessKeyId;
        private String signature;

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * The getter name follows the field, not the key, so code reading the acl value calls
         * getXobsacl.
         */
        public String getXobsacl() {
            return xobsacl;
        }

        public void setXobsacl(String xobsacl) {
            this.xobsacl = xobsacl;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }
}
