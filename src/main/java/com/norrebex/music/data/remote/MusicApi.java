package com.norrebex.music.data.remote;

import com.norrebex.music.model.response.AuthResponse;
import com.norrebex.music.model.response.EmptyResponse;
import com.norrebex.music.model.response.ItemsResponse;
import com.norrebex.music.model.response.LoginResponse;
import com.norrebex.music.model.response.PlaylistResponse;
import com.norrebex.music.model.response.SingerResponse;
import com.norrebex.music.model.response.VersionResponse;

import io.reactivex.h_2;

import retrofit2.b.c;
import retrofit2.b.e;
import retrofit2.b.o;
import retrofit2.b.s;
import retrofit2.b.t;

/**
 * Interface to define API calls
 */
public interface MusicApi {

    /**
     * 帳號註冊
     *
     * @return {@link LoginResponse}
     */
    @e
    @o(a = "https://{domain}.user.musicservice.example:8481/user/api/new/musicappm")
    h_2<LoginResponse> postNewUser(
            @s(a = "domain", b = true) String domain,
            @c(a = "jsonp") String encrypt
    );

    /**
     * 更新資料
     *
     * @return {@link LoginResponse}
     */
    @e
    @o(a = "https://{domain}.user.musicservice.example:8481/user/api/update/musicappm/{aa}")
    h_2<LoginResponse> postUserUpdate(
            @s(a = "domain", b = true) String domain,
            @s(a = "aa", b = true) String aa,
            @c(a = "jsonp") String encrypt
    );

    //用關鍵字查詢歌單
    @retrofit2.b.f(a = "https://{domain}.youtube.musicservice.example:8485/youtube/api/list/AA")
    h_2<PlaylistResponse> searchYoutube(
            @s(a = "domain", b = true) String domain,
            @t(a = "account") String account,
            @t(a = "keyword") String keyword,
            @t(a = "etag") String etag,
            @t(a = "attr") String attr
    );

    //用歌手名稱查詢歌手簡述
    @retrofit2.b.f(a = "https://{domain}.youtube.musicservice.example:8485/youtube/para/singer/AA")
    h_2<SingerResponse> searchSingerInfo(
            @s(a = "domain", b = true) String domain,
            @t(a = "account") String account,
            @t(a = "name") String name
    );

    /**
     * @return {@link AuthResponse}
     */
    @e
    @o(a = "https://{domain}.user.musicservice.example:8481/user/api/login/AA")
    h_2<AuthResponse> postLogin(
            @s(a = "domain", b = true) String domain,
            @c(a = "account") String account,
            @c(a = "jsonp") String encrypt
    );

    /**
     * @return {@link EmptyResponse}
     */
    @e
    @o(a = "https://{domain}.user.musicservice.example:8481/user/api/comm/musicappm")
    h_2<EmptyResponse> postCommon(
            @s(a = "domain", b = true) String domain,
            @c(a = "jsonp") String encrypt
    );

    /**
     * @return {@link VersionResponse}
     */
    @retrofit2.b.f(a = "https://{domain}.user.musicservice.example:8481/app/api/ver/musicappm")
    h_2<VersionResponse> checkAppVersion(
            @s(a = "domain", b = true) String domain,
            @t(a = "name") String name,
            @t(a = "ver") String ver
    );

    @retrofit2.b.f(a = "https://{domain}.youtube.musicservice.example:8485/youtube/para/lang/AA")
    h_2<ItemsResponse> getLanguages(
            @s(a = "domain", b = true) String domain,
            @t(a = "account") String account
    );
}
