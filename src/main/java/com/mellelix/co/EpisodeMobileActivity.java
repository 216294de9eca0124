package com.mellelix.co;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.fragment.EpisodeDetailFragment;
import com.mellelix.co.model.Episode;
import com.mellelix.co.model.Season;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;
import com.moddroid.primevideo.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Shows one season's episodes as pager pages with a tab each, and keeps a watched flag per episode
 * in both the local history database and, when a Trakt token is stored, the Trakt history.
 */
public class EpisodeMobileActivity extends BaseActivity {

    private ImageView backButton;
    private CheckBox watchedCheckBox;
    private ImageView swapButton;
    private ImageView toolbarPlayButton;
    private View seasonsView;
    private TextView seasonLabel;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backgroundImage;
    private FloatingActionButton playFab;

    private TerraDatabaseHelper historyDb;
    private Disposable episodesCall;
    private Disposable addHistoryCall;
    private Disposable removeHistoryCall;

    private EpisodePagerAdapter pagerAdapter;
    private PopupMenu seasonMenu;

    /**
     * Comes from the launching intent and defaults to 0 when absent; it is the show key for every
     * local history lookup and the tmdb id in Trakt payloads.
     */
    private long tmdbId;
    private Season currentSeason;
    private ArrayList<Episode> episodes;
    private ArrayList<Season> seasons;
    private int seasonIndex;
    private String showName;
    private String showBackdropUrl;
    private String showPosterUrl;
    private String showReleaseDate;
    private double rating;
    private String showImdbId;
    /**
     * Passed to AppUtils.getMediaTypeName when history is saved and forwarded to LinkActivity;
     * nothing in this class changes it from 1.
     */
    private int mediaType = 1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_episode;
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.imgBack);
        watchedCheckBox = findViewById(R.id.cbWatched);
        swapButton = findViewById(R.id.imgSwap);
        toolbarPlayButton = findViewById(R.id.imgPlayToolbar);
        seasonsView = findViewById(R.id.vSeasons);
        seasonLabel = findViewById(R.id.tvSeason);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        backgroundImage = findViewById(R.id.imgBackground);
        playFab = findViewById(R.id.fbPlay);

        historyDb = new TerraDatabaseHelper(getApplicationContext());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Syncs the checkbox to the stored watched state whenever the page changes. It assumes
            // episodes and currentSeason are set, which holds once an adapter exists.
            @Override
            public void onPageSelected(int position) {
                if (historyDb.isHistoryEpisode(tmdbId, currentSeason.getNumber(), episodes.get(position).getEpisode_number())) {
                    watchedCheckBox.setChecked(true);
                }
                else {
                    watchedCheckBox.setChecked(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Jumps to the last episode, or back to the first when already on the last. With one
        // episode both branches land on page 0.
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (episodes != null && episodes.size() > 0) {
                    if (viewPager.getCurrentItem() < episodes.size() - 1) {
                        viewPager.setCurrentItem(episodes.size() - 1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            }
        });

        toolbarPlayButton.setOnClickListener(playClickListener);
        playFab.setOnClickListener(playClickListener);

        seasonsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeasonMenu();
            }
        });

        // Toggles the current episode's watched state. The tab colour, the episode flag, Trakt and
        // the local database are all updated together so they stay in step; the request to Trakt
        // runs in the background and its result is ignored.
        watchedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (episodes.get(viewPager.getCurrentItem()).isHistory()) {
                    // The tab strip is assumed to be the TabLayout's first child, with tab views
                    // in the same order as pager pages.
                    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                    vg.getChildAt(viewPager.getCurrentItem()).setBackgroundColor(Color.TRANSPARENT);
                    episodes.get(viewPager.getCurrentItem()).setHistory(false);
                    removeHistory(episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                    historyDb.removeHistoryEpisode(tmdbId, currentSeason.getNumber(), episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                } else {
                    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                    vg.getChildAt(viewPager.getCurrentItem()).setBackgroundResource(R.color.active_episode);
                    episodes.get(viewPager.getCurrentItem()).setHistory(true);
                    addHistory(episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                    String showType = AppUtils.getMediaTypeName(mediaType);
                    historyDb.addHistoryEpisode(tmdbId, showName, showType, currentSeason.getNumber(), episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                    // Moves on to the next episode after marking one watched, but stops on the
                    // last page.
                    if (viewPager.getCurrentItem() < episodes.size() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            }
        });

    }

    /**
     * Only marks the episode watched when it is not already checked, so replaying does not post a
     * second history entry, then always opens LinkActivity. Before episodes have loaded nothing is
     * marked and LinkActivity gets the season without an episode.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!watchedCheckBox.isChecked() && episodes != null && episodes.size() > viewPager.getCurrentItem()) {
                    watchedCheckBox.setChecked(true);
                    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                    View item = vg.getChildAt(viewPager.getCurrentItem());
                    if (item != null)
                        item.setBackgroundResource(R.color.active_episode);
                    episodes.get(viewPager.getCurrentItem()).setHistory(true);
                    addHistory(episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                    String showType = AppUtils.getMediaTypeName(mediaType);
                    historyDb.addHistoryEpisode(tmdbId, showName, showType, currentSeason.getNumber(), episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                }
                openLinkActivity();
            } catch (NullPointerException e) {
            }
        }
    };

    /**
     * Reads the show and season list from the intent. If seasons is missing or seasonIndex is out
     * of range, currentSeason stays null and showSeasonHeader throws on its first line.
     */
    @Override
    public void initData() {
        if (getIntent() != null) {
            seasons = getIntent().getParcelableArrayListExtra("com.mellelix.co.commons.ab2");
            tmdbId = getIntent().getLongExtra("com.mellelix.co.commons.aa1", 0);
            seasonIndex = getIntent().getIntExtra("com.mellelix.co.commons.ab4", 0);
            showName = getIntent().getStringExtra("com.mellelix.co.commons.aa2");
            showBackdropUrl = getIntent().getStringExtra("com.mellelix.co.commons.aa5");
            showPosterUrl = getIntent().getStringExtra("com.mellelix.co.commons.aa4");
            showReleaseDate = getIntent().getStringExtra("com.mellelix.co.commons.aa8");
            rating = getIntent().getDoubleExtra("com.mellelix.co.commons.ab1", 0);
            showImdbId = getIntent().getStringExtra("com.mellelix.co.commons.aa7");

            if (seasons != null && seasons.size() > seasonIndex) {
                currentSeason = seasons.get(seasonIndex);
            }
            showSeasonHeader();
            loadEpisodes();
        }
    }

    /**
     * Posts one episode of the current season to Trakt history. It does nothing without a stored
     * token, and success and failure are both ignored.
     */
    private void addHistory(int ep) {
        String traktToken = PreferenceStore.getInstance(getApplicationContext())
                .getStringOrEmpty(AppConfig.traktToken);
        if (!TextUtils.isEmpty(traktToken)) {
            // Body: [{ids: {tmdb}, seasons: [{number, episodes: [{number}]}]}]
            JsonObject traktBodyObject = new JsonObject();

            JsonObject idObject = new JsonObject();
            idObject.addProperty("tmdb", tmdbId);
            traktBodyObject.add("ids", idObject);

            JsonArray payloadParent = new JsonArray();
            JsonArray seasonsPayload = new JsonArray();
            JsonObject seasonObject = new JsonObject();
            seasonObject.addProperty("number", currentSeason.getNumber());
            JsonArray episodePayload = new JsonArray();
            JsonObject epObj = new JsonObject();
            epObj.addProperty("number", ep);
            episodePayload.add(epObj);
            seasonObject.add("episodes", episodePayload);
            seasonsPayload.add(seasonObject);
            traktBodyObject.add("seasons", seasonsPayload);

            payloadParent.add(traktBodyObject);

            // Only the latest add request is kept for disposal, so quick repeated taps leave
            // earlier ones running.
            addHistoryCall = ApiRequests.addToHistory(payloadParent, traktToken, "shows")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement apiResponse) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                        }
                    });
        }
    }

    /**
     * Mirrors addHistory with the same payload shape, but removes the entry.
     */
    private void removeHistory(int ep) {
        String traktToken = PreferenceStore.getInstance(getApplicationContext())
                .getStringOrEmpty(AppConfig.traktToken);
        if (!TextUtils.isEmpty(traktToken)) {
            // Body: [{ids: {tmdb}, seasons: [{number, episodes: [{number}]}]}]
            JsonObject traktBodyObject = new JsonObject();

            JsonObject idObject = new JsonObject();
            idObject.addProperty("tmdb", tmdbId);
            traktBodyObject.add("ids", idObject);

            JsonArray payloadParent = new JsonArray();
            JsonArray seasonsPayload = new JsonArray();
            JsonObject seasonObject = new JsonObject();
            seasonObject.addProperty("number", currentSeason.getNumber());
            JsonArray episodePayload = new JsonArray();
            JsonObject epObj = new JsonObject();
            epObj.addProperty("number", ep);
            episodePayload.add(epObj);
            seasonObject.add("episodes", episodePayload);
            seasonsPayload.add(seasonObject);
            traktBodyObject.add("seasons", seasonsPayload);

            payloadParent.add(traktBodyObject);

            removeHistoryCall = ApiRequests.removeFromHistory(payloadParent, traktToken, "shows")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement apiResponse) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                        }
                    });
        }
    }

    /**
     * Updates the label and background for currentSeason. An OutOfMemoryError from Glide is caught
     * so that a failed background does not close the screen.
     */
    private void showSeasonHeader() {
        seasonLabel.setText("Season " + String.valueOf(currentSeason.getNumber()));
        String seasonPoster = currentSeason.getThumb();
        if (!TextUtils.isEmpty(seasonPoster)) {
            try {
                Glide.with(this)
                        .load(seasonPoster)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(backgroundImage);
            } catch (OutOfMemoryError e) {

            }
        }}

    /**
     * Fetches the season from the API, then builds a new adapter. Each season switch replaces the
     * adapter and the episodes list.
     */
    private void loadEpisodes() {
        if (episodesCall != null) episodesCall.dispose();
        episodesCall = ApiRequests.getSeasonDetail(getApplicationContext(), String.valueOf(tmdbId),
                String.valueOf(currentSeason.getNumber()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement apiResponse) throws Exception {
                        episodes = ResponseParser.parseEpisodes(apiResponse, false);

                        // Watched state comes only from the local database, not from Trakt, so the
                        // tab colours reflect this device alone.
                        for (int i = 0; i < episodes.size(); i++) {
                            if (historyDb.isHistoryEpisode(tmdbId, currentSeason.getNumber(), episodes.get(i).getEpisode_number())) {
                                episodes.get(i).setHistory(true);
                            }
                            else {
                                episodes.get(i).setHistory(false);
                            }
                        }

                        pagerAdapter = new EpisodePagerAdapter(getSupportFragmentManager());
                        pagerAdapter.setEpisodes(episodes);
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                        // Tab views exist only after setupWithViewPager, so they have to be
                        // coloured after it.
                        viewPager.setCurrentItem(0);
                        watchedCheckBox.setChecked(episodes.get(0).isHistory());

                        for (int i = 0; i < episodes.size(); i++) {
                            if (episodes.get(i).isHistory()) {
                                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                                vg.getChildAt(i).setBackgroundResource(R.color.active_episode);
                            }
                            else {
                                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                                vg.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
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

    /**
     * Passes the whole season and the episode list to LinkActivity, but the list and the current
     * episode are added only when the pager index is within the loaded list.
     */
    private void openLinkActivity() {
        Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
        intent.putExtra("com.mellelix.co.commons.ab7", false);
        intent.putExtra("com.mellelix.co.commons.aa1", tmdbId);
        intent.putExtra("com.mellelix.co.commons.aa2", showName);
        intent.putExtra("com.mellelix.co.commons.ab2", seasons);
        intent.putExtra("com.mellelix.co.commons.ab8", currentSeason);
        if (episodes != null && episodes.size() > viewPager.getCurrentItem()) {
            intent.putExtra("com.mellelix.co.commons.ab3", episodes);
            intent.putExtra("com.mellelix.co.commons.ab6", episodes.get(viewPager.getCurrentItem()));
        }
        intent.putExtra("com.mellelix.co.commons.aa8", showReleaseDate);
        intent.putExtra("com.mellelix.co.commons.aa4", showPosterUrl);
        intent.putExtra("com.mellelix.co.commons.aa5", showBackdropUrl);
        intent.putExtra("com.mellelix.co.commons.aa3", mediaType);
        intent.putExtra("com.mellelix.co.commons.aa7", showImdbId);
        startActivity(intent);
    }

    /**
     * Each season's menu item id is its index in seasons, and the click handler relies on this to
     * pick the season.
     */
    private void showSeasonMenu() {
        seasonMenu = new PopupMenu(this, seasonsView);
        final Menu menu = seasonMenu.getMenu();

        for (int i = 0; i < seasons.size(); i++) {
            menu.add(1, i, 0, "Season " + String.valueOf(seasons.get(i).getNumber()));
        }

        seasonMenu.getMenuInflater().inflate(R.menu.popup_main, menu);
        seasonMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the season items (group 1) pick a season, not the popup_main items.
                if (item.getGroupId() != 1) return false;
                seasonIndex = item.getItemId();
                currentSeason = seasons.get(seasonIndex);
                showSeasonHeader();
                loadEpisodes();
                return true;
            }
        });
        seasonMenu.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (episodesCall != null) episodesCall.dispose();
        if (removeHistoryCall != null) removeHistoryCall.dispose();
        if (addHistoryCall != null) addHistoryCall.dispose();
    }

    @Override
    protected void onStop() {
        // Dismisses the season popup so it does not stay anchored to a stopped window.
        super.onStop();
        if (seasonMenu != null)
            seasonMenu.dismiss();
    }

    /**
     * One fragment per episode, each given its Episode as a parcelable argument under the same key
     * LinkActivity uses.
     */
    public class EpisodePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Episode> episodes;

        public EpisodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = EpisodeDetailFragment.newInstance();
            bundle.putParcelable("com.mellelix.co.commons.ab6", episodes.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        public void setEpisodes(ArrayList<Episode> episodes) {
            this.episodes = episodes;
        }

        @Override
        public int getCount() {
            return episodes == null ? 0 : episodes.size();
        }

        @Override
        public @Nullable
        CharSequence getPageTitle(int position) {
            int episode = episodes.get(position).getEpisode_number();
            String episodeNumber = "";
            if (episode < 10) {
                episodeNumber = "0".concat(String.valueOf(episode));
            } else {
                episodeNumber = String.valueOf(episode);
            }
            return String.valueOf(currentSeason.getNumber()).concat("x")
                    .concat(episodeNumber);
        }
    }
}
