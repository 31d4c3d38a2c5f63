/*
 * Builds one Retrofit client over MusicApi and turns each of its Observable calls into a blocking
 * call that returns the parsed response. The constructor first builds an OkHttp client with the
 * platform's default TLS trust setup and equal timeouts. It then registers an RxJava 2 call
 * adapter, a scalars converter and a Gson converter. Every public method passes the same fixed
 * domain value into the endpoint URLs, so callers supply only the account and query data.
 */
package com.norrebex.music.data.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norrebex.music.model.response.AuthResponse;
import com.norrebex.music.model.response.EmptyResponse;
import com.norrebex.music.model.response.ItemsResponse;
import com.norrebex.music.model.response.LoginResponse;
import com.norrebex.music.model.response.PlaylistResponse;
import com.norrebex.music.model.response.SingerResponse;
import com.norrebex.music.model.response.VersionResponse;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    /**
     * Lenient parsing accepts loosely formed JSON, and dates use a pattern with a numeric zone
     * offset. Null serialization and pretty printing affect only outgoing JSON.
     */
    private static final Gson gson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .setPrettyPrinting()
            .serializeNulls()
            .setLenient()
            .create();

    /**
     * Applies to connect, read and write alike. As a field initializer it is set before the
     * constructor body calls createHttpClient.
     */
    private int timeoutSeconds = 15;

    private static ApiClient instance;
    /**
     * Creates the client lazily on the first call and returns the same one afterwards.
     */
    public static ApiClient getInstance(){
        if(instance == null){
            instance = new ApiClient();
        }
        return instance;
    }

    private MusicApi api;

    private ApiClient(){

        final OkHttpClient httpClient = createHttpClient();

        // Converters are tried in the order added, so String and primitive bodies go to the
        // scalars converter and all other types fall through to Gson. The base URL serves only
        // relative paths; every MusicApi endpoint gives an absolute URL, which Retrofit uses in
        // its place.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:8081")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();

        api = retrofit.create(MusicApi.class);
    }

    private OkHttpClient createHttpClient(){
        try {
            // The platform's default trust manager checks the server's certificate chain, and the
            // client's default host check matches the certificate to the host name.
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's installed CA certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Install the default trust manager
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            // Create an ssl socket factory with that trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            final OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // OkHttp needs the trust manager alongside the socket factory. The code relies on the
            // first trust manager being an X509TrustManager.
            builder.sslSocketFactory(sslSocketFactory,(X509TrustManager)trustManagers[0]);

            builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                   .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                   .connectTimeout(timeoutSeconds, TimeUnit.SECONDS);

            return builder.build();
        }catch(Exception e){
            // Any setup failure is rethrown unchecked, so it escapes from the constructor and from
            // getInstance.
            throw new RuntimeException(e);
        }
    }

    public LoginResponse postNewUser(String encrypt){
        // blockingSingle waits on the calling thread for the one emitted response. It rethrows any
        // error, such as a network failure or a non-2xx HTTP status.
        return api.postNewUser("test", encrypt).blockingSingle();
    }

    public LoginResponse postUserUpdate(String account, String encrypt){
        return api.postUserUpdate("test", account, encrypt).blockingSingle();
    }

    public AuthResponse postLogin(String account, String encrypt) {
        return api.postLogin("test", account, encrypt).blockingSingle();
    }

    public EmptyResponse postCommon(String encrypt) {
        return api.postCommon("test", encrypt).blockingSingle();
    }

    public PlaylistResponse searchYoutube(
            String account,
            String keyword,
            String etag,
            String attr) {

        return api.searchYoutube("test", account, keyword, etag, attr).blockingSingle();
    }

    public VersionResponse checkAppVersion(
            String name,
            String ver)
    {
        return api.checkAppVersion("test", name, ver).blockingSingle();
    }

    public ItemsResponse getLanguages(String account) {
        return api.getLanguages("test", account).blockingSingle();
    }

    public SingerResponse searchSingers(String account, String name) {
        return api.searchSingerInfo("test", account, name).blockingSingle();
    }
}
