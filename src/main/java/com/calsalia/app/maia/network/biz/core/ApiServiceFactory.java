/*
 * Builds the ApiService from an HttpConfig. The config is first stored in HttpManagerConfig, where
 * InjectParamsInterceptor reads it on every request. An OkHttpClient is then built from the
 * config, and a Retrofit instance with the RxJava2 call adapter and the converter list turns
 * ApiService into a working implementation.
 */
package com.calsalia.app.maia.network.biz.core;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.network.common.config.HttpManagerConfig;
import com.calsalia.app.maia.network.util.GsonUtils;

import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiServiceFactory {

    public static ApiService getDefaultApiService(Context context, HttpConfig httpConfig) {
        HttpManagerConfig.getInstance().setHttpConfig(httpConfig);

        OkHttpClient builder = new Client(context).createDefaultOkHttpClient(httpConfig);
        // The custom Gson must be set before the default converter list is built, because that
        // list reads GsonUtils.getGson().
        if(httpConfig.gson != null){
            GsonUtils.setGson(httpConfig.gson);
        }
        // Retrofit asks converters in order, so in the default list the scalars converter takes
        // String bodies and Gson handles the other types. A non-empty configured list replaces
        // both.
        List<Converter.Factory> mConverterList = (httpConfig.converterList == null || httpConfig.converterList.isEmpty()) ?
                Arrays.asList(ScalarsConverterFactory.create(), GsonConverterFactory.create(GsonUtils.getGson())) :
                httpConfig.converterList;
        return createApiService(
                context,
                httpConfig.baseUrl,
                builder,
                RxJava2CallAdapterFactory.create(),
                mConverterList);
    }

    public static ApiService createApiService(Context context, String baseUrl, OkHttpClient mClient, CallAdapter.Factory mCallFactory, List<Converter.Factory> mConverterList) {
        // Retrofit rejects a base URL whose path does not end in a slash, so baseUrl must have
        // that form.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(mCallFactory);

        for (Converter.Factory converterFactory : mConverterList) builder.addConverterFactory(converterFactory);


        return builder.client(mClient).client(mClient).build().create(ApiService.class);
    }

}
