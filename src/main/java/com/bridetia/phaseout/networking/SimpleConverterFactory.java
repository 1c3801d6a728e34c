/*
 * Retrofit calls requestBodyConverter once per @Body parameter while it builds a service method. A
 * non-null result claims that parameter. Null makes Retrofit ask the next factory in its list.
 */
package com.bridetia.phaseout.networking;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Turns a @BodyProp("name") @Body value into the JSON object {"name": value}. Any other body is
 * left to the next factory (GsonConverterFactory), and responses are never handled here.
 */
public class SimpleConverterFactory extends Converter.Factory {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson;

    public static SimpleConverterFactory create(Gson gson) {
        return new SimpleConverterFactory(gson);
    }

    private SimpleConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only the first BodyProp in the parameter's annotations counts. Its name is read once,
        // when the method is built, and the returned lambda reuses it for every call.
        for (Annotation annotation : parameterAnnotations) {
            if (annotation instanceof BodyProp) {
                final String name = ((BodyProp) annotation).value();
                return value -> {
                    JsonObject body = new JsonObject();
                    // toJsonTree keeps nested values as JSON, so a list under the name "cards" is
                    // sent as {"cards":[1,2]} and not as a quoted string.
                    body.add(name, gson.toJsonTree(value));
                    return RequestBody.create(JSON_MEDIA_TYPE, body.toString());
                };
            }
        }
        return null;
    }
}
