/*
 * Lists stories: the code and message wrap a DataBean whose items each pair a story's title and
 * text with the urls of its audio parts. A player can step through album_voice from index 0 upward
 * to play a whole story in order.
 */
package com.cylario.android.bean;

import java.util.List;

/**
 * Answer of GET api/story.
 */
public class ResultForStory {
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
         * items stays null when the answer has no list, and an empty list otherwise, so readers
         * need a null guard.
         */
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * One story: the title and text its page shows; album_voice lists the urls of its audio
         * parts in play order.
         */
        public static class ItemsBean {
            private int id;
            private String title;
            private String desc;
            /**
             * album_voice holds only urls: a story of three parts gives a list of three; a story
             * with none gives null or an empty list, so reading index 0 needs a check first.
             */
            private List<String> album_voice;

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

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public List<String> getAlbum_voice() {
                return album_voice;
            }

            public void setAlbum_voice(List<String> album_voice) {
                this.album_voice = album_voice;
            }
        }
    }
}
