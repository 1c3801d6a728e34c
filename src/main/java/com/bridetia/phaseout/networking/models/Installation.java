package com.bridetia.phaseout.networking.models;

/**
 * This device as the server knows it: an id (-1 before the server gives one), the signed-in user,
 * the push token and the app version.
 */
public class Installation {
    private Long id;

    private Long userId;

    private String pushToken;

    private String appVersion;

    public Installation() {
    }

    public Installation(long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
