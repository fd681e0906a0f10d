package com.torverio.rf;

import androidx.annotation.NonNull;

import com.torverio.rcApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the stored CSRF token as the X-CSRFToken header with each request of the main client.
 */
public class AddAuthInterceptor implements Interceptor {
    private final rcApplication state;

    public AddAuthInterceptor(rcApplication state) {
        this.state = state;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("X-CSRFToken", state.getToken())
                .build();
        return chain.proceed(request);
    }
}
