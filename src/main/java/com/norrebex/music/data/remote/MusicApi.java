/*
 * Declares the server endpoints as Retrofit methods that return Observables. Each URL is absolute
 * and takes its subdomain from the domain path value, which is inserted without encoding, so the
 * client's base URL is never used for these calls. POST methods send form-encoded bodies whose
 * jsonp field carries the string passed as encrypt. GET methods pass their arguments as query
 * parameters, which Retrofit leaves out when the value is null.
 */
package com.norrebex.music.data.remote;

import com.norrebex.music.model.response.AuthResponse;
import com.norrebex.music.model.response.EmptyResponse;
import com.norrebex.music.model.response.ItemsResponse;
import com.norrebex.music.model.response.LoginResponse;
import com.norrebex.music.model.response.PlaylistResponse;
import com.norrebex.music.model.response.SingerResponse;
import com.norrebex.music.model.response.VersionResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface to define API calls
 */
public interface MusicApi {

    /**
     * 帳號註冊
     *
     * @return {@link LoginResponse}
     */
    @FormUrlEncoded
    @POST(value = "https://{domain}.user.musicservice.example:8481/user/api/new/musicappm")
    Observable<LoginResponse> postNewUser(
            @Path(value = "domain", encoded = true) String domain,
            @Field(value = "jsonp") String encrypt
    );

    /**
     * 更新資料
     *
     * @return {@link LoginResponse}
     */
    @FormUrlEncoded
    @POST(value = "https://{domain}.user.musicservice.example:8481/user/api/update/musicappm/{account}")
    Observable<LoginResponse> postUserUpdate(
            @Path(value = "domain", encoded = true) String domain,
            @Path(value = "account", encoded = true) String account,
            @Field(value = "jsonp") String encrypt
    );

    //用關鍵字查詢歌單
    @retrofit2.http.GET(value = "https://{domain}.youtube.musicservice.example:8485/youtube/api/list/AA")
    Observable<PlaylistResponse> searchYoutube(
            @Path(value = "domain", encoded = true) String domain,
            @Query(value = "account") String account,
            @Query(value = "keyword") String keyword,
            @Query(value = "etag") String etag,
            @Query(value = "attr") String attr
    );

    //用歌手名稱查詢歌手簡述
    @retrofit2.http.GET(value = "https://{domain}.youtube.musicservice.example:8485/youtube/para/singer/AA")
    Observable<SingerResponse> searchSingerInfo(
            @Path(value = "domain", encoded = true) String domain,
            @Query(value = "account") String account,
            @Query(value = "name") String name
    );

    /**
     * @return {@link AuthResponse}
     */
    @FormUrlEncoded
    @POST(value = "https://{domain}.user.musicservice.example:8481/user/api/login/AA")
    Observable<AuthResponse> postLogin(
            @Path(value = "domain", encoded = true) String domain,
            @Field(value = "account") String account,
            @Field(value = "jsonp") String encrypt
    );

    /**
     * @return {@link EmptyResponse}
     */
    @FormUrlEncoded
    @POST(value = "https://{domain}.user.musicservice.example:8481/user/api/comm/musicappm")
    Observable<EmptyResponse> postCommon(
            @Path(value = "domain", encoded = true) String domain,
            @Field(value = "jsonp") String encrypt
    );

    /**
     * @return {@link VersionResponse}
     */
    @retrofit2.http.GET(value = "https://{domain}.user.musicservice.example:8481/app/api/ver/musicappm")
    Observable<VersionResponse> checkAppVersion(
            @Path(value = "domain", encoded = true) String domain,
            @Query(value = "name") String name,
            @Query(value = "ver") String ver
    );

    /**
     * Takes no query besides the account and answers with an ItemsResponse, whose item strings
     * MusicDataManager.getMusicTypes copies into its list. As with the other endpoints, the domain
     * value goes unencoded into the host name, so it must already be a valid host label.
     */
    @retrofit2.http.GET(value = "https://{domain}.youtube.musicservice.example:8485/youtube/para/lang/AA")
    Observable<ItemsResponse> getLanguages(
            @Path(value = "domain", encoded = true) String domain,
            @Query(value = "account") String account
    );
}
