/*
 * Describes one page of messages of a type: the code and message wrap a DataBean that pairs the
 * page's items with the unread counts for personal messages and notices. One answer can therefore
 * refresh both the list and the counts. Each ItemsBean carries the sent fields plus one
 * client-only flag, is_open, kept on the same object the adapter draws.
 */
package com.cylario.android.bean;

import java.util.List;

/**
 * Answer of POST api/messages (one page of messages of a type, with the unread counts).
 */
public class ResultForMsg {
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
         * items stays null when the answer has no items key, so a missing list reads as null while
         * an empty one reads as an empty list; code that appends pages needs a null guard.
         */
        private List<ItemsBean> items;
        /**
         * The two unread counts, personal messages and notices; as ints, a missing count reads as
         * 0.
         */
        private int person_num;
        private int notice_num;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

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

        /**
         * is_read: 0 unread, 1 read. is_open is not sent: MsgAdapter marks an expanded row.
         */
        public static class ItemsBean {
            private int id;
            private String content;
            private String created_at;
            /**
             * is_read is an int rather than a boolean, so a missing value reads as 0, which means
             * unread.
             */
            private int is_read;
            /**
             * is_open defaults to false, so each freshly loaded row starts collapsed; setting it
             * changes only this in-memory object.
             */
            private boolean is_open;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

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

            public int getIs_read() {
                return is_read;
            }

            public void setIs_read(int is_read) {
                this.is_read = is_read;
            }

            public boolean getIs_open() {
                return is_open;
            }

            public void setIs_open(boolean is_open) {
                this.is_open = is_open;
            }
        }
    }
}
