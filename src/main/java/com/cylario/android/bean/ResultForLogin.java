package com.cylario.android.bean;

import java.util.List;

/**
 * Answer of POST api/login and api/login/choice. data holds one account, or every account
 * of the phone when there are several to choose from.
 */
public class ResultForLogin {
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

    /**
     * One account: the user fields of ResultForUserInfo.DataBean (the screens copy them over by
     * name) plus its token, phone and, when a phone has several accounts, the code
     * loginWithChoiceCode sends back.
     */
    public static class DataBean extends ResultForUserInfo.DataBean {
        private String token;
        private String phone;
        private String choice_user_code;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getChoice_user_code() {
            return choice_user_code;
        }

        public void setChoice_user_code(String choice_user_code) {
            this.choice_user_code = choice_user_code;
        }
    }
}
