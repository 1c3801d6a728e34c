/*
 * Checks how request bodies are encoded when SimpleConverterFactory is added to Retrofit ahead of
 * GsonConverterFactory. An OkHttp interceptor records each body with its content type and answers
 * "{}", so no network is needed. Three calls go out, and the recorded bodies are compared in
 * order.
 */
package com.bridetia.phaseout.networking;

import static org.junit.Assert.assertEquals;

import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.GameService;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SimpleConverterFactoryTest {
    @Test
    public void bodyPropValuesBecomeOnePropertyObjectsAndOtherBodiesGoToGson() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Captures each request body and answers "{}" without a network
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer buffer = new Buffer();
            chain.request().body().writeTo(buffer);
            bodies.add(chain.request().body().contentType() + " " + buffer.readUtf8());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
        }).build();
        Gson gson = new Gson();
        // Retrofit asks converter factories in the order they were added, so
        // SimpleConverterFactory gets the first chance at every body.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost/api/").client(client)
                .addConverterFactory(SimpleConverterFactory.create(gson))
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        retrofit.create(AccountService.class).updateEmail("a@b.org").execute();
        retrofit.create(GameService.class).join(5).execute();
        retrofit.create(AccountService.class).changePassword(new AccountService.PasswordRequest("old", "new")).execute();

        // A lone value passed as a body becomes a JSON object with one named property, while
        // PasswordRequest is written by Gson from its fields.
        assertEquals(Arrays.asList(
                "application/json; charset=UTF-8 {\"email\":\"a@b.org\"}",
                "application/json; charset=UTF-8 {\"gameId\":5}",
                "application/json; charset=UTF-8 {\"oldPassword\":\"old\",\"newPassword\":\"new\"}"), bodies);
    }
}
