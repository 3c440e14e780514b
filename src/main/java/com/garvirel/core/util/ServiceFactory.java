/*
 * Hands out Retrofit proxies for the service interfaces in core.service. All of them talk to the
 * one server named by BASE_URL and decode replies with Jackson, ignoring JSON properties the model
 * classes do not declare. One Retrofit is kept per base URL, so changing BASE_URL takes effect on
 * the next get() call.
 */
package com.garvirel.core.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServiceFactory {

    /**
     * The server every service call goes to. It must end with "/".
     */
    public static String BASE_URL = "http://127.0.0.1:8765/";

    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    public static <T> T get(Class<T> service) {
        return retrofit(BASE_URL).create(service);
    }

    private static synchronized Retrofit retrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
