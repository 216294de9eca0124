package com.mellelix.co.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.mellelix.co.SearchActivity;
import com.mellelix.co.adapter.MovieGridAdapter;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Movie;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;
import com.mellelix.co.widget.EndlessScrollListener;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Search results in a grid for one media type, reusing the home layout with its banner hidden.
 */
public class SearchFragment extends BaseFragment {
    private GridView movieGrid;
    private LinearLayout container;
    private View loadMoreView;
    private MovieGridAdapter movieAdapter;
    private ProgressBar progressBar;
    private ArrayList<Movie> movies;
    private SwipeRefreshLayout refreshLayout;

    private Disposable tvSearchDisposable;
    private Disposable movieSearchDisposable;

    private PreferenceStore preferences;

    /**
     * 0 searches movies, 1 searches TV; any other value makes loadPage request nothing.
     */
    private int mediaType = 0;
    private int page = 1;
    private String query = "";

    /**
     * Factory method
     *
     * @return new instance of SearchFragment
     */
    public static SearchFragment newInstance() {
        Bundle bundle = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews(View rootView) {
        movies = new ArrayList<>();
        movieGrid = rootView.findViewById(R.id.grData);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        progressBar = rootView.findViewById(R.id.loading);
        loadMoreView = rootView.findViewById(R.id.vLoadmore);
        container = rootView.findViewById(R.id.bannerContainer);
        container.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Needs initData to have built the adapter. A new query always restarts at page 1 with a
     * cleared list, and the earlier query's request is dropped.
     */
    public void setQuery(String query) {
        if (movieSearchDisposable != null) movieSearchDisposable.dispose();
        if (tvSearchDisposable != null) tvSearchDisposable.dispose();
        movies.clear();
        movieAdapter.notifyDataSetChanged();
        page = 1;
        this.query = query;
        loadPage(1);
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            // A missing "type" argument reads as 0, so the search covers movies.
            mediaType = getArguments().getInt("type");
        }
        preferences = PreferenceStore.getInstance(getAttachedContext());
        int columns = AppUtils.getGridColumns(preferences, getAttachedContext());

        ItemSize itemSize = AppUtils.getItemSize(columns, getAttachedContext());
        movieAdapter = new MovieGridAdapter(movies, getAttachedContext(), Glide.with(this));
        movieAdapter.setItemSize(itemSize);
        movieGrid.setNumColumns(columns);
        movieGrid.setAdapter(movieAdapter);
        movieGrid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemCount) {
                loadMoreView.setVisibility(View.VISIBLE);
                // Unlike HomeFragment, this uses the listener's own page count, and the page field
                // is never advanced.
                loadPage(page + 1);
                return true;
            }
        });
        // Pull-to-refresh does nothing here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (getActivity() != null && getActivity() instanceof SearchActivity) {
                    ((SearchActivity) getActivity()).hideKeyboard();
                }

                AppUtils.openMovieDetail(getAttachedContext(), movies.get(i));
            }
        });
    }

    /**
     * A failed search hides the load-more view and the refresh spinner, with no message.
     */
    private void loadPage(final int page) {
        if (mediaType == 0) {
            movieSearchDisposable = ApiRequests.searchTmdbByQuery(getAttachedContext(), query, page, "movie")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement response) throws Exception {
                            showResults(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            loadMoreView.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                        }
                    });

        } else if (mediaType == 1) {
            tvSearchDisposable = ApiRequests.searchTmdbByQuery(getAttachedContext(), query, page, "tv")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement response) throws Exception {
                            showResults(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            loadMoreView.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                        }
                    });
        }
    }

    private void showResults(JsonElement response) {
        // This parser takes no language filter and no repository, unlike HomeFragment's parsers.
        ArrayList<Movie> newMovies = ResponseParser.parseMovieList(response, mediaType);
        if (newMovies != null) {
            movies.addAll(newMovies);
            movieAdapter.notifyDataSetChanged();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (movieSearchDisposable != null) {
            movieSearchDisposable.dispose();
        }
        if (tvSearchDisposable != null) {
            tvSearchDisposable.dispose();
        }
    }

}
