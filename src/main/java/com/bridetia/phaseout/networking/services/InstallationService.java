/*
 * Posts an Installation record and returns the Installation that comes back.
 */
package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.Installation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface InstallationService {
    @POST("installations")
    Call<Installation> saveInstallation(@Body Installation installation);

}
