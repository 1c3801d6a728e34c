package com.bridetia.phaseout;

import androidx.multidex.MultiDexApplication;

import com.bridetia.phaseout.networking.AuthenticationInterceptor;
import com.bridetia.phaseout.networking.GameActivityInterceptor;
import com.bridetia.phaseout.networking.SimpleConverterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the single Retrofit instance shared by the app.
 */
public class PhaseApplication extends MultiDexApplication {

    private String apiUrl;
    private AuthenticationInterceptor authInterceptor;
    private Retrofit retrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        authInterceptor = new AuthenticationInterceptor(this);
        // getRetrofit relies on this, so it must not run before onCreate.
        apiUrl = getString(R.string.base_url) + "/api/";
    }

    public Retrofit getRetrofit() {
        // created lazily and reused until the API URL changes
        if (retrofit == null) {

            // 10 seconds to connect or write, 30 seconds to read a response.
            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(authInterceptor)
                    .addInterceptor(new GameActivityInterceptor(this))
                    .build();

            // Both converters share this Gson. Retrofit asks factories in the order added, so
            // SimpleConverterFactory is tried before GsonConverterFactory.
            final Gson gson = new GsonBuilder()
                    .setDateFormat(getString(R.string.gson_date_format))
                    .create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .client(httpClient)
                    .addConverterFactory(SimpleConverterFactory.create(gson))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }

        return retrofit;
    }

    /**
     * Points the application at a different server. Has no effect when the
     * use_static_url resource is set to true.
     *
     * @param baseUrl  The new base URL; "/api/" is appended to it.
     */
    public void setApiUrl(String baseUrl) {
        // With use_static_url true, baseUrl is ignored and the existing client is kept.
        boolean staticUrlOverride = getResources().getBoolean(R.bool.use_static_url);
        if (!staticUrlOverride) {
            apiUrl = baseUrl + "/api/";

            // Set retrofit to null, so it re-initializes with the new URL.
            retrofit = null;
        }
    }
}
