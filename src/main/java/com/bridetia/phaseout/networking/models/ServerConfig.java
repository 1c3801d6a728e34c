/*
 * Holds configuration values that are only read through getters: two ad frequency numbers, an API
 * URL, and for each of a free and a paid variant a current and a minimum version, each kept as an
 * int code and a String name. Nothing here sets or checks these fields, so unset ones stay 0 or
 * null.
 */
package com.bridetia.phaseout.networking.models;

public class ServerConfig {
    private int adFrequency;

    private int offlineAdFrequency;

    private String apiUrl;

    private int freeCurrentVersionCode;

    private String freeCurrentVersionName;

    /**
     * The minimum pair sits beside the current pair, and no ordering between the two codes is
     * enforced here.
     */
    private int freeMinimumVersionCode;

    private String freeMinimumVersionName;

    private int paidCurrentVersionCode;

    private String paidCurrentVersionName;

    private int paidMinimumVersionCode;

    private String paidMinimumVersionName;

    public int getAdFrequency() {
        return adFrequency;
    }

    public int getOfflineAdFrequency() {
        return offlineAdFrequency;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public int getFreeCurrentVersionCode() {
        return freeCurrentVersionCode;
    }

    public String getFreeCurrentVersionName() {
        return freeCurrentVersionName;
    }

    public int getFreeMinimumVersionCode() {
        return freeMinimumVersionCode;
    }

    public String getFreeMinimumVersionName() {
        return freeMinimumVersionName;
    }

    public int getPaidCurrentVersionCode() {
        return paidCurrentVersionCode;
    }

    public String getPaidCurrentVersionName() {
        return paidCurrentVersionName;
    }

    public int getPaidMinimumVersionCode() {
        return paidMinimumVersionCode;
    }

    public String getPaidMinimumVersionName() {
        return paidMinimumVersionName;
    }
}
