/*
 * Declares a Retrofit endpoint that posts log text as a form-encoded "content" field to a
 * caller-given URL, observed through RxJava.
 */
package com.bravero.common.hitlog.http;

import com.bravero.common.hitlog.model.BaseEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 封装的 api 接口 service, 上面只包含上传服务
 */

public interface ApiService {
    @FormUrlEncoded
    @POST
    Observable<BaseEntity> postLogs(@Url String url, @Field("content") String content);
}
