package com.quavatro.cyvozo.mechanism.servicecenter.login.model;

/**
 * What the login screen shows of the last logged-in user: portrait, name and unread message count.
 * Saved as JSON by LoginService.saveUserInfo.
 */
public class LoginUserInfoBean {
    private String imgUrl;
    private String name;
    private int message;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }
}
