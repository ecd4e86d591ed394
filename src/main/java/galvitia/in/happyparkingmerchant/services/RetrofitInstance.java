package galvitia.in.happyparkingmerchant.services;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the client for the backend. Its address is the "backend.url" setting (a system property),
 * by default the backend on this machine.
 */
public class RetrofitInstance {
    public static final String BACKEND_URL_SETTING = "backend.url";
    private static final String DEFAULT_BACKEND_URL = "http://127.0.0.1:8080/";

    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BACKEND_URL_SETTING, DEFAULT_BACKEND_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
