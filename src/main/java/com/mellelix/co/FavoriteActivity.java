package com.mellelix.co;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.PinkiePie;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.fragment.FavoritesFragment;
import com.mellelix.co.model.Favorites;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.moddroid.primevideo.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Favorites screen with two tabs: page 0 lists shows and page 1 lists movies. Locally a favorite's
 * type is 1 for movies and 0 for shows. When a Trakt token is stored, the sync button pulls both
 * remote collections into the local database and then pushes the local lists back.
 */
public class FavoriteActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * The order must match TabPagerAdapter positions: 0 is shows and 1 is movies.
     */
    private String[] tabTitles = new String[]{"TV Shows", "Movies"};
    private TabLayout tabLayout;
    private ImageView backButton, syncButton, menuButton;
    private PreferenceStore settings;
    private FavoritesFragment moviesFragment, showsFragment;
    private TerraDatabaseHelper favoritesDb;
    private LinearLayout bannerContainer;
    private IronSourceBannerLayout ironSourceBanner;
    private DTBAdRequest amazonAdRequest;
    private CompositeDisposable importDisposable;
    private CompositeDisposable uploadDisposable;
    private Disposable removeDisposable;
    /**
     * A value of 1 opens page 0 (shows); any other value opens page 1 (movies). initData
     * overwrites this with the intent extra, which defaults to 0.
     */
    private int initialTab = 1;
    private PopupMenu sortMenu;


    /**
     * The remote type here is 0 for movies and 1 for shows, the reverse of the local type. Movies
     * are read from "movie"/"collected_at" and shows from "show"/"last_collected_at".
     */
    private void importCollection(final int type, final String token) {
        String endpoint = "";
        final String itemName;
        final String itemsFieldName;
        if (type == 0) {
            itemName = "movie";
            itemsFieldName = "collected_at";
            endpoint = "movies";
        } else {
            endpoint = "shows";
            itemName = "show";
            itemsFieldName = "last_collected_at";
        }
        // The request joins importDisposable, which the sync click must create before calling
        // this; onDestroy disposes it.
        importDisposable.add(ApiRequests.getTraktWithAuth(endpoint, token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement apiResponse) throws Exception {
                        try {
                            JsonArray results = apiResponse.getAsJsonArray();
                            // An empty collection stores nothing and skips both the fragment
                            // reload and the upload.
                            if (results.size() > 0) {
                                for (int i = 0; i < results.size(); i++) {
                                    // Each element must hold the item object. A missing field
                                    // throws a NullPointerException, which is caught and silently
                                    // ends the whole batch, including the reload and the upload.
                                    JsonObject object = results.get(i).getAsJsonObject().get(itemName).getAsJsonObject();
                                    String collectedAt = "";
                                    if (type == 0) {
                                        collectedAt = results.get(i).getAsJsonObject().get(itemsFieldName).getAsString();
                                    } else {
                                        collectedAt = results.get(i).getAsJsonObject().get(itemsFieldName).getAsString();
                                    }
                                    long timeSave = 0;
                                    // With no timestamp, timeSave stays 0.
                                    if (!TextUtils.isEmpty(collectedAt)) {
                                        timeSave = AppUtils.parseIsoTimestamp(collectedAt);
                                    }

                                    JsonObject ids = object.get("ids").getAsJsonObject();
                                    // Items are stored only when tmdb fails the isJsonNull() check, because
                                    // the tmdb id is the key for local removal and for remote
                                    // sync.
                                    if (!ids.get("tmdb").isJsonNull()) {
                                        int tmdb = ids.get("tmdb").getAsInt();
                                        String imdb = "";
                                        if (!ids.get("imdb").isJsonNull()) {
                                            imdb = ids.get("imdb").getAsString();
                                        }
                                        int tvdb = 0;
                                        // The tvdb id is read only for shows; movies keep 0.
                                        if (type == 1 && !ids.get("tvdb").isJsonNull()) {
                                            tvdb = ids.get("tvdb").getAsInt();
                                        }
                                        String name = "";
                                        if (!object.get("title").isJsonNull()) {
                                            name = object.get("title").getAsString();
                                        }

                                        int year = 0;
                                        if (!object.get("year").isJsonNull()) {
                                            year = object.get("year").getAsInt();
                                        }

                                        Favorites favorites = new Favorites();
                                        favorites.setTmdbId(tmdb);
                                        favorites.setImdbId(imdb);
                                        favorites.setTvdbId(tvdb);
                                        favorites.setName(name);
                                        favorites.setYear(year);
                                        favorites.setTimeSave(timeSave);
                                        // Remote movies are stored locally with type 1, shows with type 0
                                        favorites.setType(type == 0 ? 1 : 0);
                                        favoritesDb.addFavorite(favorites);
                                    }

                                }

                                if (moviesFragment != null) {
                                    moviesFragment.reloadFavorites();
                                }

                                if (showsFragment != null) {
                                    showsFragment.reloadFavorites();
                                }
                                // The whole local list of the same kind is pushed back, including
                                // the items just imported, so favorites that exist only locally
                                // also reach the remote collection.
                                if (type == 0) {
                                    ArrayList<Favorites> localFavorites = favoritesDb.getFavoritesByType(1);
                                    uploadFavorites(localFavorites, "movies");
                                } else {
                                    ArrayList<Favorites> localFavorites = favoritesDb.getFavoritesByType(0);
                                    uploadFavorites(localFavorites, "shows");
                                }

                            }
                        } catch (NullPointerException ex) {

                        } catch (IndexOutOfBoundsException ex) {

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if (moviesFragment != null) {
                            moviesFragment.reloadFavorites();
                        }
                        if (showsFragment != null) {
                            showsFragment.reloadFavorites();
                        }
                        Toast.makeText(getApplicationContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                    }
                }));
    }


    /**
     * Sends only tmdb ids, for example [{"ids":{"tmdb":550}}]. Nothing is sent when there is no
     * token or when the list is null or empty.
     */
    private void uploadFavorites(ArrayList<Favorites> localFavorites, String endpoint) {
        String userToken = settings.getStringOrEmpty(AppConfig.traktToken);
        if (TextUtils.isEmpty(userToken)) {
            return;
        }
        // Every call replaces the field, so onDestroy only disposes the most recent upload.
        uploadDisposable = new CompositeDisposable();
        if (localFavorites == null || localFavorites.size() <= 0) {
            return;
        }
        JsonArray results = new JsonArray();
        for (int i = 0; i < localFavorites.size(); i++) {
            JsonObject objects = new JsonObject();
            JsonObject ids = new JsonObject();
            ids.addProperty("tmdb", Long.valueOf(localFavorites.get(i).getTmdbId()));
            objects.add("ids", ids);
            results.add(objects);
        }


        uploadDisposable.add(ApiRequests.addCollection(results, userToken, endpoint)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                              @Override
                              public void accept(@NonNull JsonElement apiResponse) throws Exception {

                              }
                          }, new Consumer<Throwable>() {
                              @Override
                              public void accept(@NonNull Throwable throwable) {

                              }
                          }
                ));


    }

    /**
     * Removes one favorite from the remote collection. The endpoint follows the local type: 0 goes
     * to "shows" and any other value to "movies".
     */
    private void deleteRemoteFavorite(Favorites favorites) {
        String userToken = settings.getStringOrEmpty(AppConfig.traktToken);
        if (TextUtils.isEmpty(userToken)) {
            return;
        }
        JsonObject objects = new JsonObject();
        JsonObject ids = new JsonObject();
        ids.addProperty("tmdb", Long.valueOf(favorites.getTmdbId()));
        objects.add("ids", ids);
        JsonArray results = new JsonArray();
        results.add(objects);

        String endpoint = "";
        if (favorites.getType() == 0) {
            endpoint = "shows";
        } else {
            endpoint = "movies";
        }

        // Only the latest removal's subscription is held, so it is the only one onDestroy
        // disposes.
        removeDisposable = ApiRequests.removeCollection(results, userToken, endpoint)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement apiResponse) throws Exception {
                        Toast.makeText(getApplicationContext(), "Remove favorite success", Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Assumes the tab strip is the TabLayout's first child and holds one view per tab.
     */
    private boolean isTabFocused() {
        boolean focus = false;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).isFocused()) {
                focus = true;
                break;
            }
        }
        return focus;
    }

    /**
     * TV devices request a 728x90 slot; other devices request 320x50.
     */
    private void loadAmazonBanner() {
        amazonAdRequest = new DTBAdRequest();
        if (AppUtils.isTvDevice(getApplicationContext())) {
            amazonAdRequest.setSizes(new DTBAdSize(728, 90, "AMAZON_BANNER_SLOT_ID_728X90"));
        } else {
            amazonAdRequest.setSizes(new DTBAdSize(320, 50, "AMAZON_BANNER_SLOT_ID_320X50"));
        }

        // The callback is built but never registered; loading is stubbed out
        new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                resetBannerLayout();
                loadIronSourceBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                dtbAdResponse.getRenderingBundle();
                DTBAdView adView = new DTBAdView(FavoriteActivity.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {

                    }

                    @Override
                    public void onAdFailed(View view) {
                        resetBannerLayout();
                        loadIronSourceBanner();
                    }

                    @Override
                    public void onAdClicked(View view) {

                    }

                    @Override
                    public void onAdOpen(View view) {

                    }

                    @Override
                    public void onAdClosed(View view) {

                    }

                    @Override
                    public void onImpressionFired(View view) {

                    }

                    @Override
                    public void onAdLeftApplication(View view) {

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

    /**
     * Only non-TV devices get the ironSource banner, so TV devices show no fallback.
     */
    private void loadIronSourceBanner() {
        if (!AppUtils.isTvDevice(getApplicationContext())) {
            ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                        // The listener may be called off the main thread, so the view change is
                        // posted to the UI thread.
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

    /**
     * The cast requires bannerContainer to sit inside a RelativeLayout; any other parent throws a
     * ClassCastException.
     */
    private void resetBannerLayout() {
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Sort codes are 0 for name ascending, 1 for name descending, 2 for date ascending and 3 for
     * date descending. Each code is applied to both fragments so both tabs keep the same order.
     */
    private void showSortMenu(){
        sortMenu = new PopupMenu(FavoriteActivity.this, menuButton);
        sortMenu.getMenuInflater().inflate(R.menu.popup_sort, sortMenu.getMenu());
        sortMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nameAscending:
                        if(moviesFragment != null){
                            moviesFragment.sort(0);
                        }
                        if(showsFragment != null){
                            showsFragment.sort(0);
                        }
                        return true;
                    case R.id.nameDescending:
                        if(moviesFragment != null){
                            moviesFragment.sort(1);
                        }
                        if(showsFragment != null){
                            showsFragment.sort(1);
                        }
                        return true;
                    case R.id.dateAscending:
                        if(moviesFragment != null){
                            moviesFragment.sort(2);
                        }
                        if(showsFragment != null){
                            showsFragment.sort(2);
                        }
                        return true;
                    case R.id.dateDescending:
                        if(moviesFragment != null){
                            moviesFragment.sort(3);
                        }
                        if(showsFragment != null){
                            showsFragment.sort(3);
                        }
                        return true;

                    default:
                        return false;
                }
            }
        });
        sortMenu.show();
    }

    /**
     * Order: update the tab's list, delete the local row by tmdb id and type, then remove it
     * remotely. Type 1 goes to the movies tab and everything else goes to the shows tab.
     */
    public void removeFavorite(Favorites favorites) {
        if (favorites.getType() == 1) {
            if (moviesFragment != null) {
                moviesFragment.removeFavorite(favorites);
            }
        } else {
            if (showsFragment != null) {
                showsFragment.removeFavorite(favorites);
            }
        }
        favoritesDb.removeFavorite(favorites.getTmdbId(), favorites.getType());
        deleteRemoteFavorite(favorites);
    }

    public void showDeleteConfirm(final Favorites favorites) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(FavoriteActivity.this, R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(FavoriteActivity.this, R.style.Dialog_Dark);
        }
        builder.setTitle(favorites.getName());

        builder.setMessage("Do you want to delete ?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        removeFavorite(favorites);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The buttons exist only after show(). Focus starts on Delete so the D-pad can confirm
        // straight away.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
        positiveButton.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyAction = event.getAction();
        int keyCode = event.getKeyCode();
        // D-pad down moves focus from the back button to the first tab, and from a tab into the
        // grid of the current page (page 1 is movies, page 0 is shows). If that fragment is null,
        // the default handling runs.
        if (keyAction == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (backButton.isFocused()) {
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0).requestFocus();
                return true;
            } else if (isTabFocused()) {
                if (viewPager.getCurrentItem() == 1) {
                    if (moviesFragment != null) {
                        moviesFragment.requestGridFocus();
                        return true;
                    }
                }
                if (viewPager.getCurrentItem() == 0) {
                    if (showsFragment != null) {
                        showsFragment.requestGridFocus();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_favorite;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);
        backButton = findViewById(R.id.imgBack);
        syncButton = findViewById(R.id.imgSync);
        menuButton = findViewById(R.id.imgMenu);
        bannerContainer = findViewById(R.id.bannerContainer);
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            // Without this extra, the default of 0 opens the movies page.
            initialTab = getIntent().getIntExtra("com.mellelix.co.commons.aa3", 0);
        }
        settings = PreferenceStore.getInstance(getApplicationContext());
        favoritesDb = new TerraDatabaseHelper(getApplicationContext());
        String userToken = settings.getString(AppConfig.traktToken, "");
        if (!TextUtils.isEmpty(userToken)) {
            syncButton.setVisibility(View.VISIBLE);
        } else {
            syncButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive, so both fragment references stay in use for the
        // reload, sort and focus calls.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        if (initialTab == 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showsFragment != null) {
                    showsFragment.showLoading();
                }
                if (moviesFragment != null) {
                    moviesFragment.showLoading();
                }
                String userToken = settings.getStringOrEmpty(AppConfig.traktToken);
                if (!TextUtils.isEmpty(userToken)) {
                    // A new container is created on each click. Shows are requested first and
                    // movies second, and both requests run at the same time.
                    importDisposable = new CompositeDisposable();
                    importCollection(1, userToken);
                    importCollection(0, userToken);
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showSortMenu();
            }
        });

        loadAmazonBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (amazonAdRequest != null) {
            amazonAdRequest.stop();
        }

        if (importDisposable != null) {
            importDisposable.dispose();
        }

        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }
        if (removeDisposable != null) {
            removeDisposable.dispose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The banner and ad request are torn down on every stop, and an open sort menu is closed.
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        if (amazonAdRequest != null) {
            amazonAdRequest.stop();
        }
        if(sortMenu != null){
            sortMenu.dismiss();
        }
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creating a page also stores the fragment in its field. The extra is 1 for the shows page
         * and 0 for the movies page.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                showsFragment = FavoritesFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("com.mellelix.co.commons.aa3", 1);
                showsFragment.setArguments(bundle);
                return showsFragment;
            } else {
                moviesFragment = FavoritesFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("com.mellelix.co.commons.aa3", 0);
                moviesFragment.setArguments(bundle);
                return moviesFragment;
            }
        }

        // Pages restored after recreation come from here, not from getItem.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FavoritesFragment fragment = (FavoritesFragment) super.instantiateItem(container, position);
            if (position == 0) {
                showsFragment = fragment;
            } else {
                moviesFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

}
