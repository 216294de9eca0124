package com.mellelix.co.util;

/**
 * Holds the app's shared constants: media type codes, keys used to store and pass values, API base
 * URLs, placeholder credentials, player choices, bookmark types and home list ids.
 */
public class AppConfig {
    /**
     * A movie and defaultType are both 0, while tvType and typeOne are both 1, so these codes
     * cannot be told apart by value.
     */
    public static final int movieType = 0;
    public static final int typeOne = 1;
    public static final int defaultType = 0;
    public static final int tvType = 1;

    /**
     * These names match the "media_type" strings compared in ResponseParser.parseMovies, so a
     * movie code maps to "movie" and a TV code to "tv".
     */
    public static final String movieTypeName = "movie";
    public static final String tvTypeName = "tv";

    /**
     * The non-final String fields below hold key names, not the values themselves, and any code
     * can reassign them at run time.
     */
    public static String movieCategoryName = "name_cate_movie";
    public static String tvCategoryName = "name_cate_tv";

    public static String movieCategoryId = "id_cate_movie";
    public static String tvCategoryId = "id_cate_tv";

    /**
     * The literal is a placeholder that must be replaced with a real ad app id before ads can
     * load.
     */
    public static String adAppId = "YOUR_AD_APP_ID";
    public static String adAppIdSecondary = "YOUR_SECONDARY_AD_APP_ID";
    public static String unityGameId = "YOUR_UNITY_GAME_ID";

    public static String movieId = "movie_id";
    public static String movieTitle = "movie_title";
    public static String movieTypeKey = "movie_type";
    public static String movieCover = "movie_cover";
    public static String movieThumb = "movie_thumb";
    public static String durationCurrent = "duration_current";
    public static String seasonNumber = "season_number";
    public static String episodeNumber = "episode_number";
    public static String movieImdbId = "movie_imdb_id";

    //tmdb constants
    public final static String tmdbApiUrl = "://api.themoviedb.org";
    public final static String traktApiUrl = "https://api.trakt.tv";
    /**
     * The TMDB image bases differ only in the size segment and end with a slash, so a relative
     * poster or backdrop path is appended directly.
     */
    public final static String tmdbImageW185Url = "http://image.tmdb.org/t/p/w185/";
    public final static String tmdbImageW342Url = "http://image.tmdb.org/t/p/w342/";
    public final static String tmdbImageW780Url = "http://image.tmdb.org/t/p/w780/";
    public final static String tmdbImageW1280Url = "http://image.tmdb.org/t/p/w1280/";
    public final static String tmdbImageOriginalUrl = "http://image.tmdb.org/t/p/original/";
    public static String tmdbKeyName = "tmdb_key";
    /**
     * Base URL of a server that answers in place of every host (e.g. http://127.0.0.1:8089); each
     * request then goes to it with the original host as the first path segment. Empty: no change.
     */
    public static String serverUrl = "server_url";

    //cfg player
    public final static String aparatConfig = "aparat_cfg";
    public final static String clipwatchConfig = "clipwatch_cfg";
    public final static String vidloxConfig = "vidlox_cfg";
    public static String openloadDomain = "openload_domain";
    public final static String mixdropConfig = "mixdrop_cfg";
    public final static String upstreamConfig = "upstream_cfg";
    public final static String mixdropConfigKey = "mixdrop_config";
    //end cfg player

    public static final String linkDownloadPlayer = "link_download_player";
    public static final String playerPackageName = "package_name_player";
    public static final String enableInstallPlayer = "enable_install_player";

    public static final String titlePlayer = "title_player";
    public static final String descriptionPlayer = "description_player";
    public static final String onePlayerVersionBuild = "oneplayer_version_build";
    /**
     * These are fixed primary shared-storage paths, not looked up from the platform, so they hold
     * only where external storage is mounted at that location.
     */
    public static final String downloadPath = "/storage/emulated/0/Download";
    public static final String storagePath = "/storage/emulated/0";

    /**
     * The key and hash fields here and below are placeholders to be replaced with real values for
     * the matching features to work.
     */
    public static final String appKeyShort = "YOUR_APP_KEY";

    public static final String googleApiKey = "YOUR_GOOGLE_API_KEY";

    //debrid
    public static String allDebridToken = "token_all_debrid";
    public static String realDebridToken = "token_real_debrid";
    public static String realDebridRefreshToken = "token_refresh_real_debrid";
    public static String realDebridTokenType = "token_type_real_debrid";
    public static String realDebridClientId = "client_id_real_debrid";
    public static String realDebridClientSecret = "client_secret_real_debrid";
    public static String premiumizeApiKey = "apikey_premiumize";
    public static String realDebridOnly = "realdebrid_only";
    //end debrid token

    //trakt api
    public static String traktToken = "token_trakt";
    public static String traktUsername = "username_trakt";
    public static String traktSlug = "slug_trakt";
    //end trakt api

    public static String tvdbSaveToken = "token_save_tvdb";

    //constant value
    public static final String valueOne = "1";
    public static final String valueTwo = "2";
    public static final String valueThree = "3";
    public static final String valueFour = "4";
    public static final String valueFive = "5";

    public static final String adUuidOne = "YOUR_AD_UUID_1";
    public static final String adUuidTwo = "YOUR_AD_UUID_2";
    public static final String adUuidThree = "YOUR_AD_UUID_3";
    public static final String adUuidFour = "YOUR_AD_UUID_4";

    //lock player
    public static final String playerLock = "player_lock";

    //count click exit detail movie/tv
    public static final String countExitDetail = "count_exit_detail";

    public static String mediaPosterSize = "media_poster_size";

    //capcha site
    public static String captchaSiteCf = "captcha_site_cf";

    //secret
    public static final String secretHash = "YOUR_SECRET_HASH";
    public static final String secondarySecretHash = "YOUR_SECOND_SECRET_HASH";
    public static final String secretKey = "YOUR_SECRET_KEY";
    public static final String secretUuid = "YOUR_SECRET_UUID";

    public static String subtitleColorIndex = "subtitle_color_index";
    public static String subtitleColorCode = "subtitle_color_code";
    public static String indexSubtitleSize = "index_subtitle_size";

    public static String contentNotSupportAudio = "content_not_support_audio";
    public static String packageNotSupportAudio = "package_not_support_audio";
    public static String playUrl = "play_url";

    //enable cms
    public static String enableCms = "enable_cms";
    public static String enableAmz = "enable_amz";

    //force player
    public static final String enableForcePlayer = "enable_force_player";

    //auto run sub
    public static String autoRunSub = "is_auto_run_sub";
    /**
     * The stored key is spelled "epispde"; renaming it would stop earlier saved settings from
     * being found.
     */
    public static String autoPlayNextEpisode = "auto_play_next_epispde";
    public static String autoPlayNextLinkNumber = "number_link_auto_play_next";

    public static String defaultClickLinkAction = "action_default_click_link";

    //continue action index
    public static String continueActionIndex = "continue_action_index_showguide";

    //default player
    public static final String opUserAgent = "op_user_agent";
    public static final String timeZoneBi = "time_zone_bi";
    public static String defaultPlayerFilmplus = "default_player_filmplus";
    public static String showHindi = "show_hindi";
    public static String siteCookieBee = "site_cookie_bee";
    public static String countryCodeAlpha2 = "country_code_alpha2";
    public static String countryCodeAlpha2Two = "country_code_alpha2_two";
    public static String countryCodeAlpha3 = "country_code_alpha3";
    public static String countryCodeAlpha3Two = "country_code_alpha3_two";
    public static String countryName = "country_name";
    public static String countryNameTwo = "country_name_two";
    public static String currentVolume = "current_volume";

    public static final String fullBannerAdType = "fullbanner";
    public static final String bannerAdType = "Banner";

    public static String hidePoster = "hide_poster";
    public static String hideSeason = "hide_season";
    public static String hideEpisodeThumb = "hide_episode_thumb";
    public static String hideEpisode = "hide_episode";
    public static String hideTitleAndYear = "hide_title_and_year";

    public static String configCollectionMovie = "config_collection_movie";
    public static String configCollectionTv = "config_collection_tv";

    public static String defaultTabNewOne = "default_tab_new_one";
    public static String indexRotation = "index_rotation";
    public static String indexLanguage = "index_language";
    public static String indexLanguageTwo = "index_language_two";
    public static String forceTvLandscape = "force_tv_landscape";
    public static String autoBackupOnUpdate = "auto_backup_data_when_update";
    public static String enableAdmobNetwork = "enable_admob_network";
    public static String linkNotAudio = "link_not_audio";
    /**
     * Unlike the other fields nearby, this is a package name and is used as it stands, not as a
     * key.
     */
    public static String videoPlayerPackage = "com.polygon.videoplayer";

    public static String filterOutLanguage = "filter_out_language";
    public static String adultEnable = "adult_enable";
    public static String openDefaultSubToken = "token_open_default_sub";

    public static String customFullAdsEnable = "custom_fullads_enable";
    public static String customFullAdsPhoto = "custom_fullads_photo";
    public static String customFullAdsLink = "custom_fullads_link";
    public static String customFullAdsGif = "custom_fullads_gif";
    public static String subsceneSource = "Subscene";
    public static String openSubtitlesSource = "OpenSubtitles";

    /**
     * The default player choices (internalPlayer, externalPlayer) and the trakt_type values of
     * trakt_bookmark rows share the values 0 to 4, so the groups cannot be told apart by value.
     */
    public static int externalPlayer = 1;
    public static int sourceTwoAlt = 2;
    public static int sourceThreeAlt = 3;
    public static int traktTypeMovie = 1;
    public static int traktTypeShow = 2;
    public static int traktTypeSeason = 3;
    public static int traktTypeEpisode = 4;
    /**
     * Not initialised, so it starts at the int default of 0.
     */
    public static int internalPlayer;

    /**
     * Ids of the home screen's own lists (errorCodeA has no use). All are negative, so they cannot
     * clash with TMDB's genre ids.
     */
    public static int errorCodeA =  -102;
    public static int categoryDiscover =  -101;
    public static int categoryDefault =  -99;
    public static int categoryPopular =  -98;
    public static int categoryTopRated =  -97;
    public static int categoryNowPlaying =  -96;
    /**
     * The entries run from "2" to "20" as strings, in ascending order.
     */
    public static String[] evenNumbers = {"2", "4", "6", "8", "10", "12", "14", "16", "18", "20"};

    //check install player
    public static String isCheckInstallPlayer = "is_check_install_player";
}
