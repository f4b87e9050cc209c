/*
 * Holds one page of feedback or report entries: a code and a message, then a DataBean whose items
 * list holds the entries. Each entry keeps the user's text with its creation time and attached
 * files, plus the reply text and the reply's files. All values are the strings received, and no
 * dates are parsed.
 */
package com.cylario.android.bean;

import java.util.List;

/**
 * Answer of POST api/feedback/list (one page of the user's feedback or reports).
 */
public class ResultForGetFeedBackList {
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
        /**
         * items is null when never set, while an empty list means a page with no entries.
         */
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        public static class ItemsBean {
            private String content;
            private String created_at;
            /**
             * reply stays null when never set, so a view must handle an entry that has no reply
             * text.
             */
            private String reply;
            /**
             * files and reply_files hold one string per attached file and may be null rather than
             * empty.
             */
            private List<String> files;
            private List<String> reply_files;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public String getReply() {
                return reply;
            }

            public void setReply(String reply) {
                this.reply = reply;
            }

            public List<String> getFiles() {
                return files;
            }

            public void setFiles(List<String> files) {
                this.files = files;
            }

            public List<String> getReply_files() {
                return reply_files;
            }

            public void setReply_files(List<String> reply_files) {
                this.reply_files = reply_files;
            }
        }
    }
}
