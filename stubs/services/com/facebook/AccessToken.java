// Stand-in for the Facebook SDK's com.facebook.AccessToken (only the member the game calls).
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
