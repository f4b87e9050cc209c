package com.cylario.android.bean;

/**
 * Event posted by HomeVm.fetchUserInfo: the fetched user info, null when the request failed.
 */
public class ResultForUserInfos {
    private ResultForUserInfo userInfo;

    public ResultForUserInfos(ResultForUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ResultForUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ResultForUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
