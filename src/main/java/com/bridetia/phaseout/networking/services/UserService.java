/*
 * Looks up users: the current user, with or without cache use, and single users found by email,
 * Facebook id, Twitter id or user name, each passed as a query parameter.
 */
package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface UserService {
    @GET("s/users/me")
    Call<User> me();
    /**
     * Uses the same path as me; the no-cache header asks HTTP caches to revalidate instead of
     * serving a stored copy.
     */
    @GET("s/users/me")
    @Headers("Cache-Control: no-cache")
    Call<User> meNoCache();

    @GET("s/users/getByEmail")
    Call<User> getByEmail(@Query("email") String email);

    @GET("s/users/getByFacebook")
    Call<User> getByFacebook(@Query("facebookId") String facebookId);

    @GET("s/users/getByTwitter")
    Call<User> getByTwitter(@Query("twitterId") String twitterId);

    @GET("s/users/getByUserName")
    Call<User> getByUserName(@Query("userName") String userName);

}
