/*
 * Loads the user's achievements with a GET and stores them with a POST on the same path; both
 * return an Achievements object.
 */
package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.Achievements;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AchievementsService {
    @GET("s/achievements")
    Call<Achievements> getAchievements();

    @POST("s/achievements")
    Call<Achievements> saveAchievements(@Body Achievements achievements);

}
