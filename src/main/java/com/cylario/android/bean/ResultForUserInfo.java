/*
 * Describes the signed-in user: the code and message wrap a DataBean with profile, payout account,
 * counts, bonus and membership. DataBean is also the base class of the login answer's account
 * entries, so any field added here also appears on every ResultForLogin.DataBean. Unset strings
 * stay null and unset numbers and flags read as 0 or false.
 */
package com.cylario.android.bean;

/**
 * Answer of GET api/user/info.
 */
public class ResultForUserInfo {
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
     * The user as UserManager caches it. sex: 1 male, 2 female.
     */
    public static class DataBean {
        private int id;
        private String nickname;
        /**
         * sex is an int, so a missing value reads as 0, which is neither 1 nor 2.
         */
        private int sex;
        private String ali_account;
        private int works_num;
        /**
         * bonus is a string kept as sent, so an amount such as 12.50 keeps its digits without
         * float rounding.
         */
        private String bonus;
        /**
         * message_num is a plain count; a missing value reads as 0.
         */
        private int message_num;
        /**
         * The getter is isIs_vip because the boolean field is named is_vip; a missing flag reads
         * as false.
         */
        private boolean is_vip;
        /**
         * vip_expired_at stays a string and is not parsed here; it is null when the answer leaves
         * it out.
         */
        private String vip_expired_at;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getAli_account() {
            return ali_account;
        }

        public void setAli_account(String ali_account) {
            this.ali_account = ali_account;
        }

        public int getWorks_num() {
            return works_num;
        }

        public void setWorks_num(int works_num) {
            this.works_num = works_num;
        }

        public String getBonus() {
            return bonus;
        }

        public void setBonus(String bonus) {
            this.bonus = bonus;
        }

        public int getMessage_num() {
            return message_num;
        }

        public void setMessage_num(int message_num) {
            this.message_num = message_num;
        }

        public boolean isIs_vip() {
            return is_vip;
        }

        public void setIs_vip(boolean is_vip) {
            this.is_vip = is_vip;
        }

        public String getVip_expired_at() {
            return vip_expired_at;
        }

        public void setVip_expired_at(String vip_expired_at) {
            this.vip_expired_at = vip_expired_at;
        }
    }
}
