package com.mellelix.co.api;

import android.content.Context;

import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.model.Cookie;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class ApiRequests {


    /**
     * Builds the query for a discover call, keyed by media type. A type of exactly "tv" filters on
     * first-air-date fields, and anything else filters on primary-release fields. The year is sent
     * as given, and the upper date bound is the current time in milliseconds. The type must not be
     * null, because equals is called on it.
     */
    public static Observable<JsonElement> discoverTmdb(Context context, int page, String year, String type){
        final PreferenceStore store = PreferenceStore.getInstance(context);
        String tmdbKey = AppUtils.getTmdbKey(store);
        boolean isTr = store.getBooleanOrFalse(AppConfig.isCheckInstallPlayer);

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        // The English language filter is left out when the stored isCheckInstallPlayer flag is
        // true, so the service answers in its default language. A missing flag reads as false.
        if (!isTr){
            options.put("language", "en-US");
        }
        options.put("sort_by", "popularity.desc");
        options.put("include_adult", Boolean.toString(false));
        options.put("include_video", Boolean.toString(true));
        // This comparison is case-sensitive. "TV" or "Tv" falls into the movie branch and still
        // goes to discover with that type.
        if (type.equals("tv")){
            options.put("first_air_date_year", year);
            options.put("first_air_date.gte", "946659600000");
            // The upper bound is taken fresh on every call, so two pages of the same listing
            // fetched at different moments can use different bounds.
            options.put("first_air_date.lte", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        }
        else {
            options.put("primary_release_year", year);
            options.put("primary_release_date.gte", "946659600000");
            options.put("primary_release_date.lte", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        }
        options.put("page", String.valueOf(page));
        return ApiClient.getTmdbService(context).discover(type, options);
    }

    public static Observable<JsonElement> getTmdbExternalIds(Context context, String type, long id){
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        return ApiClient.getTmdbService(context).getExternalIds(type, String.valueOf(id), options);
    }

    /**
     * Wraps the payload in a one-entry map keyed by user_id, which holds the kind of the items
     * ("movies" or "shows"), so the request body is {"movies": [...]}. A null user_id gives a null
     * key, which HashMap accepts.
     */
    public static Observable<JsonElement> addCollection(JsonArray payload, String auth_token, String user_id){
        HashMap options = new HashMap<>();
        options.put(user_id, payload);
        // The base URL is passed on every call. Whether ApiClient reuses a service for the same
        // URL is decided inside ApiClient. The token is sent as "Bearer <token>", so pass the bare
        // token without the prefix.
        return ApiClient.getTraktService("https://api.trakt.tv").addCollection(options, "Bearer " + auth_token);
    }

    /**
     * Exchanges a device code for a token using the device grant type. All three values are sent
     * as given, and none of them is checked for null or empty here.
     */
    public static Observable<JsonElement> requestDeviceToken(String clientid, String clientsecret, String code){

        Map<String, String> options = new HashMap<String, String>();
        options.put("client_id", clientid);
        options.put("client_secret", clientsecret);
        options.put("code", code);
        options.put("grant_type", "http://oauth.net/grant_type/device/1.0");
        return ApiClient.getLinkService().requestDeviceToken(options);
    }

    public static Observable<JsonElement> getTmdbFilteredList(Context context, int page, String genreOptions, String ratingOptions) {

        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        options.put("include_adult", Boolean.toString(false));
        options.put("page", String.valueOf(page));
        return ApiClient.getTmdbService(context).getFiltered(genreOptions, ratingOptions, options);
    }

    public static Observable<JsonElement> getEmbeddedStream(String url){

        Map<String, String> options = new HashMap<String, String>();
        options.put("r", "");
        options.put("d", "embedsito.com");
        return ApiClient.getRedirectService().getRedirect(url, options);
    }
    public static Observable<String> getSettingsText(String morocco, String mycountry){

        Map<String, String> options = new HashMap<String, String>();
        options.put("morocco", morocco);
        options.put("mycountry", mycountry);
        return ApiClient.getSettingsService().getSettings(options);
    }

    public static Observable<JsonElement> getTmdbDetails(Context context, int type, long id) {

        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);

        // Any type other than 0 selects "tv", including negative or unexpected values, so only 0
        // means movie.
        String endpoint = type == AppConfig.movieType ? "movie" : "tv";
        return ApiClient.getTmdbService(context).getDetails(endpoint, String.valueOf(id), options);
    }

    public static Observable<JsonElement> getSeasonDetail(Context context, String tvId, String seasonNumber){
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        return ApiClient.getTmdbService(context).getSeasonDetail(tvId, seasonNumber, options);
    }

    public static Observable<JsonElement> getTmdbVideos(Context context, String type, long id){
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        return ApiClient.getTmdbService(context).getVideos(type, String.valueOf(id), options);
    }

    public static Observable<JsonElement> getTmdbSimilar(Context context, String type, long id){
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        return ApiClient.getTmdbService(context).getSimilar(type, String.valueOf(id), options);
    }

    /**
     * Sends the same single-entry user_id-to-payload body shape as addCollection, but to the
     * checkCurrent endpoint.
     */
    public static Observable<JsonElement> checkTraktCurrent(JsonArray payload, String auth_token, String user_id){
        HashMap options = new HashMap<>();
        options.put(user_id, payload);
        return ApiClient.getTraktService("https://api.trakt.tv").checkCurrent(options, "Bearer " +  auth_token);
    }

    public static Observable<JsonElement> getTmdbNowPlaying(Context context, String endpoint){

        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));
        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");

        return ApiClient.getTmdbService(context).getNowPlaying(endpoint, options);
    }

    /**
     * Sends the same user_id-keyed body as the other Trakt writers. Only the endpoint method
     * differs.
     */
    public static Observable<JsonElement> submitTraktRating(JsonArray payload, String auth_token, String user_id){
        HashMap options = new HashMap<>();
        options.put(user_id, payload);
        return ApiClient.getTraktService("https://api.trakt.tv").submitItems(options, "Bearer " + auth_token);
    }

    public static Observable<JsonElement> addToHistory(JsonArray payload, String auth_token, String user_id){
        HashMap options = new HashMap<>();
        options.put(user_id, payload);
        return ApiClient.getTraktService("https://api.trakt.tv").addToHistory(options, "Bearer " + auth_token);
    }

    public static Observable<Response<ResponseBody>> getRawResponse(String url) {
        return ApiClient.getRawService().getRaw(url);
    }

    public static Observable<JsonElement> fetchWithBearer(Context context, String id, String token){
        String bearer = "Bearer " + token;
        return ApiClient.getAuthService(context).getWithBearer(id, bearer);
    }
    public static Observable<String> getTextPage(String url){
        return ApiClient.getTextService().getPage(url);
    }
    /**
     * The header value is X_APP and myJson joined by a single space. A null in either part becomes
     * the text "null" inside the header.
     */
    public static Observable<JsonElement> postLink(String url, String X_APP, String myJson){
        Map<String, String> options = new HashMap<String, String>();
        options.put("link", url);
        String header = X_APP + " " + myJson;
        return ApiClient.getLinkService().postLink(options, header);
    }
    public static Observable<JsonElement> getTmdbPage(int id, Context context, int page) {
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("page", String.valueOf(page));
        options.put("language", "en-US");
        return ApiClient.getTmdbService(context).getPage(String.valueOf(id), options);
    }

    public static Observable<String> getPageText(String url, Cookie cookie){
        // The cookie parameter must not be null, because both its cookie and its user agent are
        // read from it.
        return ApiClient.getWebService().getWithCookie(url, cookie.getCookie(), cookie.getUserAgent());
    }

    public static Observable<String> getPageWithUserAgent(String url, Cookie cookie){
        // The cookie is not sent on this path. Only the user agent from the Cookie object is used,
        // and it fills both header arguments.
        return ApiClient.getWebService().getWithUserAgent(url, cookie.getUserAgent(), cookie.getUserAgent());
    }

    public static Observable<Response<ResponseBody>> fetchPageWithCookie(Cookie cookie, String url){
        return ApiClient.getCookieService().getPage(url, cookie.getCookie());
    }

    public static Observable<JsonElement> removeFromHistory(JsonArray payload, String auth_token, String user_id){
        HashMap options = new HashMap<>();
        options.put(user_id, payload);
        return ApiClient.getTraktService("https://api.trakt.tv").removeFromHistory(options, "Bearer " +  auth_token);
    }

    public static Observable<JsonElement> getTmdbAlternate(Context context, String endpoint, long id) {
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        return ApiClient.getTmdbService(context).getAlternate(endpoint, String.valueOf(id), options);
    }

    public static Observable<JsonElement> getServiceItem(String id) {
        return ApiClient.getLinkService().getItem(id);
    }

    /**
     * Season and episode numbers go into the path as given. They are not checked to be positive.
     */
    public static Observable<JsonElement> getSeasonEpisodes(Context context, long id, int season_number, int episode_number){
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));
        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        return ApiClient.getTmdbService(context).getEpisode(String.valueOf(id), season_number, episode_number, options);
    }

    public static Observable<JsonElement> getTmdbImages(Context context, String endpoint, long id){
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        // The id comes before the endpoint here, which is the reverse of the other TMDB helpers.
        // Keep this order to match getImages.
        return ApiClient.getTmdbService(context).getImages(String.valueOf(id), endpoint, options);
    }

    public static Observable<JsonElement> getTmdbImagesByLang(Context context, String id, String language){
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));
        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        // Restricts the images to English-tagged ones, whatever language is passed in for the
        // path.
        options.put("include_image_language", "en");

        return ApiClient.getTmdbService(context).getImagesByLanguage(id, language, options);
    }

    public static Observable<JsonElement> findByImdbId(Context context, String imdb) {
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        options.put("external_source", "imdb_id");
        return ApiClient.getTmdbService(context).find(imdb, options);
    }

    public static Observable<JsonElement> getTmdbRecommendations(Context context, String endpoint) {

        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));
        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");

        return ApiClient.getTmdbService(context).getRecommendations(endpoint, options);
    }

    public static Observable<JsonElement> getScheduleByDate(String date){
        HashMap<String, String> eps = new HashMap<>();
        eps.put("date", date);
        return ApiClient.getScheduleService().getByDate(eps);
    }

    /**
     * The page number is sent as "start" and the page size is fixed at 20. Whether "start" counts
     * pages or items depends on that service.
     */
    public static Observable<JsonElement> getItemsByType(int _page, String _type){
        HashMap<String, String> _hash = new HashMap<>();
        _hash.put("type", _type);
        _hash.put("start", String.valueOf(_page));
        _hash.put("limit", "20");
        return ApiClient.getCatalogService().getItems(_hash);
    }

    public static Observable<JsonElement> searchByTitleYear(String _title, String _year){
        HashMap<String, String> _hash = new HashMap<>();
        _hash.put("title", _title);
        _hash.put("year", _year);
        return ApiClient.getTitleSearchService().search(_hash);
    }

    public static Observable<JsonElement> searchKeyword(String _type, String _name){
        HashMap<String, String> _hash = new HashMap<>();
        _hash.put("type", _type);
        _hash.put("keyword", _name);
        _hash.put("limit", "100");
        // The keyword search asks for at most 100 results in a single call. The _type parameter is
        // sent as "type".
        return ApiClient.getCatalogService().searchKeyword(_hash);
    }

    /**
     * Only the id is sent to the service. The _type parameter is not used.
     */
    public static Observable<JsonElement> searchById(String _type, String _id){
        HashMap<String, String> _hash = new HashMap<>();
        _hash.put("id", _id);
        return ApiClient.getCatalogService().getById(_hash);
    }

    /**
     * Each value is packed into a "name-value" path segment, for example season 2 becomes
     * "season-2" and episode 5 becomes "episode-5". A null imdbid or language becomes
     * "imdbid-null" or "sublanguageid-null".
     */
    public static Observable<JsonElement> searchSubtitles(int season, int episode, String imdbid, String language) {
        String _episode = "episode-" + episode;
        String _season = "season-" + season;
        String _imdbid = "imdbid-" + imdbid;
        String _lang = "sublanguageid-" + language;
        return ApiClient.getSubtitleService().searchEpisode(_episode, _season, _imdbid, _lang, "YOUR_OPENSUBTITLES_USER_AGENT");
    }

    /**
     * Uses the same segment format as searchSubtitles, without the season and episode segments.
     */
    public static Observable<JsonElement> getNovaSubtitles(String imdbid, String language) {
        String _imdbid = "imdbid-" + imdbid;
        String _lang = "sublanguageid-" + language;
        return ApiClient.getSubtitleService().search(_imdbid, _lang, "YOUR_OPENSUBTITLES_USER_AGENT");
    }
    public static Observable<Response<ResponseBody>> getTextByIdMap(String url){
        return ApiClient.getPageService().getPage(url);

    }
    public static Observable<String> getTextWithParam(String url, String referer){
        return ApiClient.getTextService().getWithReferer(url, referer);
    }

    public static Observable<JsonElement> getRemoteItemByKey(String endpoint){
        return ApiClient.getRemoteService().getItem(endpoint);
    }

    public static Observable<String> getTextFromService(String type){
        return ApiClient.getTextService().getText(type);
    }

    public static Observable<String> getTextByIdMap(String url, String id){
        Map<String, String> options = new HashMap<String, String>();
        options.put("id", id);
        return ApiClient.getTextService().getById(url, options);
    }

    public static Observable<String> getTextQuery(String type, String id){
        Map<String, String> options = new HashMap<String, String>();
        options.put("query", id);
        options.put("l", "");
        // "l" is sent with an empty value, which keeps the key present in the query.
        return ApiClient.getTextService().query(type, options);
    }

    public static Observable<JsonElement> getRemoteItem(String url){
        return ApiClient.getRemoteService().getItem(url);
    }

    public static Observable<JsonElement> getTraktHistory(String auth_token, String userid){
        // The token is passed without a "Bearer " prefix, unlike most Trakt helpers here. The
        // final argument is fixed at "1".
        return ApiClient.getTraktService("https://api.trakt.tv").getHistory(userid, auth_token, "1");
    }

    public static Observable<JsonElement> getTraktMainData(){ return ApiClient.getMainDataService().getMainData(); }

    public static Observable<JsonElement> getDefaultFeed(){ return ApiClient.getLinkService().getDefaultFeed(); }

    public static Observable<Response<ResponseBody>> getRawPair(String endpoint, String qs){
        return ApiClient.getRawService().getPair(endpoint, qs);
    }

    /**
     * Always requests the first page. Callers that need more pages must use another helper.
     */
    public static Observable<JsonElement> getTmdbPageOne(Context context, String endpoint, long id) {
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        options.put("page", "1");
        return ApiClient.getTmdbService(context).getPageOne(endpoint, String.valueOf(id), options);
    }

    public static Observable<JsonElement> getDeviceCode(){
        HashMap<String, String> clientInfo = new HashMap<>();
        clientInfo.put("client_id", "YOUR_TRAKT_CLIENT_ID");
        return ApiClient.getTraktService("https://api.trakt.tv").getDeviceCode(clientInfo);
    }

    /**
     * Fetches 20 items per page with extended "full" details. The page number is sent as given.
     */
    public static Observable<JsonElement> getTraktPage(int page){
        Map<String, String> options = new HashMap<>();
        options.put("page", String.valueOf(page));
        options.put("limit", "20");
        options.put("extended", "full");
        return ApiClient.getTraktService("https://api.trakt.tv").getPage(options);
    }

    public static Observable<JsonElement> removeCollection(JsonArray payload, String auth_token, String user_id){
        // Uses the same user_id-keyed body as the other Trakt writers.
        HashMap options = new HashMap<>();
        options.put(user_id, payload);
        return ApiClient.getTraktService("https://api.trakt.tv").removeCollection(options, "Bearer " + auth_token);
    }
    public static Observable<JsonElement> getApiKeyedList(Context c){
        HashMap<String, String> _list = new HashMap<>();
        _list.put("apikey", "YOUR_API_KEY");
        return ApiClient.getAuthService(c).getList(_list);
    }
    public static Observable<JsonElement> getSourceStream(String url, String src) {
        HashMap<String, String> options = new HashMap<>();
        options.put("src", src);
        return ApiClient.getSourceService().getSource(url, options);
    }
    public static Observable<JsonElement> getWithApiKey(String apiKey) {
        HashMap<String, String> options = new HashMap<>();
        options.put("apikey", apiKey);
        options.put("language", "en-US");
        return ApiClient.getSourceService().getWithApiKey(options);
    }
    public static Observable<JsonElement> getRedirectSource(String url) {
        HashMap<String, String> options = new HashMap<>();
        options.put("r", "");
        // Uses the same redirect call as getEmbeddedStream. Only the "d" value differs.
        options.put("d", "fcdn.stream");
        return ApiClient.getRedirectService().getRedirect(url, options);
    }

    public static Observable<String> getMovieSource(String url) {
        HashMap<String, String> options = new HashMap<>();
        return ApiClient.getMovieSourceService().getSource(url, options, "https://5movies.cloud/");
    }

    public static Observable<JsonElement> getUserSettings(String token) {
        return ApiClient.getTraktService("https://api.trakt.tv").getUserSettings("Bearer " + token);
    }

    public static Observable<JsonElement> getTraktWithToken(String token, String path) {
        return ApiClient.getTraktService("https://api.trakt.tv").getWithToken(path, "Bearer " + token);
    }

    /**
     * The search type selects the path, and the query is sent unencoded in the map. Any encoding
     * is left to the service layer.
     */
    public static Observable<JsonElement> searchTmdbByQuery(Context context, String _query, int page, String _searchType) {
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        options.put("page", String.valueOf(page));
        options.put("query", _query);
        return ApiClient.getTmdbService(context).search(_searchType, options);
    }

    /**
     * The code is sent with the fixed client credentials in the request body.
     */
    public static Observable<JsonElement> getAccessToken(String code){
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("client_id", "YOUR_TRAKT_CLIENT_ID");
        data.put("client_secret", "YOUR_TRAKT_CLIENT_SECRET");
        data.put("code", code);
        return ApiClient.getTraktService("https://api.trakt.tv").getAccessToken(data);
    }
    public static Observable<JsonElement> searchTmdbAll(Context context, String _query) {
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        options.put("page", "1");
        options.put("query", _query);
        return ApiClient.getTmdbService(context).searchAll(options);
    }

    public static Observable<JsonElement> getRemoteItemById(String _url) {
        return ApiClient.getRemoteService().getItem(_url);
    }

    public static Observable<JsonElement> getRealDebridItem(String url) {
        return ApiClient.getLinkService().getItemByOption(url);
    }

    /**
     * All parts are built by the caller and passed through unchanged, in the order the upload
     * method expects.
     */
    public static Observable<JsonElement> uploadMultipart(RequestBody _id, RequestBody _count, RequestBody _name, RequestBody _status, MultipartBody.Part _file){
        return ApiClient.getUploadService().upload(_id, _count, _name, _status, _file);
    }

    public static Observable<JsonElement> getTraktWithBearer(String url, String auth_token) {
        return ApiClient.getTraktService("https://api.trakt.tv").getWithBearer(url, "Bearer " + auth_token);
    }

    public static Observable<JsonElement> getTraktWithAuth(String url, String auth_token) {
        return ApiClient.getTraktService("https://api.trakt.tv").getWithAuth(url, "Bearer " +  auth_token);
    }

    public static Observable<JsonElement> getEmbedSource(String url, String idEl, String ref, String isMovie) {
        HashMap<String, String> options = new HashMap<>();

        String action = isMovie.equals("0") ? "getMovieEmb" : "getEpisodeEmb";
        options.put("idEl", idEl);
        options.put("elid", "asdasd");
        options.put("nopop", "");
        options.put("action", action);
        return ApiClient.getEmbedService(url).getEmbed(options);
    }

    public static Observable<JsonElement> getStreamInfo(String url, String bid, String dil) {
        HashMap<String, String> options = new HashMap<>();
        options.put("bid", bid);
        options.put("dil", dil);
        return ApiClient.getStreamService().getStreamInfo(url, options);
    }

    /**
     * The endpoint picks which list to fetch, and adult titles are always excluded.
     */
    public static Observable<JsonElement> searchTmdbMedia(Context context, int page, String endpoint) {
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        options.put("page", String.valueOf(page));
        options.put("include_adult", Boolean.toString(false));
        return ApiClient.getTmdbService(context).getList(endpoint, options);
    }

    /**
     * Here the token goes through as-is, with no "Bearer " prefix added.
     */
    public static Observable<JsonElement> postTraktData(String _url, String auth_token, String user_id) {
        return ApiClient.getTraktService("https://api.trakt.tv").postData(_url, auth_token, user_id);
    }

    public static Observable<Response<ResponseBody>> getPageFromRemote(String _id){
        return ApiClient.getRemotePageService().getPage(_id);
    }

    public static Observable<JsonElement> getReleaseList(Context context, String endpoint, int page) {
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        // Newest releases come first, and the listing is paged by the page parameter.
        options.put("sort_by", "release_date.desc");
        options.put("page", String.valueOf(page));
        options.put("language", "en-US");
        return ApiClient.getTmdbService(context).getReleases(endpoint, options);
    }

    public static Observable<JsonElement> postWithBearer(Context context, String name, String _id) {
        HashMap options = new HashMap<>();
        options.put("name", name);
        return ApiClient.getAuthService(context).postWithBearer(options, "Bearer " + _id);
    }

    /**
     * Works like discoverTmdb but also filters by genre and asks for external ids. It sets no date
     * bounds. As in discoverTmdb, only the exact type "tv" uses the first-air-date year.
     */
    public static Observable<JsonElement> discoverByGenre(Context context, String genre, int page, String type, String year) {
        String tmdbKey = AppUtils.getTmdbKey(PreferenceStore.getInstance(context));

        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", tmdbKey);
        options.put("language", "en-US");
        options.put("sort_by", "popularity.desc");
        options.put("include_adult", Boolean.toString(false));
        options.put("append_to_response", "external_ids");
        options.put("include_video", Boolean.toString(true));
        if (type.equals("tv")) {
            options.put("first_air_date_year", year);
        } else {
            options.put("primary_release_year", year); }
        // The genre string is sent as given, so any list separators in it must already be in the
        // form the service expects.
        options.put("with_genres", genre);
        options.put("page", String.valueOf(page));
        return ApiClient.getTmdbService(context).discover(type, options);
    }

    /**
     * The genre list of a media type ("movie" or "tv"), read by ResponseParser.parseGenres.
     */
    public static Observable<JsonElement> getTmdbGenres(Context context, String type) {
        Map<String, String> options = new HashMap<String, String>();
        options.put("api_key", AppUtils.getTmdbKey(PreferenceStore.getInstance(context)));
        options.put("language", "en-US");
        return ApiClient.getTmdbService(context).getGenres(type, options);
    }

    public static Observable<JsonElement> getItemByPath(String path) {
        return ApiClient.getPathService().getByPath(path);
    }
}
