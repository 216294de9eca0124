package com.mellelix.co.land;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.mellelix.co.adapter.MovieGridAdapter;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Movie;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;
import com.moddroid.primevideo.R;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Landscape grid of titles from the first page of a remote request. A tap opens the detail screen
 * for that entry.
 */
public class MovieGridLandFragment extends BaseFragment {

    private ArrayList<Movie> movies;
    private MovieGridAdapter adapter;
    private GridView gridView;
    private Disposable disposable;
    private int mediaType;
    private long movieId;

    /**
     * Appends each parsed response and skips a null result, so the list only grows.
     */
    private Consumer<JsonElement> loadedListener = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement t) throws Exception {
            ArrayList<Movie> loadedMovies = ResponseParser.parseMovieList(t, mediaType);
            if (loadedMovies != null) {
                movies.addAll(loadedMovies);
                adapter.notifyDataSetChanged();
            }
        }
    };

    public static MovieGridLandFragment newInstance() {

        Bundle args = new Bundle();

        MovieGridLandFragment fragment = new MovieGridLandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        gridView = view.findViewById(R.id.grData);
        // The list must exist before the adapter wraps it and before any click or response reads
        // it.
        movies = new ArrayList<>();
        PreferenceStore settings = PreferenceStore.getInstance(getAttachedContext());
        int gridColumns = AppUtils.getGridColumns(settings, getAttachedContext());
        ItemSize itemSize = AppUtils.getItemSize(gridColumns, getAttachedContext());
        // The column count comes from the stored setting, and item size follows from it so items
        // fit the columns.
        gridView.setNumColumns(gridColumns);
        adapter = new MovieGridAdapter(movies, getAttachedContext(), Glide.with(this));
        adapter.setItemSize(itemSize);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so it stays valid only
                // while both change together.
                Movie movie = movies.get(position);
                AppUtils.openMovieDetail(getAttachedContext(), movie);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons;
    }

    @Override
    public void initData() {
        // Without arguments no request is made and the grid stays empty.
        if (getArguments() == null) {
            return;
        }
        mediaType = getArguments().getInt("com.mellelix.co.commons.aa3");
        movieId = getArguments().getLong("com.mellelix.co.commons.aa1");
        loadMovies();
    }

    private void loadMovies() {
        String typeName = AppUtils.getMediaTypeName(mediaType);
        // A failed request is ignored and leaves the grid unchanged.
        disposable = ApiRequests.getTmdbPageOne(getAttachedContext(), typeName, movieId)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(loadedListener, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Lets the host move focus between this grid and other controls; false while the view does not
     * exist.
     */
    public boolean isGridFocused(){
        return gridView != null && gridView.isFocused();
    }

    public void requestGridFocus(){
        if(gridView != null){
            gridView.requestFocus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops the listener from changing the adapter once the view is gone.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
