/*
 * A lazily created singleton that turns ApiService into a Retrofit client. postLogs sends the
 * content string to Constants.URL, Gson parses the reply into BaseEntity, and the call comes back
 * as an RxJava 1 Observable.
 */
package com.bravero.common.hitlog.http;

import com.bravero.common.hitlog.Constants;
import com.bravero.common.hitlog.model.BaseEntity;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;

public class Api {
    private static class Holder {
        private static Api instance = new Api();
    }

    public static Api getInstance() {
        return Holder.instance;
    }

    private final ApiService service;

    private Api() {
        // 每次请求都给出完整的 Constants.URL，baseUrl 只是 Retrofit 必需的占位
        service = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Constants.URL is read on every call, not at construction, and with Retrofit's RxJava adapter
     * the request is made only when the Observable is subscribed.
     */
    public Observable<BaseEntity> postLogs(String content) {
        return service.postLogs(Constants.URL, content);
    }
}
