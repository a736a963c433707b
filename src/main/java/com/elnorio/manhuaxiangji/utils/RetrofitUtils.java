package com.elnorio.manhuaxiangji.utils;

import com.elnorio.manhuaxiangji.MyApplication;
import com.elnorio.manhuaxiangji.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Client of the app's server; its address is the setting R.string.api_base_url. */
public class RetrofitUtils {
    private static RetrofitUtils instance;
    private final Retrofit retrofit;

    private RetrofitUtils() {
        retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.mApp.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitUtils getInstance() {
        if (instance == null) instance = new RetrofitUtils();
        return instance;
    }

    public <T> T netCreate(Class<T> service) {
        return retrofit.create(service);
    }
}
