/*
 * Holds one third-party account as five plain strings, each with a getter and a setter. Nothing is
 * checked, converted or derived, so every field stays null until its setter is called, and the
 * getters return exactly what was set.
 */
package com.cylario.android.bean;

/**
 * A third-party account as LoginVm reads it from the share SDK's platform info.
 */
public class UserLoginInfoBean {
    private String unionid;
    private String screen_name;
    private String gender;
    private String profile_image_url;
    /**
     * accessToken is only stored and returned; no method here reads or uses it.
     */
    private String accessToken;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
