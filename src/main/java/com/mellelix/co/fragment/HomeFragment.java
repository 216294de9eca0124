package com.mellelix.co.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.PinkiePie;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.mellelix.co.adapter.MovieGridAdapter;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.api.RetryPolicy;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.model.Category;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Movie;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;
import com.mellelix.co.widget.EndlessScrollListener;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Grid screen that pages through a list of movies or TV shows for the current category, appending
 * each page to one shared list and showing a banner below.
 */
public class HomeFragment extends BaseFragment {
    private GridView movieGrid;
    private View loadMoreView;
    private MovieGridAdapter movieAdapter;
    private ProgressBar progressBar;
    private ArrayList<Movie> movies;
    private SwipeRefreshLayout refreshLayout;

    private Disposable discoverDisposable;
    private Disposable filteredDisposable;

    /**
     * Only the latest subscription per loader is kept; starting a new load overwrites the field,
     * so only that last one is disposed in onDestroyView.
     */
    private Disposable categoryDisposable; // handle result of popular / top rated / now playing lists

    private Disposable defaultDisposable; // handle result load page from server
    private Disposable configDisposable; // handle result load page from server

    private PreferenceStore preferences;  //handle shared preferences

    // currently selected category for app
    private Category category;

    private TerraDatabaseHelper movieRepository;

    //Number of current page
    private int page = 1;

    // 0 = movies, otherwise TV shows
    private int mode = 1;

    // filter options
    private String filter = "all";

    /**
     * Sentinel ids from AppConfig pick the loader in loadMovies; any other id is treated as a
     * genre id.
     */
    private int categoryId = AppConfig.categoryDiscover;
    private LinearLayout bannerContainer;

    /**
     * Factory method
     *
     * @return new instance of HomeFragment
     */
    public static HomeFragment newInstance() {
        Bundle bundle = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(View rootView) {
        movieGrid = rootView.findViewById(R.id.grData);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        loadMoreView = rootView.findViewById(R.id.vLoadmore);
        progressBar = rootView.findViewById(R.id.loading);
        bannerContainer = rootView.findViewById(R.id.bannerContainer);
        preferences = PreferenceStore.getInstance(getAttachedContext());
        movieRepository = new TerraDatabaseHelper(getAttachedContext());
        // A stored default tab of 0 selects TV shows (mode 1); any other value selects movies
        // (mode 0).
        if(preferences.getInt(AppConfig.defaultTabNewOne,0) == 0){
            mode = 1;
        }else{
            mode = 0;
        }
    }

    /**
     * Overwritten by initData, which rebuilds the category from preferences for the current mode.
     */
    public void setCategory(Category category) {
        this.category = category;
        this.categoryId = category.getId();
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * The list is kept across view recreation, so a returning view shows the earlier items without
     * refetching them; only an empty list is loaded here.
     */
    @Override
    public void initData() {

        if (movies == null) {
            movies = new ArrayList<>();
        }

        int columns = AppUtils.getGridColumns(preferences, getAttachedContext());

        ItemSize itemSize = AppUtils.getItemSize(columns, getAttachedContext());
        movieAdapter = new MovieGridAdapter(movies, getAttachedContext(), Glide.with(this));
        movieAdapter.setItemSize(itemSize);
        movieGrid.setNumColumns(columns);
        movieGrid.setAdapter(movieAdapter);

        // Falls back to the Discover sentinel and name when nothing was saved for this mode.
        if(mode == 0) {
            categoryId = preferences.getInt(AppConfig.movieCategoryId, AppConfig.categoryDiscover);
            String currentCategoryName = preferences.getString(AppConfig.movieCategoryName, "Discover");
            category = new Category(categoryId, currentCategoryName);
        }else{
            categoryId = preferences.getInt(AppConfig.tvCategoryId, AppConfig.categoryDiscover);
            String currentCategoryName = preferences.getString(AppConfig.tvCategoryName, "Discover");
            category = new Category(categoryId, currentCategoryName);
        }
        // Must run after the adapter is set, because every result consumer notifies movieAdapter.
        if (movies.isEmpty()) {
            loadMovies();
        } else {
            progressBar.setVisibility(View.GONE);
        }

        movieGrid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemCount) {

                loadMoreView.setVisibility(View.VISIBLE);
                HomeFragment.this.page++;
                loadMovies();
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the reload keeps the new first page from being appended after
                // old items.
                resetPaging();
                loadMovies();
            }
        });

        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions map straight into movies, because the adapter is built on this same
                // list.
                AppUtils.openMovieDetail(getAttachedContext(), movies.get(i));
            }
        });

        if (getActivity() != null && !getActivity().isFinishing()) {
            loadDtbBanner();
        }
    }

    public void requestGridFocus() {
        movieGrid.requestFocus();
    }

    /**
     * Does nothing until a category exists. A config category wins over the id checks, so its id
     * is passed as a page id and never compared with the sentinels.
     */
    public void loadMovies() {
        if (category == null) {
            return;
        }
        if(category.isConfig()){
            loadConfigCategory();
        }
        else if (categoryId == AppConfig.categoryDiscover) {
            loadDiscoverMovies();
        } else if (categoryId == AppConfig.categoryDefault) {
            loadDefaultMovies();
        } else if (categoryId == AppConfig.categoryPopular) {
            loadCategory("popular");
        } else if (categoryId == AppConfig.categoryTopRated) {
            loadCategory("top_rated");
        } else if (categoryId == AppConfig.categoryNowPlaying) {
            // The same sentinel asks for a different list slug depending on whether movies or TV
            // shows are shown.
            loadCategory(mode == 0 ? "now_playing" : "airing_today");
        } else {
            loadFilteredMovies();
        }
    }
    private DTBAdRequest dtbAdRequest;
    private void loadDtbBanner() {
        dtbAdRequest = new DTBAdRequest();
        // TV devices ask for a 728x90 slot; other devices ask for 320x50.
        if (AppUtils.isTvDevice(getAttachedContext())) {
            dtbAdRequest.setSizes(new DTBAdSize(728,90,"AMAZON_SLOT_UUID_728x90"));
        } else {
            dtbAdRequest.setSizes(new DTBAdSize(320,50,"AMAZON_SLOT_UUID_320x50"));
        }
        // the callback is built but never registered with the request
        new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                resetBannerLayout();
                loadIronSourceBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                dtbAdResponse.getRenderingBundle();
                DTBAdView adView = new DTBAdView(getAttachedContext(), new DTBAdBannerListener() {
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
                    public void onAdLeftApplication(View view) {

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

    private IronSourceBannerLayout ironSourceBanner;

    /**
     * Skipped once the activity is gone or finishing, and on TV devices, so those devices show no
     * fallback banner.
     */
    private void loadIronSourceBanner() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // no IronSource banner on these devices
        if (AppUtils.isTvDevice(getActivity())) {
            return;
        }
        ironSourceBanner = IronSource.createBanner(getActivity(), ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Any previous banner view is removed before the new one goes in at index 0, so the
        // container never holds two banners.
        if (bannerContainer != null && ironSourceBanner != null) {
            bannerContainer.removeAllViews();
            bannerContainer.addView(ironSourceBanner, 0, layoutParams);
        }
        if (ironSourceBanner != null) {
            ironSourceBanner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    // This method is called when a banner ad is loaded.
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    // This method is called if a banner ad load failed.
                }

                @Override
                public void onBannerAdClicked() {
                    // This method is called when a banner ad is clicked.
                }

                @Override
                public void onBannerAdScreenPresented() {
                    // This method is called when the Screen is presented after a user clicks on a banner.
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    // This method is called when the Screen is dismissed after a user has left the app.
                }

                @Override
                public void onBannerAdLeftApplication() {
                    // This method is called when a user clicked on a banner ad and has left the app.
                }
            });

            PinkiePie.DianePie();
        }
    }

    /**
     * Assumes the container sits in a RelativeLayout; any other parent makes the cast throw.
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
     * Switches between movies (0) and TV shows and reloads the stored category for that mode.
     *
     * @param mode
     */
    public void setMode(int mode) {
        // Switching to the mode already shown does nothing, which keeps the list and scroll
        // position.
        if(this.mode == mode) return;
        progressBar.setVisibility(View.VISIBLE);
        this.mode = mode;
        // Paging is reset before the category swap so that the first request for the new mode
        // starts at page 1 with an empty list.
        resetPaging();
        if(mode == 0) {
            categoryId = preferences.getInt(AppConfig.movieCategoryId, AppConfig.categoryDiscover);
            String currentCategoryName = preferences.getString(AppConfig.movieCategoryName, "Discover");
            category = new Category(categoryId, currentCategoryName);
            // A category rebuilt from preferences is never a config category, so loadMovies routes
            // it by id.
            category.setConfig(false);
        }else{
            categoryId = preferences.getInt(AppConfig.tvCategoryId, AppConfig.categoryDiscover);
            String currentCategoryName = preferences.getString(AppConfig.tvCategoryName, "Discover");
            category = new Category(categoryId, currentCategoryName);
            category.setConfig(false);
        }
        loadMovies();
    }

    /**
     * Shared by config-category loads; it parses with the mode current when the reply arrives, not
     * when it was requested.
     */
    private Consumer<JsonElement> pageResultConsumer = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {
            ArrayList<Movie> newMovies = ResponseParser.parseMovies(response, mode, movieRepository);
            if (newMovies != null) {
                movies.addAll(newMovies);
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidateViews();
            }
            refreshLayout.setRefreshing(false);
            loadMoreView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * The same as pageResultConsumer, but entries are filtered against the language exclusion
     * setting.
     */
    private Consumer<JsonElement> filteredResultConsumer = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {
            ArrayList<Movie> newMovies = ResponseParser.parseFilteredMovies(preferences.getBooleanOrFalse(AppConfig.filterOutLanguage), response, mode, movieRepository );
            if (newMovies != null) {
                movies.addAll(newMovies);
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidateViews();
            }
            refreshLayout.setRefreshing(false);
            loadMoreView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    };

    private void loadCategory(final String slug) {
        final String type = AppUtils.getMediaTypeName(mode);
            // Retries up to 5 times with a 5000 ms setting before the error handler shows the
            // toast.
            categoryDisposable = ApiRequests.getTmdbFilteredList(getAttachedContext(), page, type, slug).retryWhen(new RetryPolicy(5, 5000))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(filteredResultConsumer, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            loadMoreView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getAttachedContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                        }
                    });
    }
    private void loadConfigCategory() {
            // No toast on failure and the refresh spinner is left running.
            configDisposable = ApiRequests.getTmdbPage(categoryId, getAttachedContext(), page).retryWhen(new RetryPolicy(5, 5000))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pageResultConsumer, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            loadMoreView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
    }

    private void loadFilteredMovies() {
        final String type = AppUtils.getMediaTypeName(mode);
            // The genre id travels as a string, together with the current filter.
            filteredDisposable = ApiRequests.discoverByGenre(getAttachedContext(), String.valueOf(categoryId), page, type, filter).retryWhen(new RetryPolicy(5, 5000))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement response) throws Exception {
                            ArrayList<Movie> newMovies = ResponseParser.parseFilteredMovies(preferences.getBooleanOrFalse(AppConfig.filterOutLanguage), response, mode, movieRepository );
                            if (newMovies != null) {
                                movies.addAll(newMovies);
                                movieAdapter.notifyDataSetChanged();
                            }
                            if(refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            if (loadMoreView != null) {
                                loadMoreView.setVisibility(View.GONE);
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (loadMoreView != null) {
                                loadMoreView.setVisibility(View.GONE);
                            }
                            if(refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            Toast.makeText(getAttachedContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                        }
                    });
    }

    /**
     * Has no retry policy; on failure only the progress bar is hidden, so load-more and refresh
     * indicators stay visible.
     */
    private void loadDiscoverMovies() {
        final String type = AppUtils.getMediaTypeName(mode);
            discoverDisposable = ApiRequests.discoverTmdb(getAttachedContext(), page, filter, type)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement response) throws Exception {
                            ArrayList<Movie> newMovies = ResponseParser.parseFilteredMovies(preferences.getBooleanOrFalse(AppConfig.filterOutLanguage), response, mode, movieRepository );
                            if (newMovies != null) {
                                movies.addAll(newMovies);
                                movieAdapter.notifyDataSetChanged();
                            }
                            refreshLayout.setRefreshing(false);
                            loadMoreView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
    }

    /**
     * No retry either, and the same limited failure handling as the discover loader.
     */
    private void loadDefaultMovies() {
        final String type = AppUtils.getMediaTypeName(mode);
            defaultDisposable = ApiRequests.searchTmdbMedia(getAttachedContext(), page, type)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement response) throws Exception {
                            ArrayList<Movie> newMovies = ResponseParser.parseFilteredMovies(preferences.getBooleanOrFalse(AppConfig.filterOutLanguage), response, mode, movieRepository );
                            if (newMovies != null) {
                                movies.addAll(newMovies);
                                movieAdapter.notifyDataSetChanged();
                            }
                            refreshLayout.setRefreshing(false);
                            loadMoreView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
    }


    public int getCategoryId() {
        return categoryId;
    }


    public boolean isGridFocused() {
        return movieGrid != null && movieGrid.isFocused();
    }

    /**
     * True when the focused selection is in the first row left of the middle. For example, with 5
     * columns col/2 is 2, so positions 0 and 1 match.
     */
    public boolean isOnFirstRowLeftHalf() {
        final int col = AppUtils.getGridColumns(preferences, getAttachedContext());
        return isGridFocused() && (movieGrid.getSelectedItemPosition() < col / 2);
    }

    /**
     * Strictly above the middle: with 5 columns positions 3 and 4 match, and position 2 matches
     * neither half. With 4 columns it is also position 3 only.
     */
    public boolean isOnFirstRowRightHalf() {
        final int col = AppUtils.getGridColumns(preferences, getAttachedContext());

        if (!isGridFocused()) {
            return false;
        }
        int position = movieGrid.getSelectedItemPosition();
        return position > col / 2 && position < col;
    }

    public boolean isOnFirstColumn() {
        final int col = AppUtils.getGridColumns(preferences, getAttachedContext());
        // A column count of 0 would throw here on the modulo.
        return isGridFocused() && (movieGrid.getSelectedItemPosition() % col == 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ad and network work is stopped with the view, because the callbacks touch views that are
        // being destroyed.
        if(dtbAdRequest != null){
            dtbAdRequest.stop();
        }
        if (defaultDisposable != null) {
            defaultDisposable.dispose();
        }
        if (configDisposable != null) {
            configDisposable.dispose();
        }
        if (discoverDisposable != null) {
            discoverDisposable.dispose();
        }
        if (filteredDisposable != null) {
            filteredDisposable.dispose();
        }
        if (categoryDisposable != null) {
            categoryDisposable.dispose();
        }
    }
    
    /**
     * The IronSource banner is destroyed on every stop, and the field is not cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
    }

    /**
     * Needs initData to have run, because movies and movieAdapter are only created there. A page
     * still loading for the earlier list is dropped.
     */
    public void resetPaging() {
        if (defaultDisposable != null) defaultDisposable.dispose();
        if (configDisposable != null) configDisposable.dispose();
        if (discoverDisposable != null) discoverDisposable.dispose();
        if (filteredDisposable != null) filteredDisposable.dispose();
        if (categoryDisposable != null) categoryDisposable.dispose();
        page = 1;
        movies.clear();
        movieAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
    }
}
