/*
 * Describes one page of the user's works: the code and message wrap a DataBean whose items list
 * holds the page's entries. Each ItemsBean carries the sent fields for a work, plus two
 * client-only fields, type and play, that keep list layout and playback state on the same object
 * the list draws. Unset object fields stay null and unset numbers read as 0.
 */
package com.cylario.android.bean;

import java.util.List;

/**
 * Answer of GET api/works?page= (one page of the user's works).
 */
public class ResultForMyWork {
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
         * items stays null when the answer has no list, so appending a page needs a null guard; an
         * empty page gives an empty list instead.
         */
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * type and play are not sent: MyWorkActivity adds date rows as type 1, MyWorkAdapter marks
         * the row that is playing.
         */
        public static class ItemsBean {
            private int id;
            private String title;
            private String url;
            private int duration;
            /**
             * price is a string kept as sent, so an amount such as 9.90 keeps its digits without
             * float rounding; parsing it is left to the reader.
             */
            private String price;
            /**
             * status is the numeric state of the work, and status_text carries text to show for it
             * alongside, so no mapping of codes is needed here.
             */
            private int status;
            private String status_text;
            private String created_at;
            /**
             * type defaults to 0, so every work read from an answer counts as a normal row and
             * only rows set to 1 are date rows.
             */
            private int type;
            /**
             * play defaults to false on each loaded item; because the flag lives on the item, a
             * row reads as playing only while its own flag is set.
             */
            private boolean play;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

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

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getStatus_text() {
                return status_text;
            }

            public void setStatus_text(String status_text) {
                this.status_text = status_text;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public boolean getPlay() {
                return play;
            }

            public void setPlay(boolean play) {
                this.play = play;
            }
        }
    }
}
