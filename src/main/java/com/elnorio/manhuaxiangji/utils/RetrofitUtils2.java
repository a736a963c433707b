package com.elnorio.manhuaxiangji.utils;

import com.elnorio.manhuaxiangji.MyApplication;
import com.elnorio.manhuaxiangji.R;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the image service; its address is the setting R.string.image_base_url. Callers may pass
 * a whole URL naming the service's public host: its path and query go to the configured address.
 */
public class RetrofitUtils2 {
    private static RetrofitUtils2 instance;
    private final Retrofit retrofit;

    private RetrofitUtils2() {
        HttpUrl base = HttpUrl.parse(MyApplication.mApp.getString(R.string.image_base_url));
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    HttpUrl url = chain.request().url().newBuilder()
                            .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitUtils2 getInstance() {
        if (instance == null) instance = new RetrofitUtils2();
        return instance;
    }

    public <T> T netCreate(Class<T> service) {
        return retrofit.create(service);
    }
}
