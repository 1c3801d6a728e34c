/*
 * Declares the account endpoints as a Retrofit interface, where each method returns a Call for the
 * caller to run and each path is relative to the Retrofit base URL. The nested classes are the
 * request bodies and the login reply. Sign-up and the three log-in methods return a LoginResponse
 * carrying an access token and the User. The other account changes return the updated User.
 */
package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.BodyProp;
import com.bridetia.phaseout.networking.models.User;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AccountService {

    @POST("signUp")
    Call<LoginResponse> signUp(@Body SignInRequest request);

    @POST("logIn")
    Call<LoginResponse> logIn(@Body SignInRequest request);

    @PUT("s/updateEmail")
    Call<User> updateEmail(@BodyProp("email") @Body String email);

    /**
     * Uses the same path as updateEmail but has no body parameter, so the request carries no
     * email.
     */
    @PUT("s/updateEmail")
    Call<User> removeEmail();

    @PUT("s/setUserName")
    Call<User> setUserName(@BodyProp("userName") @Body String userName);

    @PUT("s/changePassword")
    Call<User> changePassword(@Body PasswordRequest passwordRequest);

    @POST("forgotPassword")
    Call<Void> forgotPassword(@BodyProp("email") @Body String email);

    @PUT("s/linkFacebook")
    Call<User> linkFacebook(@BodyProp("authToken") @Body String token);

    /**
     * Uses the same path as linkFacebook but sends no token; unlinkTwitter below does the same for
     * linkTwitter.
     */
    @PUT("s/linkFacebook")
    Call<User> unlinkFacebook();

    @PUT("s/linkTwitter")
    Call<User> linkTwitter(@Body TwitterRequest twitterRequest);

    @PUT("s/linkTwitter")
    Call<User> unlinkTwitter();

    @POST("logInFacebook")
    Call<LoginResponse> logInFacebook(@BodyProp("authToken") @Body String token);

    @POST("logInTwitter")
    Call<LoginResponse> logInTwitter(@Body TwitterRequest twitterRequest);

    @POST("resendVerification")
    Call<JsonObject> resendVerification(@BodyProp("email") @Body String email);

    @POST("s/logout")
    Call<Void> logout();

    /**
     * The request bodies below have no getters; their private fields carry the values into the
     * serialized body.
     */
    class TwitterRequest {
        private String authToken;
        private String authTokenSecret;

        public TwitterRequest(String authToken, String authTokenSecret) {
            this.authToken = authToken;
            this.authTokenSecret = authTokenSecret;
        }
    }

    class SignInRequest {
        private String userName;
        private String password;
        private String email;

        /**
         * This is the log-in form, so email stays null.
         */
        public SignInRequest(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        /**
         * This is the sign-up form; it chains to the two-argument constructor and then sets the
         * email.
         */
        public SignInRequest(String userName, String password, String email) {
            this(userName, password);
            this.email = email;
        }
    }

    class PasswordRequest {
        private String oldPassword;
        private String newPassword;

        public PasswordRequest(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }

    /**
     * Filled from the reply body; it has no setters.
     */
    class LoginResponse {
        private String accessToken;
        private User user;

        public String getAccessToken() {
            return accessToken;
        }

        public User getUser() {
            return user;
        }
    }
}
