package com.mellelix.co.api;

import android.content.Context;

import com.google.gson.JsonElement;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Builds the Retrofit services that ApiRequests calls. Every call runs on Schedulers.io (callers
 * only observe on the main thread), text answers are read before JSON, and every request passes
 * through {@link #rewrite(String)}.
 */
public class ApiClient {
    /** The Trakt client id ApiRequests sends in its device-code requests. */
    static final String TRAKT_CLIENT_ID = "YOUR_TRAKT_CLIENT_ID";
    /** Base of the services that take a full URL per call (@Url), and of those whose host the code does not name. */
    private static final String ANY_BASE = "https://localhost/";

    /**
     * Keyed by interface name plus base URL, so each distinct base gets its own cached service.
     * Accessed only inside the synchronized service().
     */
    private static final Map<String, Object> services = new HashMap<>();
    /**
     * Built together on first use. noRedirects and trakt come from client.newBuilder(), so they
     * share its connection pool and inherit its rewrite interceptor.
     */
    private static OkHttpClient client, noRedirects, trakt;

    /**
     * With the server-URL setting (AppConfig.serverUrl) set, "https://host/p?q" becomes
     * "<server>/host/p?q"; unset, the URL is unchanged.
     */
    public static String rewrite(String url) {
        // Before the store exists, the server counts as unset and URLs pass through unchanged.
        PreferenceStore store = PreferenceStore.instance;
        String server = store == null ? "" : store.getStringOrEmpty(AppConfig.serverUrl);
        // A URL already under the server is returned as is, so it is not prefixed twice.
        if (url == null || server.isEmpty() || url.startsWith(server)) return url;
        int scheme = url.indexOf("://");
        // Without "://" there is no host to move into the path, so the URL is left alone.
        if (scheme < 0) return url;
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        return server + "/" + url.substring(scheme + 3);
    }

    /**
     * Static synchronized, so concurrent first calls build a single set of clients.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                    Request request = chain.request();
                    String url = request.url().toString();
                    String target = rewrite(url);
                    // The original Request is kept when nothing changes; a new one is built only
                    // for a different target.
                    return chain.proceed(target.equals(url) ? request : request.newBuilder().url(target).build());
                }
            }).build();
            // Both redirect kinds are off, so a 301/302 comes back to the caller with its Location
            // header instead of being followed.
            noRedirects = client.newBuilder().followRedirects(false).followSslRedirects(false).build();
            // Added after the rewrite interceptor, so these headers are set on the rewritten
            // request. header() replaces any existing value of the same name.
            trakt = client.newBuilder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                    return chain.proceed(chain.request().newBuilder()
                            .header("Content-Type", "application/json")
                            .header("trakt-api-version", "2")
                            .header("trakt-api-key", TRAKT_CLIENT_ID).build());
                }
            }).build();
        }
        return client;
    }

    /**
     * The cast holds because the key contains the type's name, so a cached entry is always an
     * instance of that type.
     */
    @SuppressWarnings("unchecked")
    private static synchronized <T> T service(Class<T> type, String baseUrl, boolean followRedirects) {
        String key = type.getName() + " " + baseUrl;
        Object service = services.get(key);
        if (service == null) {
            OkHttpClient http = client();
            service = new Retrofit.Builder().baseUrl(baseUrl)
                    .client(type == TraktService.class ? trakt : followRedirects ? http : noRedirects)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build().create(type);
            services.put(key, service);
        }
        return (T) service;
    }

    public static TmdbService getTmdbService(Context context) {
        // tmdbApiUrl is appended directly after "https"; the trailing "/3/" lets relative paths
        // resolve under version 3.
        return service(TmdbService.class, "https" + AppConfig.tmdbApiUrl + "/3/", true);
    }

    /** One service per base URL; Trakt calls carry the API version and the client id. */
    public static TraktService getTraktService(String baseUrl) {
        // "/" is always appended, so callers pass the base without one; a base already ending in
        // "/" gives a different URL and cache entry.
        return service(TraktService.class, baseUrl + "/", true);
    }

    public static LinkService getLinkService() { return service(LinkService.class, "https://api.real-debrid.com/", true); }
    public static RemoteService getRemoteService() { return service(RemoteService.class, ANY_BASE, true); }
    public static RedirectService getRedirectService() { return service(RedirectService.class, ANY_BASE, true); }
    public static SettingsService getSettingsService() { return service(SettingsService.class, "https://userload.co/", true); }
    /**
     * One of three services built with followRedirects false, and so on noRedirects, along with
     * CookieService and RemotePageService.
     */
    public static RawService getRawService() { return service(RawService.class, ANY_BASE, false); }
    public static AuthService getAuthService(Context context) { return service(AuthService.class, "https://api4.thetvdb.com/v4/", true); }
    public static TextService getTextService() { return service(TextService.class, ANY_BASE, true); }
    public static WebService getWebService() { return service(WebService.class, ANY_BASE, true); }
    public static CookieService getCookieService() { return service(CookieService.class, ANY_BASE, false); }
    public static ScheduleService getScheduleService() { return service(ScheduleService.class, "https://api.tvmaze.com/", true); }
    public static CatalogService getCatalogService() { return service(CatalogService.class, ANY_BASE, true); }
    public static TitleSearchService getTitleSearchService() { return service(TitleSearchService.class, ANY_BASE, true); }
    public static SubtitleService getSubtitleService() { return service(SubtitleService.class, "https://rest.opensubtitles.org/", true); }
    public static PageService getPageService() { return service(PageService.class, ANY_BASE, true); }
    public static MainDataService getMainDataService() { return service(MainDataService.class, ANY_BASE, true); }
    public static SourceService getSourceService() { return service(SourceService.class, ANY_BASE, true); }
    public static MovieSourceService getMovieSourceService() { return service(MovieSourceService.class, ANY_BASE, true); }
    public static UploadService getUploadService() { return service(UploadService.class, ANY_BASE, true); }
    public static StreamService getStreamService() { return service(StreamService.class, ANY_BASE, true); }
    public static RemotePageService getRemotePageService() { return service(RemotePageService.class, ANY_BASE, false); }
    public static PathService getPathService() { return service(PathService.class, ANY_BASE, true); }

    public static EmbedService getEmbedService(String baseUrl) {
        // Appends "/" only when missing, so "x" and "x/" share one cached service.
        return service(EmbedService.class, baseUrl.endsWith("/") ? baseUrl : baseUrl + "/", true);
    }

    /**
     * Paths resolve against the ".../3/" base; getPage's leading slash resolves from the host root
     * instead, replacing "/3/" with "/4/".
     */
    public interface TmdbService {
        @GET("discover/{type}") Observable<JsonElement> discover(@Path("type") String type, @QueryMap Map<String, String> options);
        @GET("{type}/{id}/external_ids") Observable<JsonElement> getExternalIds(@Path("type") String type, @Path("id") String id, @QueryMap Map<String, String> options);
        @GET("{type}/{list}") Observable<JsonElement> getFiltered(@Path("type") String type, @Path("list") String list, @QueryMap Map<String, String> options);
        @GET("{type}/{id}") Observable<JsonElement> getDetails(@Path("type") String type, @Path("id") String id, @QueryMap Map<String, String> options);
        @GET("tv/{id}/season/{season}") Observable<JsonElement> getSeasonDetail(@Path("id") String id, @Path("season") String season, @QueryMap Map<String, String> options);
        @GET("{type}/{id}/videos") Observable<JsonElement> getVideos(@Path("type") String type, @Path("id") String id, @QueryMap Map<String, String> options);
        @GET("{type}/{id}/similar") Observable<JsonElement> getSimilar(@Path("type") String type, @Path("id") String id, @QueryMap Map<String, String> options);
        @GET("{type}/now_playing") Observable<JsonElement> getNowPlaying(@Path("type") String type, @QueryMap Map<String, String> options);
        /** A list by id, paged, with media_type on each entry. */
        @GET("/4/list/{id}") Observable<JsonElement> getPage(@Path("id") String id, @QueryMap Map<String, String> options);
        @GET("{type}/{id}/videos") Observable<JsonElement> getAlternate(@Path("type") String type, @Path("id") String id, @QueryMap Map<String, String> options);
        @GET("tv/{id}/season/{season}/episode/{episode}") Observable<JsonElement> getEpisode(@Path("id") String id, @Path("season") int season, @Path("episode") int episode, @QueryMap Map<String, String> options);
        @GET("{type}/{id}/images") Observable<JsonElement> getImages(@Path("id") String id, @Path("type") String type, @QueryMap Map<String, String> options);
        /**
         * encoded = true keeps slashes in the id, so "tv/1399" yields "tv/1399/en/images" instead
         * of an escaped "%2F".
         */
        @GET("{id}/{language}/images") Observable<JsonElement> getImagesByLanguage(@Path(value = "id", encoded = true) String id, @Path("language") String language, @QueryMap Map<String, String> options);
        @GET("find/{id}") Observable<JsonElement> find(@Path("id") String imdbId, @QueryMap Map<String, String> options);
        /**
         * encoded = true lets endpoint carry a slash: "movie/550" gives
         * "movie/550/recommendations".
         */
        @GET("{endpoint}/recommendations") Observable<JsonElement> getRecommendations(@Path(value = "endpoint", encoded = true) String endpoint, @QueryMap Map<String, String> options);
        @GET("{type}/{id}/recommendations") Observable<JsonElement> getPageOne(@Path("type") String type, @Path("id") String id, @QueryMap Map<String, String> options);
        @GET("search/{type}") Observable<JsonElement> search(@Path("type") String type, @QueryMap Map<String, String> options);
        @GET("search/multi") Observable<JsonElement> searchAll(@QueryMap Map<String, String> options);
        @GET("trending/{type}/week") Observable<JsonElement> getList(@Path("type") String type, @QueryMap Map<String, String> options);
        @GET("genre/{type}/list") Observable<JsonElement> getGenres(@Path("type") String type, @QueryMap Map<String, String> options);
        @GET("discover/{type}") Observable<JsonElement> getReleases(@Path("type") String type, @QueryMap Map<String, String> options);
    }

    /** Trakt: the sync writers take {"movies"|"shows"|"episodes": [...]} bodies. */
    public interface TraktService {
        @POST("sync/collection") Observable<JsonElement> addCollection(@Body Map body, @Header("Authorization") String authorization);
        @POST("sync/collection/remove") Observable<JsonElement> removeCollection(@Body Map body, @Header("Authorization") String authorization);
        @POST("sync/history") Observable<JsonElement> addToHistory(@Body Map body, @Header("Authorization") String authorization);
        @POST("sync/history/remove") Observable<JsonElement> removeFromHistory(@Body Map body, @Header("Authorization") String authorization);
        @POST("sync/watchlist") Observable<JsonElement> checkCurrent(@Body Map body, @Header("Authorization") String authorization);
        @POST("sync/ratings") Observable<JsonElement> submitItems(@Body Map body, @Header("Authorization") String authorization);
        @GET("users/{id}/history") Observable<JsonElement> getHistory(@Path("id") String userId, @Header("Authorization") String authorization, @Query("page") String page);
        @POST("oauth/device/code") Observable<JsonElement> getDeviceCode(@Body HashMap<String, String> body);
        @POST("oauth/device/token") Observable<JsonElement> getAccessToken(@Body HashMap<String, String> body);
        @GET("movies/trending") Observable<JsonElement> getPage(@QueryMap Map<String, String> options);
        @GET("users/settings") Observable<JsonElement> getUserSettings(@Header("Authorization") String authorization);
        /**
         * encoded = true lets path span several segments, such as "users/me/watched".
         */
        @GET("{path}") Observable<JsonElement> getWithToken(@Path(value = "path", encoded = true) String path, @Header("Authorization") String authorization);
        @GET Observable<JsonElement> getWithBearer(@Url String url, @Header("Authorization") String authorization);
        @GET("sync/collection/{type}") Observable<JsonElement> getWithAuth(@Path("type") String type, @Header("Authorization") String authorization);
        @POST Observable<JsonElement> postData(@Url String url, @Header("Authorization") String authorization, @Query("user_id") String userId);
    }

    /** Real-Debrid. */
    public interface LinkService {
        @FormUrlEncoded @POST("oauth/v2/token") Observable<JsonElement> requestDeviceToken(@FieldMap Map<String, String> fields);
        @FormUrlEncoded @POST("rest/1.0/unrestrict/link") Observable<JsonElement> postLink(@FieldMap Map<String, String> fields, @Header("Authorization") String authorization);
        @GET Observable<JsonElement> getItem(@Url String url);
        @GET Observable<JsonElement> getItemByOption(@Url String url);
        @GET("rest/1.0/hosts") Observable<JsonElement> getDefaultFeed();
    }

    public interface RemoteService {
        @GET Observable<JsonElement> getItem(@Url String url);
    }

    public interface RedirectService {
        @FormUrlEncoded @POST Observable<JsonElement> getRedirect(@Url String url, @FieldMap Map<String, String> fields);
    }

    public interface SettingsService {
        @FormUrlEncoded @POST("api/request/") Observable<String> getSettings(@FieldMap Map<String, String> fields);
    }

    /** Does not follow redirects: callers read the Location of a 301/302. */
    public interface RawService {
        /**
         * A Response<ResponseBody> return type keeps the status and headers; Retrofit emits it for
         * non-2xx codes too, so a 3xx arrives as a value, not an error.
         */
        @GET Observable<Response<ResponseBody>> getRaw(@Url String url);
        @GET Observable<Response<ResponseBody>> getPair(@Url String url, @Header("Referer") String referer);
    }

    public interface AuthService {
        @GET("series/{id}") Observable<JsonElement> getWithBearer(@Path("id") String id, @Header("Authorization") String authorization);
        @POST("login") Observable<JsonElement> getList(@Body HashMap<String, String> body);
        @POST("search") Observable<JsonElement> postWithBearer(@Body HashMap body, @Header("Authorization") String authorization);
    }

    public interface TextService {
        @GET Observable<String> getPage(@Url String url);
        @GET Observable<String> getWithReferer(@Url String url, @Header("Referer") String referer);
        @GET Observable<String> getText(@Url String url);
        @GET Observable<String> getById(@Url String url, @QueryMap Map<String, String> options);
        @GET Observable<String> query(@Url String url, @QueryMap Map<String, String> options);
    }

    public interface WebService {
        @GET Observable<String> getWithCookie(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String userAgent);
        @GET Observable<String> getWithUserAgent(@Url String url, @Header("Cookie") String cookie, @Header("User-Agent") String userAgent);
    }

    /** Does not follow redirects: callers read the Location of a 301/302. */
    public interface CookieService {
        @GET Observable<Response<ResponseBody>> getPage(@Url String url, @Header("Cookie") String cookie);
    }

    public interface ScheduleService {
        @GET("schedule") Observable<JsonElement> getByDate(@QueryMap Map<String, String> options);
    }

    public interface CatalogService {
        @GET("items") Observable<JsonElement> getItems(@QueryMap Map<String, String> options);
        @GET("search") Observable<JsonElement> searchKeyword(@QueryMap Map<String, String> options);
        @GET("item") Observable<JsonElement> getById(@QueryMap Map<String, String> options);
    }

    public interface TitleSearchService {
        @GET("search") Observable<JsonElement> search(@QueryMap Map<String, String> options);
    }

    public interface SubtitleService {
        /**
         * Bound by name: the arguments run episode, season, imdbId, but the path order is episode,
         * imdbid, season.
         */
        @GET("search/{episode}/{imdbid}/{season}/{language}") Observable<JsonElement> searchEpisode(@Path("episode") String episode, @Path("season") String season,
                @Path("imdbid") String imdbId, @Path("language") String language, @Header("User-Agent") String userAgent);
        @GET("search/{imdbid}/{language}") Observable<JsonElement> search(@Path("imdbid") String imdbId, @Path("language") String language, @Header("User-Agent") String userAgent);
    }

    public interface PageService {
        @GET Observable<Response<ResponseBody>> getPage(@Url String url);
    }

    public interface MainDataService {
        @GET("main") Observable<JsonElement> getMainData();
    }

    public interface SourceService {
        @GET Observable<JsonElement> getSource(@Url String url, @QueryMap Map<String, String> options);
        @GET("source") Observable<JsonElement> getWithApiKey(@QueryMap Map<String, String> options);
    }

    public interface MovieSourceService {
        @GET Observable<String> getSource(@Url String url, @QueryMap Map<String, String> options, @Header("Referer") String referer);
    }

    public interface UploadService {
        @Multipart @POST("upload") Observable<JsonElement> upload(@Part("id") RequestBody id, @Part("count") RequestBody count,
                @Part("name") RequestBody name, @Part("status") RequestBody status, @Part MultipartBody.Part file);
    }

    public interface EmbedService {
        @FormUrlEncoded @POST("wp-admin/admin-ajax.php") Observable<JsonElement> getEmbed(@FieldMap Map<String, String> fields);
    }

    public interface StreamService {
        @FormUrlEncoded @POST Observable<JsonElement> getStreamInfo(@Url String url, @FieldMap Map<String, String> fields);
    }

    /** Does not follow redirects: the caller reads the Location of a 301/302. */
    public interface RemotePageService {
        @GET Observable<Response<ResponseBody>> getPage(@Url String url);
    }

    public interface PathService {
        /**
         * encoded = true passes slashes in path through unescaped.
         */
        @GET("{path}") Observable<JsonElement> getByPath(@Path(value = "path", encoded = true) String path);
    }
}
