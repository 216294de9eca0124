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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.callback.DownloadCallback;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.download.FileDownloadTask2;
import com.mellelix.co.land.MovieGridLandFragment;
import com.mellelix.co.land.OverviewLandFragment;
import com.mellelix.co.land.SeasonsLandFragment;
import com.mellelix.co.model.Category;
import com.mellelix.co.model.Episode;
import com.mellelix.co.model.Favorites;
import com.mellelix.co.model.Season;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;
import com.mellelix.co.widget.ViewPagerNoSwipe;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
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

/**
 * Detail screen for one title, chosen by mediaType: 0 is a movie and 1 is a TV series. The startup
 * order matters. External ids load first, then details, and only then is the pager built, so the
 * fragments receive filled fields.
 */
public class DetailActivityLand extends BaseActivity {

    private LinearLayout bannerContainer;
    private ImageView imgPoster;
    private ImageView imgBackground;
    private ImageView imgBack;
    private ImageView imgStar;
    private long tmdbId;
    private String imdbId = "";
    private long tvdbId;
    private String title = "";
    private String overview = "";
    private String posterUrl;
    private String posterPath;
    private String backdropUrl;
    private String releaseDate = "";
    private double voteAverage = 0.0;
    private int runtime = 0;
    private ArrayList<Category> genres = null;
    private int mediaType = 0;
    public String[] tabTitles = new String[]{"Overview", "Season", "See Also"};
    private ViewPagerNoSwipe viewPager;
    private Fragment overviewFragment;
    private Fragment seasonsFragment;
    private Fragment seeAlsoFragment;
    private Fragment extraFragment;
    private TabLayout tabLayout;
    private CheckBox cbWatched;
    private TerraDatabaseHelper favoritesDb;
    private PreferenceStore prefs;
    private ProgressDialog progressDialog;
    private FloatingActionButton fabPlay;
    private TextView tvName;
    private ImageView imgPlay;
    // use for tv
    private ImageView imgSwap;
    private ArrayList<Season> seasons;
    private ArrayList<Episode> episodes;
    private FileDownloadTask2 apkDownloadTask;
    private DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onDownloadStart() {
            //file download starting
            if (!isFinishing()) {
                // Showing a dialog on a finishing activity fails, so nothing is shown once
                // finishing.
                progressDialog = new ProgressDialog(DetailActivityLand.this, R.style.ProgressDialog);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    if (progressDialog.getWindow() != null)
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Null formats hide the count and percent text. The spinner stays indeterminate
                // because onDownloadProgress does nothing.
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(null);
                progressDialog.setMessage("downloading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public void onDownloadProgress(int percent) {
        }

        @Override
        public void onDownloadComplete(File file) {
            //file downloaded
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
            if (file != null) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.mellelix.co.fileprovider", file);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.fromFile(file);
                    intent.setDataAndType(data, "application/vnd.android.package-archive");
                    // setFlags replaces any flags already on the intent. Only NEW_TASK is set
                    // here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
            }
        }

        @Override
        public void onDownloadFailed() {
            //file download error
            Toast.makeText(getApplicationContext(), "Download apk error!", Toast.LENGTH_SHORT).show();
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    };
    private AlertDialog installDialog;
    private AlertDialog playerChoiceDialog;
    private Disposable addCollectionDisposable;
    private Disposable removeCollectionDisposable;
    private Disposable externalIdsDisposable;
    private Disposable historyAddDisposable;
    private Disposable historyRemoveDisposable;
    private Disposable detailDisposable;
    private Disposable episodesDisposable;
    // ads
    private DTBAdRequest bannerAdRequest;
    private DTBAdRequest interstitialRequest;
    private DTBAdInterstitial interstitialAd;
    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_tv;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);
        imgBackground = findViewById(R.id.imgBackground);
        imgBack = findViewById(R.id.imgBack);
        tvName = findViewById(R.id.tvName);
        imgSwap = findViewById(R.id.imgSwap);
        imgPlay = findViewById(R.id.imgPlay);
        imgStar = findViewById(R.id.imgStar);
        cbWatched = findViewById(R.id.cbWatched);
        fabPlay = findViewById(R.id.fbPlay);
        bannerContainer = findViewById(R.id.bannerContainer);
        AdRegistration.getInstance("YOUR_APS_APP_KEY", this);
        AdRegistration.useGeoLocation(true);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void initData() {
        if (getIntent() != null) {
            // tmdbId is 0 when the extra is missing.
            tmdbId = getIntent().getLongExtra("com.mellelix.co.commons.aa1", 0);
            mediaType = getIntent().getIntExtra("com.mellelix.co.commons.aa3", 0);//(0: movies, 1: tv series)
        }

        prefs = PreferenceStore.getInstance(this.getApplicationContext());
        favoritesDb = new TerraDatabaseHelper(getApplicationContext());
        // Both the success and failure paths of this call continue into loadDetails, so details
        // always load. imdbId and tvdbId stay at their defaults when the id lookup fails.
        loadExternalIds();
        // The favorites table uses the opposite code from mediaType: a movie (mediaType 0) is
        // stored as type 1, and a series as type 0.
        int type = 0;
        if (mediaType == 0) {
            imgPlay.setVisibility(View.VISIBLE);
            fabPlay.setVisibility(View.VISIBLE);
            cbWatched.setVisibility(View.VISIBLE);
            if (favoritesDb.isHistory(tmdbId)) {
                cbWatched.setChecked(true);
            } else {
                cbWatched.setChecked(false);
            }

            type = 1;

        } else {
            cbWatched.setVisibility(View.GONE);
        }

        if (favoritesDb.isFavorite(tmdbId, type)) {
            imgStar.setActivated(true);
        } else {
            imgStar.setActivated(false);
        }

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is written only when not yet watched, so repeated plays add no duplicate
                // rows or duplicate sync calls.
                if (!cbWatched.isChecked()) {
                    favoritesDb.addHistory(tmdbId, title);
                    cbWatched.setChecked(true);
                    addToWatchHistory();
                }

                openLinkActivity();
            }
        });

        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbWatched.isChecked()) {
                    favoritesDb.addHistory(tmdbId, title);
                    cbWatched.setChecked(true);
                    addToWatchHistory();
                }

                openLinkActivity();
            }
        });
        cbWatched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click fires after the checkbox has toggled, so isChecked() is already the
                // new state.
                if (cbWatched.isChecked()) {
                    favoritesDb.addHistory(tmdbId, title);
                    addToWatchHistory();
                } else {
                    favoritesDb.removeHistory(tmdbId);
                    removeFromWatchHistory();
                }

            }
        });

        imgSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seasonsFragment != null) {
                    ((SeasonsLandFragment) seasonsFragment).reverseSeasons();
                }
            }
        });
        imgStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgStar.isActivated()) {
                    // Same inverted mapping as in initData. It must match, or removal would target
                    // the other table entry.
                    int favType = 1;
                    if (mediaType != 0) {
                        favType = 0;
                    }
                    favoritesDb.removeFavorite(tmdbId, favType);
                    imgStar.setActivated(false);
                    removeFromCollection();
                } else {
                    Favorites favorites = new Favorites();
                    int type = 1;
                    if (mediaType != 0) {
                        type = 0;
                    }
                    favorites.setTmdbId(tmdbId);
                    favorites.setName(title);
                    favorites.setType(type);
                    favorites.setPosterUrl(posterPath);
                    favorites.setImdbId(imdbId);
                    favorites.setTvdbId(tvdbId);
                    // The year is the text before the first '-'. For example, "2019-05-03" gives
                    // 2019. It is skipped when the date is empty or has no '-'.
                    if (!TextUtils.isEmpty(releaseDate) && releaseDate.contains("-")) {
                        String year = releaseDate.split("-")[0];
                        favorites.setYear(Integer.parseInt(year));
                    }
                    // Stored in seconds, not milliseconds.
                    favorites.setTimeSave(System.currentTimeMillis() / 1000);
                    favoritesDb.addFavorite(favorites);
                    imgStar.setActivated(true);
                    addToCollection();
                }
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {
                // Page 1 is Season for a series and See Also for a movie. The swap button reverses
                // the season list, so it is shown only on the series Season page. The play button
                // is hidden on the movie's page 1 and shown again on its other pages.
                if (position == 1) {
                    if (mediaType == 1)
                        imgSwap.setVisibility(View.VISIBLE);
                    else {
                        imgSwap.setVisibility(View.GONE);
                        fabPlay.setVisibility(View.GONE);
                    }
                } else {
                    if (mediaType == 0)
                        fabPlay.setVisibility(View.VISIBLE);
                    imgSwap.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        fabPlay.requestFocus();

        loadBannerAd();

        // The install check runs until checkPlayerInstall sets this flag.
        if (!prefs.getBoolean(AppConfig.isCheckInstallPlayer, false))
            checkPlayerInstall();

        // The interstitial is preloaded only from the third counted exit onward, so it can be
        // ready when onBackPressed reaches 4.
        int countExit = prefs.getInt("count_exit_detail", 0);
        if (countExit >= 3) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press counts. At 4 or more the counter resets to 1 and an ad path is taken.
        // For example, presses at 0, 1, 2 and 3 just finish, and the press at 4 resets the
        // counter. When Unity or IronSource reports ready, the screen is not finished here: the
        // listeners set in initUnityAds and setIronSourceListener call finish() when the ad ends.
        int countExit = prefs.getInt("count_exit_detail", 0);
        if (countExit >= 4) {
            prefs.putInt("count_exit_detail", 1);
            if (UnityAds.isReady("video")) {
                PinkiePie.DianePie();
            } else if (IronSource.isInterstitialReady()) {
                PinkiePie.DianePie();
            } else {
                finish();
            }

        } else {
            prefs.putInt("count_exit_detail", countExit + 1);
            finish();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // D-pad down from the tab row moves focus into the current page's content. Page meaning
        // depends on mediaType. For movies, 0 is Overview and 1 is See Also. For series, 0 is
        // Overview, 1 is Season and 2 is See Also. Page 0 consumes the key even when its fragment
        // is not attached.
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (isTabFocused()) {
                    if (viewPager.getCurrentItem() == 0) {
                        if (overviewFragment != null && overviewFragment.isAdded()) {
                            ((OverviewLandFragment) overviewFragment).focusTrailerButton();
                        }
                        return true;
                    } else if (viewPager.getCurrentItem() == 1) {
                        if (mediaType == 0) {
                            if (seeAlsoFragment != null && seeAlsoFragment.isAdded()) {
                                ((MovieGridLandFragment) seeAlsoFragment).requestGridFocus();
                                return true;
                            }
                        } else {
                            if (seasonsFragment != null && seasonsFragment.isAdded()) {
                                ((SeasonsLandFragment) seasonsFragment).requestGridFocus();
                                return true;
                            }
                        }
                    } else if (viewPager.getCurrentItem() == 2 && mediaType == 1) {
                        if (seeAlsoFragment != null && seeAlsoFragment.isAdded()) {
                            ((MovieGridLandFragment) seeAlsoFragment).requestGridFocus();
                            return true;
                        }
                    }

                }

            }
        }

        // All other keys, and D-pad down when focus is not on a tab, go through normal handling.
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onDestroy() {
        // Disposing the subscriptions keeps late responses from touching views or fields of a
        // destroyed screen. The download task is cancelled for the same reason.
        super.onDestroy();
        if (interstitialRequest != null)
            interstitialRequest.stop();
        if (bannerAdRequest != null)
            bannerAdRequest.stop();
        if (apkDownloadTask != null)
            apkDownloadTask.cancel(true);
        if (addCollectionDisposable != null)
            addCollectionDisposable.dispose();
        if (removeCollectionDisposable != null)
            removeCollectionDisposable.dispose();
        if (externalIdsDisposable != null)
            externalIdsDisposable.dispose();
        if (historyAddDisposable != null)
            historyAddDisposable.dispose();
        if (historyRemoveDisposable != null)
            historyRemoveDisposable.dispose();
        if (detailDisposable != null)
            detailDisposable.dispose();
        if (episodesDisposable != null)
            episodesDisposable.dispose();
    }

    @Override
    protected void onStop() {
        // Dialogs are dismissed here so none is left attached to a window that is going away. Ad
        // requests stop while the screen is not visible.
        super.onStop();
        if (interstitialRequest != null)
            interstitialRequest.stop();
        if (bannerAdRequest != null)
            bannerAdRequest.stop();
        if (progressDialog != null)
            progressDialog.dismiss();
        if (playerChoiceDialog != null && playerChoiceDialog.isShowing())
            playerChoiceDialog.dismiss();
        if (installDialog != null)
            installDialog.dismiss();
    }

    private void showPlayerChooser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailActivityLand.this, R.style.Dialog_Dark);
        String playerSecond = prefs.getString("title_player", "Polygon Player");

        // Item index maps to the stored choice: 0 is the internal player and 1 is the external
        // one. The preselected row comes from the saved preference and defaults to 0. A tap saves
        // the choice at once and closes the dialog.
        String[] items = {"Internal player (ExoPlayer)", playerSecond + " (Recommended, Less Ads!)"};
        int checkedItem = prefs.getInt(AppConfig.defaultPlayerFilmplus, 0);
        alertDialogBuilder.setTitle("Choose default player");
        alertDialogBuilder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    prefs.putInt(AppConfig.defaultPlayerFilmplus, AppConfig.internalPlayer);
                } else {
                    if (which == 1)
                        prefs.putInt(AppConfig.defaultPlayerFilmplus, AppConfig.externalPlayer);
                }
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        playerChoiceDialog = alertDialogBuilder.create();
        playerChoiceDialog.show();
        if (playerChoiceDialog.getListView() != null) {
            // Gives list rows a visible highlight when moving with a D-pad.
            playerChoiceDialog.getListView().setSelector(R.drawable.item_focus);
            playerChoiceDialog.getListView().setDrawSelectorOnTop(true);
        }
    }

    /**
     * Each genre entry needs both "name" and "id". genres keeps its previous value when the key is
     * missing, null or an empty array.
     */
    private void parseGenres(JsonElement response) {
        if (response.getAsJsonObject().has("genres")) {
            if (!response.getAsJsonObject().get("genres").isJsonNull()) {
                JsonArray genreArray = response.getAsJsonObject().get("genres").getAsJsonArray();
                if (genreArray != null && genreArray.size() > 0) {
                    genres = new ArrayList<>();
                    for (JsonElement genre : genreArray) {
                        String genreName = genre.getAsJsonObject().get("name").getAsString();
                        int id = genre.getAsJsonObject().get("id").getAsInt();
                        Category category = new Category(id, genreName);
                        genres.add(category);
                    }
                }

            }
        }
    }

    private void showInstallDialog(final String packageName, final String linkDownload) {
        String title = prefs.getString("title_player", "");
        String description = prefs.getString("description_player", "");
        AlertDialog.Builder dialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.ExitPlayer_theme);
        } else {
            dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
        }
        dialogBuilder.setTitle(title).setMessage(description)
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // If the player is already installed, it just becomes the default.
                        // Otherwise it is installed from the Play Store when Play services exist
                        // and the device is not a TV, and by direct download in every other case.
                        if (!AppUtils.isPackageInstalled(packageName, DetailActivityLand.this)) {
                            if (AppUtils.isPlayServicesAvailable(DetailActivityLand.this) && !AppUtils.isTvDevice(getApplicationContext())) {
                                AppUtils.openInPlayStore(DetailActivityLand.this, packageName);
                            } else {
                                apkDownloadTask = new FileDownloadTask2(downloadListener, DetailActivityLand.this);
                                apkDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, linkDownload, "oneplayer");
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

        installDialog = dialogBuilder.create();
        installDialog.setCanceledOnTouchOutside(false);
        installDialog.show();
        // AlertDialog buttons exist only after show(). Focus starts on Cancel.
        Button positiveButton = installDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
        Button negativeButton = installDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
        negativeButton.requestFocus();
    }

    /**
     * Syncs to Trakt only when a token is stored. Without one, the change stays local. The body is
     * an array such as [{"ids":{"tmdb":123}}], and the type is "shows" for series and "movies"
     * otherwise. Errors are ignored because the local database is already updated.
     */
    private void addToCollection() {
        String traktToken = prefs.getStringOrEmpty(AppConfig.traktToken);
        if (!TextUtils.isEmpty(traktToken)) {
            JsonObject object = new JsonObject();
            JsonObject objectIds = new JsonObject();
            objectIds.addProperty("tmdb", tmdbId);
            object.add("ids", objectIds);
            JsonArray collections = new JsonArray();
            collections.add(object);
            String media;
            if (mediaType == 1)
                media = "shows";
            else media = "movies";
            addCollectionDisposable = ApiRequests.addCollection(collections, traktToken, media)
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
    }

    /**
     * Same token rule and payload shape as addToCollection. Failures are ignored.
     */
    private void addToWatchHistory() {
        String traktToken = prefs.getStringOrEmpty(AppConfig.traktToken);
        if (!TextUtils.isEmpty(traktToken)) {
            JsonObject object = new JsonObject();
            JsonObject objectIds = new JsonObject();
            objectIds.addProperty("tmdb", tmdbId);
            object.add("ids", objectIds);
            JsonArray collections = new JsonArray();
            collections.add(object);
            final String type = "movies";
            historyAddDisposable = ApiRequests.addToHistory(collections, traktToken, type)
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
    }

    /**
     * Same token rule and payload shape as addToCollection. Failures are ignored.
     */
    private void removeFromWatchHistory() {
        String traktToken = prefs.getStringOrEmpty(AppConfig.traktToken);
        if (!TextUtils.isEmpty(traktToken)) {
            JsonObject object = new JsonObject();
            JsonObject objectIds = new JsonObject();
            objectIds.addProperty("tmdb", tmdbId);
            object.add("ids", objectIds);
            JsonArray collections = new JsonArray();
            collections.add(object);
            String media = "movies";
            historyRemoveDisposable = ApiRequests.removeFromHistory(collections, traktToken, media)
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
    }

    /**
     * Same token rule, payload and type choice as addToCollection.
     */
    private void removeFromCollection() {
        String traktToken = prefs.getStringOrEmpty(AppConfig.traktToken);
        if (!TextUtils.isEmpty(traktToken)) {
            JsonObject object = new JsonObject();
            JsonObject objectIds = new JsonObject();
            objectIds.addProperty("tmdb", tmdbId);
            object.add("ids", objectIds);
            JsonArray collections = new JsonArray();
            collections.add(object);
            String media;
            if (mediaType == 1)
                media = "shows";
            else media = "movies";
            removeCollectionDisposable = ApiRequests.removeCollection(collections, traktToken, media)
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
    }

    /**
     * Overview, backdrop and poster are only filled when still empty, so values already set are
     * kept. The remaining fields are overwritten whenever the JSON value is non-null.
     */
    private Consumer<JsonElement> detailCallback = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {
            imgStar.setVisibility(View.VISIBLE);
            if (response != null) {
                parseGenres(response);// Genre
                if (TextUtils.isEmpty(overview)) // overview
                    overview = response.getAsJsonObject().get("overview").getAsString();
                if (TextUtils.isEmpty(backdropUrl) && !response.getAsJsonObject().get("backdrop_path").isJsonNull()) {
                    backdropUrl = "http://image.tmdb.org/t/p/w780/" + response.getAsJsonObject().get("backdrop_path").getAsString();
                }
                // poster
                if (TextUtils.isEmpty(posterUrl) && !response.getAsJsonObject().get("poster_path").isJsonNull()) {
                    posterUrl = "http://image.tmdb.org/t/p/w342/" + response.getAsJsonObject().get("poster_path").getAsString();
                    // posterPath keeps the raw path stored with favorites. posterUrl is the full
                    // image URL used for display.
                    posterPath = response.getAsJsonObject().get("poster_path").getAsString();
                }
                if (!TextUtils.isEmpty(backdropUrl)) {
                    // An OutOfMemoryError here is swallowed and the background is left as it was.
                    try {
                        Glide.with(DetailActivityLand.this).load(backdropUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imgBackground);
                    } catch (OutOfMemoryError e) {
                    }
                }

                if (!response.getAsJsonObject().get("vote_average").isJsonNull())
                    voteAverage = response.getAsJsonObject().get("vote_average").getAsDouble();

                if (mediaType == 0) {
                    if (!response.getAsJsonObject().get("runtime").isJsonNull()) {
                        runtime = response.getAsJsonObject().get("runtime").getAsInt();
                    }
                    if (!response.getAsJsonObject().get("title").isJsonNull())
                        title = response.getAsJsonObject().get("title").getAsString();

                    if (!response.getAsJsonObject().get("release_date").isJsonNull())
                        releaseDate = response.getAsJsonObject().get("release_date").getAsString();
                } else {
                    if (!response.getAsJsonObject().get("name").isJsonNull())
                        title = response.getAsJsonObject().get("name").getAsString();

                    if (!response.getAsJsonObject().get("first_air_date").isJsonNull())
                        releaseDate = response.getAsJsonObject().get("first_air_date").getAsString();
                    boolean hideSeason = prefs.getBooleanOrFalse(AppConfig.hideSeason);
                    seasons = ResponseParser.parseSeasons(response, hideSeason);
                    if (seasons != null && seasons.size() > 0) {
                        // A season numbered 0 is dropped, so the list starts at the first regular
                        // season. The emptiness check repeats because removing it can leave
                        // nothing to load.
                        if (seasons.get(0).getNumber() == 0)
                            seasons.remove(0);
                        if (!seasons.isEmpty())
                            loadEpisodes();
                    }
                }

                tvName.setText(title);

                // The pager is created only here, after details arrive. getItem reads title,
                // overview, seasons and the other fields at that point, so moving this earlier
                // would hand the fragments empty values.
                DetailPagerAdapter pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                // A limit of 3 covers every page (at most 3), so all fragments stay attached.
                // dispatchKeyEvent relies on isAdded() for them.
                viewPager.setOffscreenPageLimit(3);
                // TV series open on the Season page; movies open on Overview.
                if (mediaType == 0)
                    viewPager.setCurrentItem(0);
                else viewPager.setCurrentItem(1);
                // Must follow setAdapter, because the tabs are built from the adapter's page count
                // and titles.
                tabLayout.setupWithViewPager(viewPager);
            }
        }
    };

    private void loadEpisodes() {
        // Only the first season's episodes are fetched. They become the default episode for
        // LinkActivity. If play is pressed before this returns, episodes is still null and the
        // episode extras are left out.
        episodesDisposable = ApiRequests.getSeasonDetail(getApplicationContext(), String.valueOf(tmdbId), String.valueOf(seasons.get(0).getNumber()))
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

    private void openLinkActivity() {
        if (mediaType == 1) {
            Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
            intent.putExtra("com.mellelix.co.commons.ab7", false);
            intent.putExtra("com.mellelix.co.commons.aa1", tmdbId);
            intent.putExtra("com.mellelix.co.commons.aa2", title);
            // Season and episode extras are sent only when their lists are non-empty, together
            // with the first item as the starting selection.
            if (seasons != null && seasons.size() > 0) {
                intent.putExtra("com.mellelix.co.commons.ab2", seasons);
                intent.putExtra("com.mellelix.co.commons.ab8", seasons.get(0));
            }
            if (episodes != null && episodes.size() > 0) {
                intent.putExtra("com.mellelix.co.commons.ab3", episodes);
                intent.putExtra("com.mellelix.co.commons.ab6", episodes.get(0));
            }
            intent.putExtra("com.mellelix.co.commons.aa8", releaseDate);
            intent.putExtra("com.mellelix.co.commons.aa4", posterUrl);
            intent.putExtra("com.mellelix.co.commons.aa5", backdropUrl);
            intent.putExtra("com.mellelix.co.commons.aa3", mediaType);
            intent.putExtra("com.mellelix.co.commons.aa7", imdbId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
            intent.putExtra("com.mellelix.co.commons.ab7", false);
            intent.putExtra("com.mellelix.co.commons.aa1", tmdbId);
            intent.putExtra("com.mellelix.co.commons.aa2", title);
            intent.putExtra("com.mellelix.co.commons.aa8", releaseDate);
            intent.putExtra("com.mellelix.co.commons.aa4", posterUrl);
            intent.putExtra("com.mellelix.co.commons.aa5", backdropUrl);
            intent.putExtra("com.mellelix.co.commons.aa3", mediaType);
            intent.putExtra("com.mellelix.co.commons.aa7", imdbId);
            startActivity(intent);

        }
    }

    /**
     * The TabLayout's first child holds one view per tab, indexed like the tabs.
     */
    private boolean isTabFocused() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).isFocused()) {
                return true;
            }
        }
        return false;
    }

    private void loadBannerAd() {
        bannerAdRequest = new DTBAdRequest();
        // 728x90 banner. Any failure clears the container.
        bannerAdRequest.setSizes(new DTBAdSize(728, 90, "YOUR_BANNER_SLOT_UUID"));
        DTBAdCallback dtbAdCallback = new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                hideBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Bundle adBundle = dtbAdResponse.getRenderingBundle();
                DTBAdView adView = new DTBAdView(DetailActivityLand.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdClicked(View arg0) {

                    }

                    @Override
                    public void onAdClosed(View arg0) {

                    }

                    @Override
                    public void onAdFailed(View arg0) {
                        hideBanner();
                    }

                    @Override
                    public void onAdLeftApplication(View arg0) {

                    }

                    @Override
                    public void onAdLoaded(View arg0) {

                    }

                    @Override
                    public void onAdOpen(View arg0) {

                    }

                    @Override
                    public void onImpressionFired(View arg0) {

                    }
                });
                PinkiePie.DianePie();
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            }
        };
        PinkiePie.DianePie();
    }
    private void loadDetails() {
        detailDisposable = ApiRequests.getTmdbDetails(getApplicationContext(), mediaType, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailCallback, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        imgStar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * TMDB uses "movie" and "tv" here. tvdbId stays 0 and imdbId stays empty when the response
     * lacks them.
     */
    private void loadExternalIds() {
        String media = "movie";
        if (mediaType == 1)
            media = "tv";
        externalIdsDisposable = ApiRequests.getTmdbExternalIds(getApplicationContext(), media, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement response) throws Exception {
                        JsonObject jsonObject = response.getAsJsonObject();
                        if (jsonObject != null && jsonObject.has("imdb_id") && !jsonObject.get("imdb_id").isJsonNull()) {
                            imdbId = jsonObject.get("imdb_id").getAsString();
                        }
                        if (jsonObject != null && jsonObject.has("tvdb_id") && !jsonObject.get("tvdb_id").isJsonNull()) {
                            tvdbId = jsonObject.get("tvdb_id").getAsLong();
                        }
                        loadDetails();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        loadDetails();
                    }
                });
    }

    /**
     * If the interstitial request or its ad fails, the Unity and IronSource listeners are set up
     * instead, so onBackPressed has a fallback.
     */
    private void loadInterstitialAd() {
        interstitialRequest = new DTBAdRequest();
        interstitialRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_INTERSTITIAL_SLOT_UUID"));
        DTBAdCallback dtbAdCallback = new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                initUnityAds();
                setIronSourceListener();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Bundle adBundle = dtbAdResponse.getRenderingBundle();
                interstitialAd = new DTBAdInterstitial(DetailActivityLand.this, new DTBAdInterstitialListener() {
                    @Override
                    public void onAdClicked(View arg0) {
                    }

                    @Override
                    public void onAdClosed(View arg0) {
                    }

                    @Override
                    public void onAdFailed(View arg0) {
                        initUnityAds();
                        setIronSourceListener();
                    }

                    @Override
                    public void onAdLeftApplication(View arg0) {
                    }

                    @Override
                    public void onAdLoaded(View arg0) {
                        // A loaded interstitial resets the counter to 0. Four more plain exits are
                        // then needed before onBackPressed takes the ad branch again.
                        prefs.putInt("count_exit_detail", 0);
                        PinkiePie.DianePie();
                    }

                    @Override
                    public void onAdOpen(View arg0) {
                    }

                    @Override
                    public void onImpressionFired(View arg0) {
                    }
                });
                PinkiePie.DianePie();
            }
        };
        PinkiePie.DianePie();
    }

    /**
     * Skipped on TV devices. Closing the interstitial finishes the activity, completing the back
     * press that was held in onBackPressed.
     */
    private void setIronSourceListener() {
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
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            // Finishes whatever the finish state is, including skipped or errored ads.
            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                finish();

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        });
        UnityAds.initialize(this, AppConfig.unityGameId, false);
    }

    /**
     * Needs all three remote settings. When they are incomplete, the flag stays false and the
     * check repeats on the next visit. Otherwise it is set after the first prompt. The chooser is
     * skipped when enable_force_player is set.
     */
    private void checkPlayerInstall() {
        boolean needInstallPlayer = prefs.getBoolean("enable_install_player", false);
        String packagePlayer = prefs.getString("package_name_player", "");
        String linkDownload = prefs.getString("link_download_player", "");
        if (needInstallPlayer && !TextUtils.isEmpty(packagePlayer) && !TextUtils.isEmpty(linkDownload)) {
            if (!AppUtils.isPackageInstalled(packagePlayer, DetailActivityLand.this)) {
                showInstallDialog(packagePlayer, linkDownload);
                prefs.putBoolean(AppConfig.isCheckInstallPlayer, true);
            } else {
                boolean forceCheck = prefs.getBooleanOrFalse("enable_force_player");
                if (!forceCheck) {
                    showPlayerChooser();
                }
                prefs.putBoolean(AppConfig.isCheckInstallPlayer, true);
            }
        }
    }


    /**
     * Expects a RelativeLayout parent, because of the cast. The params object is changed in place.
     */
    private void hideBanner() {
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Movies have 2 pages (Overview, See Also) and series have 3 (Overview, Season, See Also).
     */
    private class DetailPagerAdapter extends FragmentStatePagerAdapter {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (mediaType == 0)
                return 2;
            else return 3;
        }


        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 1 is titled "See Also" for movies, since they have no Season page.
            if (position == 1) {
                if (mediaType == 0)
                    return tabTitles[2];
                return tabTitles[1];
            } else {
                return tabTitles[position];
            }
        }

        /**
         * FragmentStatePagerAdapter can call getItem again after dropping a page's state. Each
         * call makes a new fragment and overwrites the field, so the fields always point at the
         * newest instance. The Bundle copies the field values as they are at that moment, which is
         * why detailCallback fills every field before setAdapter.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                overviewFragment = OverviewLandFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("com.mellelix.co.commons.aa6", overview);
                bundle.putString("com.mellelix.co.commons.aa2", title);
                bundle.putLong("com.mellelix.co.commons.aa1", tmdbId);
                bundle.putString("com.mellelix.co.commons.aa8", releaseDate);
                bundle.putInt("com.mellelix.co.commons.aa3", mediaType);
                bundle.putString("com.mellelix.co.commons.aa4", posterUrl);
                bundle.putDouble("com.mellelix.co.commons.ab1", voteAverage);
                bundle.putLong("com.mellelix.co.commons.aa1", tmdbId);
                bundle.putParcelableArrayList("com.mellelix.co.commons.aa9", genres);
                overviewFragment.setArguments(bundle);
                return overviewFragment;

            } else if (position == 1) {
                if (mediaType == 0) {
                    seeAlsoFragment = MovieGridLandFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putLong("com.mellelix.co.commons.aa1", tmdbId);
                    bundle.putInt("com.mellelix.co.commons.aa3", mediaType);
                    seeAlsoFragment.setArguments(bundle);
                    return seeAlsoFragment;

                } else {
                    seasonsFragment = SeasonsLandFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putLong("com.mellelix.co.commons.aa1", tmdbId);
                    bundle.putParcelableArrayList("com.mellelix.co.commons.ab2", seasons);
                    bundle.putString("com.mellelix.co.commons.aa2", title);
                    bundle.putString("com.mellelix.co.commons.aa5", backdropUrl);
                    bundle.putString("com.mellelix.co.commons.aa4", posterUrl);
                    bundle.putString("com.mellelix.co.commons.aa8", releaseDate);
                    bundle.putDouble("com.mellelix.co.commons.ab1", voteAverage);
                    bundle.putString("com.mellelix.co.commons.aa7", imdbId);
                    seasonsFragment.setArguments(bundle);
                    return seasonsFragment;
                }
            } else {
                seeAlsoFragment = MovieGridLandFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putLong("com.mellelix.co.commons.aa1", tmdbId);
                bundle.putInt("com.mellelix.co.commons.aa3", mediaType);
                seeAlsoFragment.setArguments(bundle);
                return seeAlsoFragment;
            }
        }
    }
}
