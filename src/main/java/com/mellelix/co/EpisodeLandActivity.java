package com.mellelix.co;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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

public class EpisodeLandActivity extends BaseActivity {

    private TerraDatabaseHelper historyStore;
    private ImageView backImage;
    private ImageView dropdownImage;
    private CheckBox watchedCheckBox;
    private ImageView swapImage;
    private ImageView playImage;
    private ViewPager viewPager;
    private ImageView backgroundImage;
    private TabLayout tabLayout;
    private EpisodePagerAdapter pagerAdapter;
    private FloatingActionButton playButton;
    private View seasonsAnchor;
    private TextView seasonLabel;
    private PopupMenu seasonPopup;
    private Disposable episodesRequest;
    private Disposable watchRequest;
    private Disposable unwatchRequest;

    private int seasonIndex;
    private Season season;
    private ArrayList<Season> seasons;
    private ArrayList<Episode> episodes;
    private long showTmdbId;
    private String showName;
    private String showBackdropUrl;
    private String showPosterUrl;
    private String showReleaseDate;
    private double showRating;
    private String showImdbId;
    /**
     * mediaType is never assigned elsewhere in this class, so history entries and LinkActivity
     * always receive 1.
     */
    private int mediaType = 1;

    /**
     * Sends one episode of the current season to the remote watch history. The body is an array
     * with one show: [{ids:{tmdb}, seasons:[{number, episodes:[{number}]}]}]. Nothing is sent when
     * no token is stored. The local database is updated separately by the callers.
     */
    private void addToHistory(int episodeNumber) {
        if (!TextUtils.isEmpty(PreferenceStore.getInstance(getApplicationContext()).getStringOrEmpty(AppConfig.traktToken))) {
            JsonObject data = new JsonObject();
            JsonObject ids = new JsonObject();
            ids.addProperty("tmdb", showTmdbId);
            data.add("ids", ids);

            JsonArray array = new JsonArray();
            JsonArray season_array = new JsonArray();

            JsonObject season_obj = new JsonObject();
            season_obj.addProperty("number", season.getNumber());

            JsonArray episode_array = new JsonArray();

            JsonObject episodeObj = new JsonObject();
            episodeObj.addProperty("number", episodeNumber);
            episode_array.add(episodeObj);

            season_obj.add("episodes", episode_array);

            season_array.add(season_obj);
            data.add("seasons", season_array);

            array.add(data);

            // The result and any error are ignored. The Disposable is kept only so onDestroy can
            // cancel a request that is still in flight.
            watchRequest = ApiRequests.addToHistory(array, PreferenceStore.getInstance(getApplicationContext()).getStringOrEmpty(AppConfig.traktToken), "shows")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement user) throws Exception {

                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    });
        }
    }

    /**
     * Builds the same one-episode body as addToHistory, but for the removal call. A missing token
     * skips the request without any error.
     */
    private void removeFromHistory(int episodeNumber) {

        if (!TextUtils.isEmpty(PreferenceStore.getInstance(getApplicationContext()).getStringOrEmpty(AppConfig.traktToken))) {
            JsonObject data = new JsonObject();
            JsonObject ids = new JsonObject();
            ids.addProperty("tmdb", showTmdbId);
            data.add("ids", ids);

            JsonArray array = new JsonArray();
            JsonArray season_array = new JsonArray();

            JsonObject season_obj = new JsonObject();
            season_obj.addProperty("number", season.getNumber());

            JsonArray episode_array = new JsonArray();

            JsonObject episodeObj = new JsonObject();
            episodeObj.addProperty("number", episodeNumber);
            episode_array.add(episodeObj);

            season_obj.add("episodes", episode_array);

            season_array.add(season_obj);
            data.add("seasons", season_array);

            array.add(data);

            unwatchRequest = ApiRequests.removeFromHistory(array, PreferenceStore.getInstance(getApplicationContext()).getStringOrEmpty(AppConfig.traktToken), "shows")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement user) throws Exception {

                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    });

        }

    }

    /**
     * Pressing play on an unwatched episode first marks it watched, both remote and local. It then
     * always opens the link screen. A watched episode is never unmarked here.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {

                if (!watchedCheckBox.isChecked() && episodes != null && episodes.size() > viewPager.getCurrentItem()) {
                    watchedCheckBox.setChecked(true);
                    View tabStrip = tabLayout.getChildAt(0);
                    View tabView = ((ViewGroup) tabStrip).getChildAt(viewPager.getCurrentItem());
                    if (tabView != null) {
                        tabView.setBackgroundResource(R.color.colorAccent);
                    }
                    episodes.get(viewPager.getCurrentItem()).setHistory(true);
                    addToHistory(episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                    String showType = AppUtils.getMediaTypeName(mediaType);
                    historyStore.addHistoryEpisode(showTmdbId, showName, showType, season.getNumber(), episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                }

                openLinks();

            } catch (NullPointerException ex) {

            }
        }
    };

    /**
     * The label uses the season field, while the background image is read from seasons at
     * seasonIndex. Both must point to the same season. An empty thumb leaves the previous
     * background in place.
     */
    private void updateSeasonHeader() {
        seasonLabel.setText("Season ".concat(String.valueOf(season.getNumber())));
        final String posterLink = seasons.get(seasonIndex).getThumb();
        if (!TextUtils.isEmpty(posterLink)) {
            try {
                Glide.with(this).load(posterLink)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(backgroundImage);
            } catch (OutOfMemoryError error) {

            }
        }
    }

    private void loadEpisodes() {
        if (episodesRequest != null) {
            episodesRequest.dispose();
        }
        episodesRequest = ApiRequests.getSeasonDetail(getApplicationContext(), String.valueOf(showTmdbId), String.valueOf(season.getNumber()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) throws Exception {

                        episodes = ResponseParser.parseEpisodes(response, false);

                        for (int n = 0; n < episodes.size(); n++) {
                            // Watched flags come only from the local database, not from the remote
                            // history. They are set before the adapter is built, so the first tab
                            // colouring below sees them.
                            if (historyStore.isHistoryEpisode(showTmdbId, season.getNumber(), episodes.get(n).getEpisode_number())) {
                                episodes.get(n).setHistory(true);
                            } else {
                                episodes.get(n).setHistory(false);
                            }
                        }

                        // A new adapter is built on every season change, replacing the old pages.
                        // The pager then jumps back to the first episode of the new season.
                        pagerAdapter = new EpisodePagerAdapter(getSupportFragmentManager());
                        pagerAdapter.setEpisodes(episodes);
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                        viewPager.setCurrentItem(0);
                        watchedCheckBox.setChecked(episodes.get(0).isHistory());

                        // Tab colouring has to run after setupWithViewPager, because that call
                        // creates the tab views. Tab n in the strip matches episode n in the list.
                        for (int n = 0; n < episodes.size(); n++) {
                            if (episodes.get(n).isHistory()) {
                                View tabStrip = tabLayout.getChildAt(0);
                                View tabView = ((ViewGroup) tabStrip).getChildAt(n);
                                // Episodes already watched when the list loads use active_episode.
                                // Episodes marked during this visit use colorAccent instead, so
                                // the two states look different until the season is reloaded.
                                tabView.setBackgroundResource(R.color.active_episode);
                            } else {
                                View tabStrip = tabLayout.getChildAt(0);
                                View tabView = ((ViewGroup) tabStrip).getChildAt(n);
                                tabView.setBackgroundColor(Color.TRANSPARENT);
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
        Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
        intent.putExtra("com.mellelix.co.commons.ab7", false);
        intent.putExtra("com.mellelix.co.commons.aa1", showTmdbId);
        intent.putExtra("com.mellelix.co.commons.aa2", showName);
        intent.putExtra("com.mellelix.co.commons.ab2", seasons);
        intent.putExtra("com.mellelix.co.commons.ab8", season);
        // The episode list and the selected episode are only passed when the current pager index
        // is valid. LinkActivity may therefore get the show and season without an episode, for
        // example before loadEpisodes has returned.
        if(episodes != null && episodes.size()>viewPager.getCurrentItem()) {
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
     * Tab views are children of the tab strip, which is the first child of the TabLayout. This
     * returns true as soon as any one of them holds focus, and false when there are no tabs.
     */
    private boolean isAnyTabFocused() {
        boolean focused = false;
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            for (int n = 0; n < tabLayout.getTabCount(); n++) {

                if (((ViewGroup) tabLayout.getChildAt(0)).getChildAt(n).isFocused()) {
                    focused = true;
                    break;
                }
            }
        }
        return focused;
    }


    /**
     * D-pad focus routing for remote control use. Only ACTION_DOWN events are routed; the matching
     * ACTION_UP and all other keys go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (backImage.isFocused()) {
                        dropdownImage.requestFocus();
                        return true;
                    }
                    // Right presses inside the tab row are passed on unchanged, so focus can move
                    // from tab to tab.
                    if (isAnyTabFocused()) {
                        return super.dispatchKeyEvent(event);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (watchedCheckBox.isFocused()) {
                        dropdownImage.requestFocus();
                        return true;
                    }
                }
                break;
            // Down moves from the toolbar icons to the tabs, and from the tabs to the play button.
            // At the play button the event is consumed, so focus cannot leave it downward.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (swapImage.isFocused() || watchedCheckBox.isFocused() || playImage.isFocused()) {
                        tabLayout.requestFocus();
                        return true;
                    } else if (isAnyTabFocused()) {
                        playButton.requestFocus();
                        return true;
                    } else if (playButton.isFocused()) {
                        return true;
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_episode;
    }

    @Override
    public void initViews() {
        backImage = findViewById(R.id.imgBack);
        dropdownImage = findViewById(R.id.imgDropdown);
        watchedCheckBox = findViewById(R.id.cbWatched);
        swapImage = findViewById(R.id.imgSwap);
        playImage = findViewById(R.id.imgPlayToolbar);
        seasonsAnchor = findViewById(R.id.vSeasons);
        seasonLabel = findViewById(R.id.tvSeason);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        backgroundImage = findViewById(R.id.imgBackground);
        playButton = findViewById(R.id.fbPlay);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the checkbox in step with the local database whenever the page changes,
                // whatever the in-memory episode flag says.
                if (historyStore.isHistoryEpisode(showTmdbId, season.getNumber(), episodes.get(i).getEpisode_number())) {
                    watchedCheckBox.setChecked(true);
                } else {
                    watchedCheckBox.setChecked(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        dropdownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSeasonMenu();
            }
        });

        // Jumps to the last episode, or back to the first one when already at the end
        swapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (episodes != null && episodes.size() > 0) {
                    if (viewPager.getCurrentItem() < (episodes.size() - 1)) {
                        viewPager.setCurrentItem((episodes.size() - 1));
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            }
        });

        playImage.setOnClickListener(playClickListener);
        playButton.setOnClickListener(playClickListener);

    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            seasons = getIntent().getParcelableArrayListExtra("com.mellelix.co.commons.ab2");
            // The show id falls back to 0 and the season index to 0 when the extras are missing.
            showTmdbId = getIntent().getLongExtra("com.mellelix.co.commons.aa1", 0L);
            seasonIndex = getIntent().getIntExtra("com.mellelix.co.commons.ab4", 0);
            showName = getIntent().getStringExtra("com.mellelix.co.commons.aa2");
            showBackdropUrl = getIntent().getStringExtra("com.mellelix.co.commons.aa5");
            showPosterUrl = getIntent().getStringExtra("com.mellelix.co.commons.aa4");
            showReleaseDate = getIntent().getStringExtra("com.mellelix.co.commons.aa8");
            showRating = getIntent().getDoubleExtra("com.mellelix.co.commons.ab1", 0d);
            showImdbId = getIntent().getStringExtra("com.mellelix.co.commons.aa7");

            // When the requested index is outside the season list, season stays null. Later code
            // reads season.getNumber() without a check, so callers are expected to pass a valid
            // index.
            if (seasons != null && seasons.size() > seasonIndex) {
                season = seasons.get(seasonIndex);
            }

            // The database helper must exist before loadEpisodes runs, because its callback reads
            // history through it.
            historyStore = new TerraDatabaseHelper(getApplicationContext());
            updateSeasonHeader();
            loadEpisodes();

            watchedCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (episodes != null && episodes.size() > viewPager.getCurrentItem()) {
                        // The checkbox toggles the episode's current isHistory flag, not the
                        // checkbox state. Each click flips the in-memory flag, the tab colour, the
                        // remote history (only when a token is set) and the local database
                        // together.
                        if (episodes.get(viewPager.getCurrentItem()).isHistory()) {

                            try {
                                View tabStrip = tabLayout.getChildAt(0);
                                View tabView = ((ViewGroup) tabStrip).getChildAt(viewPager.getCurrentItem());
                                if (tabView != null) {
                                    tabView.setBackgroundColor(Color.TRANSPARENT);
                                }
                            } catch (NullPointerException ex) {

                            }
                            // The in-memory flag is cleared before the database row, so
                            // later clicks see the new state even when season
                            // is null and the database call is skipped.
                            episodes.get(viewPager.getCurrentItem()).setHistory(false);
                            removeFromHistory(episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                            if (season != null) {
                                historyStore.removeHistoryEpisode(showTmdbId, season.getNumber(), episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                            }
                        } else {

                            try {

                                View tabStrip = tabLayout.getChildAt(0);
                                View tabView = ((ViewGroup) tabStrip).getChildAt(viewPager.getCurrentItem());
                                if (tabView != null) {
                                    tabView.setBackgroundResource(R.color.colorAccent);
                                }
                            } catch (NullPointerException ex) {

                            }
                            episodes.get(viewPager.getCurrentItem()).setHistory(true);
                            addToHistory(episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                            if (season != null) {
                                String showType = AppUtils.getMediaTypeName(mediaType);
                                historyStore.addHistoryEpisode(showTmdbId, showName, showType, season.getNumber(), episodes.get(viewPager.getCurrentItem()).getEpisode_number());
                            }
                            // After marking an episode watched, the pager moves on to the next
                            // episode. On the last episode it stays put, so the index never goes
                            // past episodes.size() - 1.
                            if (viewPager.getCurrentItem() < (episodes.size() - 1)) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }
                    }

                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (episodesRequest != null) {
            episodesRequest.dispose();
        }

        if (watchRequest != null) {
            watchRequest.dispose();
        }

        if (unwatchRequest != null) {
            unwatchRequest.dispose();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (seasonPopup != null) {
            seasonPopup.dismiss();
        }
    }

    /**
     * A new popup is built on every open. The field keeps only the latest one, so onPause can act
     * on it.
     */
    private void showSeasonMenu() {
        seasonPopup = new PopupMenu(this, seasonsAnchor, Gravity.TOP);
        Menu menu = seasonPopup.getMenu();

        for (int i = 0; i < seasons.size(); i++) {
            // Each menu item id is the season's index in the list, not its season number. The
            // click handler uses the id directly as seasonIndex, so ids run from 0 to
            // seasons.size() - 1.
            menu.add(1, i, 0, "Season ".concat(String.valueOf(seasons.get(i).getNumber())));
        }

        // The inflated popup_main items are added after the season items, outside group 1, so
        // clicking one picks no season.
        seasonPopup.getMenuInflater().inflate(R.menu.popup_main, menu);

        seasonPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getGroupId() != 1) {
                    return false;
                }
                // Changing season updates seasonIndex and season together, then reloads the header
                // and the episodes for that season.
                seasonIndex = item.getItemId();
                season = seasons.get(seasonIndex);
                updateSeasonHeader();
                loadEpisodes();
                return true;
            }
        });

        seasonPopup.show();

    }

    public class EpisodePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Episode> episodes;

        public EpisodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            Fragment fragment = EpisodeDetailFragment.newInstance();
            bundle.putParcelable("com.mellelix.co.commons.ab6", episodes.get(i));
            fragment.setArguments(bundle);
            return fragment;
        }

        public void setEpisodes(ArrayList<Episode> episodes) {
            this.episodes = episodes;
        }

        @Override
        public int getCount() {
            // Reports zero pages until setEpisodes gives the adapter a list, so an adapter without
            // data shows no pages.
            return episodes == null ? 0 : episodes.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Episode numbers below 10 are padded to two digits. Season 2, episode 5 gives "2x05",
            // and episode 12 gives "2x12". The title uses the activity's current season, not the
            // season the episodes were loaded for.
            int tmpEpisodeNumber = episodes.get(position).getEpisode_number();
            String episodeNumber;
            if (tmpEpisodeNumber < 10) {
                episodeNumber = "0".concat(String.valueOf(tmpEpisodeNumber));
            } else {
                episodeNumber = String.valueOf(tmpEpisodeNumber);
            }
            return String.valueOf(season.getNumber()).concat("x").concat(episodeNumber);
        }
    }
}
