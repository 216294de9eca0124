package com.mellelix.co;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.PinkiePie;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.callback.DownloadCallback;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.download.FileDownloadTask2;
import com.mellelix.co.mobile.MovieGridFragment;
import com.mellelix.co.mobile.OverviewFragment;
import com.mellelix.co.mobile.SeasonsFragment;
import com.mellelix.co.model.Category;
import com.mellelix.co.model.Episode;
import com.mellelix.co.model.Favorites;
import com.mellelix.co.model.Season;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.moddroid.primevideo.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class DetailActivityMobile extends BaseActivity {
    private Consumer<JsonElement> detailObserver;
    private TabLayout tabs;

    private FloatingActionButton fabPlay;

    private ImageView posterImage;
    private ViewPager viewPager;
    public String[] tabTitles = {"Overview", "Season", "See Also"};
    private TextView titleView;
    private CheckBox watchedCheckBox;
    private ImageView playButton;
    private ImageView favoriteStar;

    private Disposable detailSub;
    private Disposable externalIdsSub;
    private Disposable episodesSub;

    private Disposable trailerSub;

    private Disposable collectionAddSub;
    private Disposable collectionRemoveSub;

    private Disposable watchHistoryAddSub;
    private Disposable watchHistoryRemoveSub;

    private ImageView backButton;
    private ImageView swapButton;

    private Fragment overviewFragment;
    private Fragment seeAlsoFragment;
    private int mediaType = 0;
    private String posterPath = "";
    private String posterUrl;
    private String backdropUrl;
    private String title = "";
    private String releaseDate = "";
    private ArrayList<Category> genres = null;
    private int runtime = 0;
    private double voteAverage = 0;
    private String overview = "";
    private String imdbId = "";
    private long tvdbId;
    private long tmdbId;

    private String trailerKey;
    private ArrayList<Season> seasons;
    private ArrayList<Episode> episodes;
    private ImageView headerImage;

    private Fragment showFragment;

    private TerraDatabaseHelper localDb;

    private PreferenceStore prefs;
    private ProgressDialog downloadDialog;

    private AlertDialog playerChoiceDialog;
    private AlertDialog installDialog;
    private FileDownloadTask2 downloadTask;
    private LinearLayout bannerContainer;
    private DTBAdRequest bannerAdRequest;
    private DTBAdView adBannerView;
    private View trailerView;
    private IronSourceBannerLayout ironSourceBanner;
    private DTBAdRequest interstitialAdRequest;
    private DTBAdInterstitial interstitialAd;
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onDownloadStart() {
            // The dialog is not created once the activity is finishing, since showing it then
            // would fail on a dead window.
            if (!isFinishing()) {
                downloadDialog = new ProgressDialog(DetailActivityMobile.this,
                        R.style.ProgressDialog);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (downloadDialog.getWindow() != null) {
                        downloadDialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                // Null formats hide the number and percent text, leaving only the spinner message.
                downloadDialog.setProgressNumberFormat(null);
                downloadDialog.setProgressPercentFormat(null);
                downloadDialog.setMessage("downloading...");
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                downloadDialog.setIndeterminate(true);
                downloadDialog.setCancelable(false);
                downloadDialog.show();

            }
        }

        @Override
        public void onDownloadProgress(int percent) {
        }

        @Override
        public void onDownloadComplete(File outputFile) {
            // Dismissal is skipped while finishing. The dialog may be null if the start callback
            // was skipped.
            if (downloadDialog != null && !isFinishing()) downloadDialog.dismiss();
            if (outputFile != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority must match the FileProvider declared for this app, or
                // getUriForFile throws. The MIME type makes the system route the file to the
                // package installer.
                intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), "com.mellelix.co.fileprovider", outputFile), "application/vnd.android.package-archive");
                // Below Lollipop, the stock package installer activity is targeted explicitly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    intent.setClassName("com.android.packageinstaller",
                            "com.android.packageinstaller.PackageInstallerActivity");
                // The installer can only read the content URI with this grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The activity closes once the installer is launched.
                finish();
            }
        }

        @Override
        public void onDownloadFailed() {
            Toast.makeText(getApplicationContext(), "Download apk error!", Toast.LENGTH_SHORT).show();
            if (downloadDialog != null && !isFinishing()) downloadDialog.dismiss();
        }
    };

    private void resetBannerLayout() {
        if (bannerContainer != null) {
            // The cast requires the container's parent to be a RelativeLayout. Any other parent
            // throws ClassCastException here.
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    private void showPlayerChoiceDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
                R.style.Dialog_Dark);
        String[] profiles = {"Internal player (ExoPlayer)",
                prefs.getString("title_player", "Polygon Player")
                        .concat(" (Recommended, Less Ads!)")};

        // The stored player value is reused as the checked index. List position 0 must stay the
        // internal player and position 1 the external one, matching the constants written below.
        int currentChoice = prefs.getInt(AppConfig.defaultPlayerFilmplus, 0);
        alertDialog.setTitle("Choose default player")
                .setSingleChoiceItems(profiles, currentChoice,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                if (which == 0) {
                                    prefs.putInt(AppConfig.defaultPlayerFilmplus, AppConfig.internalPlayer);
                                } else if (which == 1) {
                                    prefs.putInt(AppConfig.defaultPlayerFilmplus, AppConfig.externalPlayer);
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        playerChoiceDialog = alertDialog.create();
        playerChoiceDialog.show();
        // The selector is applied after show(), once the dialog's list view has been created.
        if (playerChoiceDialog.getListView() != null) {
            playerChoiceDialog.getListView().setSelector(R.drawable.item_focus);
            playerChoiceDialog.getListView().setDrawSelectorOnTop(true);
        }
    }

    /**
     * This returns the previous genres list when the key is absent, null or an empty array. Each
     * entry must carry "name" and "id", or parsing throws.
     */
    private ArrayList<Category> parseGenres(JsonElement response) {
        if (!response.getAsJsonObject().has("genres")
                || response.getAsJsonObject().get("genres").isJsonNull())
            return genres;
        JsonArray array = response.getAsJsonObject().get("genres").getAsJsonArray();
        if (array != null && array.size() > 0) {
            genres = new ArrayList<>();
            for (JsonElement object : array) {
                String name = object.getAsJsonObject().get("name").getAsString();
                int id = object.getAsJsonObject().get("id").getAsInt();
                Category category = new Category(id, name);
                genres.add(category);
            }
        }
        return genres;
    }

    private void showInstallDialog(String packageName, String linkDownload) {
        String titlePlayer = prefs.getString("title_player", "");
        String desPlayer = prefs.getString("description_player", "");
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(this, R.style.ExitPlayer_theme);
        } else {
            alertDialog = new AlertDialog.Builder(this, R.style.Dialog_Dark);
        }
        alertDialog.setTitle(titlePlayer)
                .setMessage(desPlayer)
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!AppUtils.isPackageInstalled(packageName, DetailActivityMobile.this)) {
                            // Open the store page when possible, otherwise download the APK directly
                            if (AppUtils.isPlayServicesAvailable(DetailActivityMobile.this) && !AppUtils.isTvDevice(getApplicationContext())) {
                                AppUtils.openInPlayStore(DetailActivityMobile.this, packageName);
                            } else {
                                downloadTask = new FileDownloadTask2(downloadListener, DetailActivityMobile.this);
                                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, linkDownload, "oneplayer");
                            }
                        } else {
                            prefs.putInt(AppConfig.defaultPlayerFilmplus, AppConfig.externalPlayer);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        installDialog = alertDialog.create();
        installDialog.setCanceledOnTouchOutside(false);
        installDialog.show();
        // AlertDialog buttons only exist after show(), so styling must come after the show call
        // above.
        Button buttonPositive = installDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonPositive.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
        Button buttonNegative = installDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonNegative.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
        // Focus starts on Cancel so a D-pad confirm does not trigger an install by accident.
        buttonNegative.requestFocus();
    }

    private void addToCollection() {
        // Without a Trakt token this is a no-op, so favorites stay local only. The same rule
        // applies to the other three Trakt calls.
        String token = prefs.getStringOrEmpty(AppConfig.traktToken);
        if (TextUtils.isEmpty(token)) return;
        JsonObject ids = new JsonObject();
        ids.addProperty("tmdb", tmdbId);
        JsonObject show = new JsonObject();
        show.add("ids", ids);
        JsonArray array = new JsonArray();
        array.add(show);
        // mediaType 1 maps to Trakt "shows"; every other value maps to "movies".
        collectionAddSub = ApiRequests.addCollection(array, token, mediaType == 1 ? "shows" : "movies")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) throws Exception {
                        Toast.makeText(getApplicationContext(), "Add collection success!", Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
    }

    private void addToWatchHistory() {
        String token = prefs.getStringOrEmpty(AppConfig.traktToken);
        if (TextUtils.isEmpty(token)) return;
        JsonObject ids = new JsonObject();
        ids.addProperty("tmdb", tmdbId);
        JsonObject show = new JsonObject();
        show.add("ids", ids);
        JsonArray array = new JsonArray();
        array.add(show);
        // History is always sent as "movies". The watched checkbox and play buttons that call this
        // are made visible only for movies (mediaType 0).
        watchHistoryAddSub = ApiRequests.addToHistory(array, token, "movies").observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
    }

    private void checkPlayerInstall() {
        boolean enable = prefs.getBoolean("enable_install_player", false);
        String packageName = prefs.getString("package_name_player", "");
        String linkDownload = prefs.getString("link_download_player", "");
        if (enable && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(linkDownload)) {
            boolean installed = AppUtils.isPackageInstalled(packageName, this);
            // The flag is set whether or not a dialog is shown, so initData runs this check only
            // until it first passes its guards.
            prefs.putBoolean(AppConfig.isCheckInstallPlayer, true);
            if (!installed) {
                showInstallDialog(packageName, linkDownload);
            } else {
                if (!prefs.getBooleanOrFalse("enable_force_player")) {
                    showPlayerChoiceDialog();
                }
            }
        }
    }

    /**
     * This fetches episodes for the first remaining season only, and requires seasons to be
     * non-empty. The result arrives asynchronously, so openLinks may run before episodes is set.
     */
    private void loadEpisodes() {
        episodesSub = ApiRequests.getSeasonDetail(getApplicationContext(),
                String.valueOf(tmdbId),
                String.valueOf(seasons.get(0).getNumber()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) {
                        boolean hideEpisode = prefs.getBooleanOrFalse(AppConfig.hideEpisode);
                        episodes = ResponseParser.parseEpisodes(response, hideEpisode);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
    }

    private void openTrailer() {
        String movieType = AppUtils.getMediaTypeName(mediaType);
        trailerSub = ApiRequests.getTmdbVideos(getApplicationContext(), movieType, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement response) throws Exception {
                        if (response.getAsJsonObject().has("results")) {
                            // Only the first video in results is used. An empty array makes this
                            // throw. The Consumer-based subscribe routes that exception to the
                            // error consumer, which shows the failure toast.
                            JsonObject videoObject = response.getAsJsonObject().get("results").getAsJsonArray().get(0).getAsJsonObject();
                            if (videoObject != null) {
                                trailerKey = videoObject.get("key").getAsString();
                                Intent trailer = new Intent(getApplicationContext(), TrailerActivity.class);
                                trailer.putExtra("com.mellelix.co.commons.aa2", title);
                                trailer.putExtra("com.mellelix.co.commons.aa3", mediaType);
                                trailer.putExtra(TrailerActivity.EXTRA_YOUTUBE_ID, trailerKey);
                                startActivity(trailer);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Toast.makeText(getApplicationContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void openLinks() {
        if (mediaType == 1) {
            Intent video = new Intent(getApplicationContext(), LinkActivity.class);
            video.putExtra("com.mellelix.co.commons.ab7", false);
            video.putExtra("com.mellelix.co.commons.aa1", tmdbId);
            video.putExtra("com.mellelix.co.commons.aa2", title);
            // Season and episode extras are added only when lists have loaded. A play tap before
            // loadEpisodes finishes sends no episode data.
            if (seasons != null && seasons.size() > 0) {
                video.putExtra("com.mellelix.co.commons.ab2", seasons);
                video.putExtra("com.mellelix.co.commons.ab8", seasons.get(0));
            }
            if (episodes != null && episodes.size() > 0) {
                video.putExtra("com.mellelix.co.commons.ab3", episodes);
                video.putExtra("com.mellelix.co.commons.ab6", episodes.get(0));
            }
            video.putExtra("com.mellelix.co.commons.aa8", releaseDate);
            video.putExtra("com.mellelix.co.commons.aa4", posterUrl);
            video.putExtra("com.mellelix.co.commons.aa5", backdropUrl);
            video.putExtra("com.mellelix.co.commons.aa3", mediaType);
            video.putExtra("com.mellelix.co.commons.aa7", imdbId);
            startActivity(video);

        } else {
            Intent video = new Intent(getApplicationContext(), LinkActivity.class);
            video.putExtra("com.mellelix.co.commons.ab7", false);
            video.putExtra("com.mellelix.co.commons.aa1", tmdbId);
            video.putExtra("com.mellelix.co.commons.aa2", title);
            video.putExtra("com.mellelix.co.commons.aa8", releaseDate);
            video.putExtra("com.mellelix.co.commons.aa4", posterUrl);
            video.putExtra("com.mellelix.co.commons.aa5", backdropUrl);
            video.putExtra("com.mellelix.co.commons.aa3", mediaType);
            video.putExtra("com.mellelix.co.commons.aa7", imdbId);
            startActivity(video);
        }
    }

    private void loadBannerAd() {
        bannerAdRequest = new DTBAdRequest();
        bannerAdRequest.setSizes(new DTBAdSize(320, 50, "YOUR_APS_BANNER_SLOT_UUID"));
        new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // If APS fails, the banner slot is cleared and IronSource is tried instead.
                resetBannerLayout();
                showIronSourceBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                SDKUtilities.getBidInfo(dtbAdResponse);
                DTBAdView dtbAdView = new DTBAdView(DetailActivityMobile.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View adView) {

                    }

                    @Override
                    public void onAdFailed(View adView) {
                        resetBannerLayout();
                        showIronSourceBanner();
                    }

                    @Override
                    public void onAdClicked(View adView) {
                    }

                    @Override
                    public void onAdOpen(View adView) {

                    }

                    @Override
                    public void onAdClosed(View adView) {

                    }

                    @Override
                    public void onAdLeftApplication(View adView) {

                    }

                    @Override
                    public void onImpressionFired(View adView) {

                    }
                });
                PinkiePie.DianePie();
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    dtbAdView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    bannerContainer.addView(dtbAdView);
                    bannerContainer.setScrollContainer(false);
                }
            }
        };
        PinkiePie.DianePie();
    }

    private void showIronSourceBanner() {
        // No IronSource banner is created on TV devices, so the container stays empty there after
        // an APS failure.
        if (!AppUtils.isTvDevice(getApplicationContext())) {
            ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            if (bannerContainer != null && ironSourceBanner != null) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(ironSourceBanner, 0, layoutParams);
            }
            if (ironSourceBanner != null) {
                ironSourceBanner.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {

                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        // Load failures may be reported off the UI thread, so the view change is
                        // posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerContainer.removeAllViews();
                            }
                        });
                    }

                    @Override
                    public void onBannerAdClicked() {

                    }

                    @Override
                    public void onBannerAdScreenPresented() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {

                    }

                    @Override
                    public void onBannerAdLeftApplication() {

                    }
                });
                PinkiePie.DianePie();
            }
        }
    }

    private void loadDetails() {
        detailSub = ApiRequests.getTmdbDetails(getApplicationContext(), mediaType, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailObserver, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The star only appears once details load, so a failed request leaves
                        // favorites unavailable.
                        favoriteStar.setVisibility(View.GONE);
                    }
                });
    }

    private void loadExternalIds() {
        String movieType = AppUtils.getMediaTypeName(mediaType);
        externalIdsSub = ApiRequests.getTmdbExternalIds(getApplicationContext(), movieType, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement response) throws Exception {
                        JsonObject externalObject = response.getAsJsonObject();
                        if (externalObject != null && externalObject.has("imdb_id")
                                && !externalObject.get("imdb_id").isJsonNull()) {
                            imdbId = externalObject.get("imdb_id").getAsString();
                        }
                        if (externalObject != null && externalObject.has("tvdb_id")
                                && !externalObject.get("tvdb_id").isJsonNull()) {
                            tvdbId = externalObject.get("tvdb_id").getAsLong();
                        }
                        // loadDetails is called on both success and failure, so the detail request
                        // always follows this one. This ordering means imdbId and tvdbId are
                        // filled in, when available, before the pager and the favorite record read
                        // them.
                        loadDetails();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        loadDetails();
                    }
                });
    }

    private void loadInterstitialAd() {
        interstitialAdRequest = new DTBAdRequest();
        interstitialAdRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_APS_INTERSTITIAL_SLOT_UUID"));
        new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // If APS fails, both Unity and IronSource interstitials are set up, and
                // onBackPressed shows whichever is ready first.
                initUnityAds();
                initIronSourceInterstitial();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                dtbAdResponse.getRenderingBundle();
                interstitialAd = new DTBAdInterstitial(DetailActivityMobile.this, new DTBAdInterstitialListener() {
                    @Override
                    public void onAdLoaded(View adView) {
                        // A loaded APS interstitial restarts the exit counter at 0, so the next ad
                        // attempt is at least four exits away.
                        prefs.putInt("count_exit_detail", 0);
                        if (interstitialAd != null) {
                            PinkiePie.DianePie();
                        }
                    }

                    @Override
                    public void onAdFailed(View adView) {
                        initUnityAds();
                        initIronSourceInterstitial();
                    }

                    @Override
                    public void onAdOpen(View adView) {

                    }

                    @Override
                    public void onAdClosed(View adView) {

                    }

                    @Override
                    public void onAdLeftApplication(View adView) {

                    }

                    @Override
                    public void onAdClicked(View adView) {

                    }

                    @Override
                    public void onImpressionFired(View adView) {

                    }
                });
                PinkiePie.DianePie();
            }
        };
        PinkiePie.DianePie();
    }

    private void initIronSourceInterstitial() {
        if (!AppUtils.isTvDevice(getApplicationContext())) {
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {

                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdClosed() {
                    // Closing the IronSource interstitial ends the activity. This completes the
                    // back press that was held open for the ad.
                    finish();
                }

                @Override
                public void onInterstitialAdShowSucceeded() {

                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onInterstitialAdClicked() {

                }
            });
            PinkiePie.DianePie();
        }
    }

    private void initUnityAds() {
        UnityAds.addListener(new IUnityAdsListener() {

            @Override
            public void onUnityAdsReady(String placementId) {

            }

            @Override
            public void onUnityAdsStart(String placementId) {

            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                // Unity reports the end of every placement here, whatever the finish state, so the
                // activity always closes after a Unity ad.
                finish();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

            }

        });
        UnityAds.initialize(DetailActivityMobile.this, AppConfig.unityGameId, false);
    }

    private void removeFromCollection() {
        String token = prefs.getStringOrEmpty(AppConfig.traktToken);
        if (TextUtils.isEmpty(token)) return;
        JsonObject ids = new JsonObject();
        ids.addProperty("tmdb", tmdbId);
        JsonObject show = new JsonObject();
        show.add("ids", ids);
        JsonArray array = new JsonArray();
        array.add(show);
        collectionRemoveSub = ApiRequests.removeCollection(array, token, mediaType == 1 ? "shows" : "movies")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) throws Exception {
                        Toast.makeText(getApplicationContext(), "Remove collection success", Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    private void removeFromWatchHistory() {
        String token = prefs.getStringOrEmpty(AppConfig.traktToken);
        if (TextUtils.isEmpty(token)) return;
        JsonObject ids = new JsonObject();
        ids.addProperty("tmdb", tmdbId);
        JsonObject show = new JsonObject();
        show.add("ids", ids);
        JsonArray array = new JsonArray();
        array.add(show);
        watchHistoryRemoveSub = ApiRequests.removeFromHistory(array, token, "movies")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_mobile;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.viewPager);
        tabs = findViewById(R.id.tabs);
        posterImage = findViewById(R.id.imgBackground);
        backButton = findViewById(R.id.imgBack);
        titleView = findViewById(R.id.tvName);
        swapButton = findViewById(R.id.imgSwap);
        watchedCheckBox = findViewById(R.id.cbWatched);
        playButton = findViewById(R.id.imgPlay);
        favoriteStar = findViewById(R.id.imgStar);
        trailerView = findViewById(R.id.vTrailer);
        fabPlay = findViewById(R.id.fbPlay);
        headerImage = findViewById(R.id.imgHeader);
        bannerContainer = findViewById(R.id.bannerContainer);
        AdRegistration.getInstance("YOUR_APS_APP_KEY", this);
        AdRegistration.useGeoLocation(true);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void initData() {
        detailObserver = new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement response) throws Exception {
                favoriteStar.setVisibility(View.VISIBLE);
                if (response != null) {
                    parseGenres(response);
                    // Overview, backdrop and poster are only filled when still empty, so values
                    // already held are not overwritten by the response.
                    if (TextUtils.isEmpty(overview)) {
                        overview = response.getAsJsonObject().get("overview").getAsString();
                    }
                    if (TextUtils.isEmpty(backdropUrl) && !response.getAsJsonObject().get("backdrop_path").isJsonNull()) {
                        // Backdrops are requested at w1280 while posters use the original size.
                        backdropUrl = "http://image.tmdb.org/t/p/w1280/" + response.getAsJsonObject().get("backdrop_path").getAsString();

                    }
                    if (!TextUtils.isEmpty(backdropUrl)) {
                        try {
                            Glide.with(DetailActivityMobile.this)
                                    .load(backdropUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(headerImage);
                        } catch (OutOfMemoryError ignored) {
                        }
                    }
                    if (TextUtils.isEmpty(posterUrl) && !response.getAsJsonObject().get("poster_path").isJsonNull()) {
                        posterPath = response.getAsJsonObject().get("poster_path").getAsString();
                        posterUrl = "http://image.tmdb.org/t/p/original/" + response.getAsJsonObject().get("poster_path").getAsString();

                    }
                    if (!TextUtils.isEmpty(posterUrl)) {

                        try {
                            Glide.with(DetailActivityMobile.this)
                                    .load(posterUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(posterImage);

                        } catch (OutOfMemoryError ignored) {
                        }
                    }
                    if (!response.getAsJsonObject().get("vote_average").isJsonNull()) {
                        voteAverage = response.getAsJsonObject().get("vote_average").getAsDouble();
                    }
                    if (mediaType == 0) {
                        if (!response.getAsJsonObject().get("runtime").isJsonNull()) {
                            runtime = response.getAsJsonObject().get("runtime").getAsInt();
                        }
                        if (!response.getAsJsonObject().get("title").isJsonNull()) {
                            title = response.getAsJsonObject().get("title").getAsString();
                        }
                        if (!response.getAsJsonObject().get("release_date").isJsonNull()) {
                            releaseDate = response.getAsJsonObject().get("release_date").getAsString();
                        }
                    } else {
                        if (!response.getAsJsonObject().get("name").isJsonNull()) {
                            title = response.getAsJsonObject().get("name").getAsString();
                        }
                        if (!response.getAsJsonObject().get("first_air_date").isJsonNull()) {
                            releaseDate = response.getAsJsonObject().get("first_air_date").getAsString();
                        }

                        boolean hideSeason = prefs.getBooleanOrFalse(AppConfig.hideSeason);
                        seasons = ResponseParser.parseSeasons(response, hideSeason);
                        if (seasons != null && seasons.size() > 0) {
                            // Season 0 holds the specials
                            if (seasons.get(0).getNumber() == 0) {
                                seasons.remove(0);
                            }
                            if (!seasons.isEmpty()) {
                                loadEpisodes();
                            }
                        }
                    }
                    titleView.setText(title);
                    // The pager and tabs are built only once details arrive, so the fragments
                    // receive the parsed title, overview, seasons and URLs in their arguments. If
                    // the detail request fails, no tabs are shown and the star stays hidden.
                    DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(adapter);
                    // A limit of 3 covers every page (at most three), so none are destroyed and
                    // recreated while swiping.
                    viewPager.setOffscreenPageLimit(3);
                    tabs.setupWithViewPager(viewPager);
                }
            }
        };
        if (getIntent() != null) {
            // A missing extra leaves tmdbId 0 and mediaType 0, meaning the screen treats the item
            // as a movie.
            tmdbId = getIntent().getLongExtra("com.mellelix.co.commons.aa1", 0);
            mediaType = getIntent().getIntExtra("com.mellelix.co.commons.aa3", 0);
        }
        // The detail and external-id callbacks are posted to the main thread by observeOn, so they
        // run only after initData returns. By then prefs and localDb below are already assigned,
        // even though they are set after this call. detailObserver must also be assigned before
        // this line, because loadDetails subscribes with it.
        loadExternalIds();
        prefs = PreferenceStore.getInstance(getApplicationContext());
        localDb = new TerraDatabaseHelper(getApplicationContext());
        // The favorite type is inverted from mediaType: a movie (0) is stored as 1 and anything
        // else as 0. The star click handler must use the same mapping, or a favorite cannot be
        // found or removed.
        int favoriteType = 0;
        if (mediaType == 0) {
            favoriteType = 1;
            watchedCheckBox.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            fabPlay.setVisibility(View.VISIBLE);
            if (localDb.isHistory(tmdbId)) {
                watchedCheckBox.setChecked(true);
            } else {
                watchedCheckBox.setChecked(false);
            }
        } else {
            watchedCheckBox.setVisibility(View.GONE);
        }
        if (localDb.isFavorite(tmdbId, favoriteType)) {
            favoriteStar.setActivated(true);
        } else {
            favoriteStar.setActivated(false);
        }
        trailerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrailer();
            }
        });
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showFragment is only assigned for non-movie media in getItem, so the cast holds
                // whenever the field is non-null.
                if (showFragment != null) {
                    ((SeasonsFragment) showFragment).reverseSeasons();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        favoriteStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoriteStar.isActivated()) {
                    int favoriteType = mediaType == 0 ? 1 : 0;
                    localDb.removeFavorite(tmdbId, favoriteType);
                    favoriteStar.setActivated(false);

                    removeFromCollection();
                } else {
                    Favorites favorites = new Favorites();
                    int favoriteType = mediaType == 0 ? 1 : 0;
                    favorites.setTmdbId(tmdbId);
                    favorites.setName(title);
                    favorites.setType(favoriteType);
                    // posterPath is the raw TMDB path, not the full posterUrl. It is only set when
                    // the detail response supplied the poster, and not when posterUrl was already
                    // known.
                    favorites.setPosterUrl(posterPath);
                    favorites.setImdbId(imdbId);
                    favorites.setTvdbId(tvdbId);
                    // This takes the year from the first dash-separated part, e.g. "2019-05-03"
                    // gives 2019. A date with no dash leaves the year unset.
                    if (!TextUtils.isEmpty(releaseDate) && releaseDate.contains("-")) {
                        String[] arr = releaseDate.split("-");
                        favorites.setYear(Integer.parseInt(arr[0]));
                    }
                    // The save time is stored in whole seconds, e.g. 1700000000123 ms is stored as
                    // 1700000000.
                    favorites.setTimeSave(System.currentTimeMillis() / 1000);
                    localDb.addFavorite(favorites);
                    favoriteStar.setActivated(true);
                    addToCollection();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {
                // Page 1 is the season list for shows (1) and See Also for movies (0). The swap
                // button only applies to seasons, and the play FAB is hidden while See Also is
                // showing.
                if (position == 1) {
                    if (mediaType == 1) {
                        swapButton.setVisibility(View.VISIBLE);
                    } else {
                        swapButton.setVisibility(View.GONE);
                        fabPlay.setVisibility(View.GONE);
                    }
                } else {
                    if (mediaType == 0) {
                        fabPlay.setVisibility(View.VISIBLE);
                    }
                    swapButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history entry and the Trakt call are skipped when already checked, so
                // replaying a watched title adds no duplicate.
                if (!watchedCheckBox.isChecked()) {
                    localDb.addHistory(tmdbId, title);
                    watchedCheckBox.setChecked(true);
                    addToWatchHistory();
                }
                openLinks();
            }
        });
        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!watchedCheckBox.isChecked()) {
                    localDb.addHistory(tmdbId, title);
                    watchedCheckBox.setChecked(true);
                    addToWatchHistory();
                }
                openLinks();
            }
        });

        watchedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked is the new state. Unchecked
                // means the user just cleared it.
                if (!watchedCheckBox.isChecked()) {
                    localDb.removeHistory(tmdbId);
                    removeFromWatchHistory();
                } else {
                    localDb.addHistory(tmdbId, title);
                    addToWatchHistory();
                }
            }
        });

        loadBannerAd();
        if (!prefs.getBoolean(AppConfig.isCheckInstallPlayer, false)) {
            checkPlayerInstall();
        }

        // The interstitial is loaded one visit ahead of the exit that may show it. A count of 3
        // here becomes 4 on this exit, and a count of 4 triggers the ad path in onBackPressed.
        // Loading on a count of 4 covers the visit on which the ad is actually tried.
        if (prefs.getInt("count_exit_detail", 0) >= 3) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Every few exits an interstitial is tried before closing
        int count = prefs.getInt("count_exit_detail", 0);
        if (count >= 4) {
            prefs.putInt("count_exit_detail", 1);
            // When an ad is shown here, finish() is not called directly. The Unity finish callback
            // or the IronSource close callback ends the activity once the ad is dismissed.
            if (UnityAds.isReady("video")) {
                PinkiePie.DianePie();
            } else {
                if (IronSource.isInterstitialReady()) {
                    PinkiePie.DianePie();
                } else {
                    finish();
                }
            }
        } else {
            prefs.putInt("count_exit_detail", count + 1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscriptions are disposed so late responses do not touch views or start activities
        // after destroy.
        if (detailSub != null) detailSub.dispose();

        if (trailerSub != null) trailerSub.dispose();

        if (episodesSub != null) episodesSub.dispose();

        if (collectionAddSub != null) collectionAddSub.dispose();

        if (collectionRemoveSub != null) collectionRemoveSub.dispose();

        if (watchHistoryAddSub != null) watchHistoryAddSub.dispose();

        if (watchHistoryRemoveSub != null) watchHistoryRemoveSub.dispose();

        if (externalIdsSub != null) externalIdsSub.dispose();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The IronSource banner is destroyed on every stop. A banner lost this way is only
        // recreated by another APS banner failure.
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        // Open dialogs are dismissed on stop so they do not leak the activity window.
        if (installDialog != null && installDialog.isShowing()) installDialog.dismiss();
        if (playerChoiceDialog != null && playerChoiceDialog.isShowing()) playerChoiceDialog.dismiss();
        if (downloadDialog != null) downloadDialog.dismiss();
    }

    private class DetailPagerAdapter extends FragmentStatePagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page layout depends on mediaType. A movie (0) has Overview and See Also;
            // anything else has Overview, Season and See Also. getItem, getPageTitle and
            // onPageSelected all assume this mapping.
            if (mediaType == 0) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                // The created fragments are kept in fields. The swap button relies on
                // showFragment.
                overviewFragment = OverviewFragment.newInstance();
                Bundle args = new Bundle();
                args.putLong("com.mellelix.co.commons.aa1", tmdbId);
                args.putString("com.mellelix.co.commons.aa6", overview);
                args.putString("com.mellelix.co.commons.aa2", title);
                args.putString("com.mellelix.co.commons.aa8", releaseDate);
                args.putDouble("com.mellelix.co.commons.ab1", voteAverage);
                args.putInt("com.mellelix.co.commons.aa3", mediaType);
                args.putParcelableArrayList("com.mellelix.co.commons.aa9", genres);
                overviewFragment.setArguments(args);
                return overviewFragment;
            } else if (i == 1) {
                if (mediaType == 0) {
                    seeAlsoFragment = MovieGridFragment.newInstance();
                    Bundle args = new Bundle();
                    args.putLong("com.mellelix.co.commons.aa1", tmdbId);
                    args.putInt("com.mellelix.co.commons.aa3", mediaType);
                    seeAlsoFragment.setArguments(args);
                    return seeAlsoFragment;
                } else {
                    showFragment = SeasonsFragment.newInstance();
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("com.mellelix.co.commons.ab2", seasons);
                    args.putLong("com.mellelix.co.commons.aa1", tmdbId);
                    args.putString("com.mellelix.co.commons.aa2", title);
                    args.putString("com.mellelix.co.commons.aa5", backdropUrl);
                    args.putString("com.mellelix.co.commons.aa4", posterUrl);
                    args.putString("com.mellelix.co.commons.aa8", releaseDate);
                    args.putDouble("com.mellelix.co.commons.ab1", voteAverage);
                    args.putString("com.mellelix.co.commons.aa7", imdbId);
                    showFragment.setArguments(args);
                    return showFragment;
                }
            } else {
                seeAlsoFragment = MovieGridFragment.newInstance();
                Bundle args = new Bundle();
                args.putLong("com.mellelix.co.commons.aa1", tmdbId);
                args.putInt("com.mellelix.co.commons.aa3", mediaType);
                seeAlsoFragment.setArguments(args);
                return seeAlsoFragment;
            }
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // For movies, page 1 is See Also, so its title comes from tabTitles[2] rather than
            // tabTitles[1].
            if (position == 1) {
                if (mediaType == 0) {
                    return tabTitles[2];
                } else {
                    return tabTitles[position];
                }
            }
            return tabTitles[position];
        }
    }

}
