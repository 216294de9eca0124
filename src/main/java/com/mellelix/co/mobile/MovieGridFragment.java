package com.mellelix.co.mobile;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellelix.co.adapter.MovieListAdapter;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Movie;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;
import com.mellelix.co.widget.SpacingItemDecoration;
import com.moddroid.primevideo.R;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Grid of titles from the first page of a remote request keyed by movieId and the media type
 * in mediaType.
 */
public class MovieGridFragment extends BaseFragment {

    private ArrayList<Movie> movies;
    private MovieListAdapter adapter;
    private RecyclerView recyclerView;
    private Disposable pendingRequest;
    private int mediaType;
    private long movieId;
    private TerraDatabaseHelper databaseHelper;
    private PreferenceStore settings;

    /**
     * Appends to the list, so every successful response adds items. Filtering reads the language
     * preference and databaseHelper, which initViews sets before any request starts.
     */
    private Consumer<JsonElement> loadedListener = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement t) throws Exception {
            ArrayList<Movie> filteredMovies = ResponseParser.parseFilteredMovies(settings.getBooleanOrFalse(AppConfig.filterOutLanguage),
                    t, mediaType, databaseHelper);
            if (filteredMovies != null) {
                movies.addAll(filteredMovies);
                adapter.notifyDataSetChanged();
            }
        }
    };

    public static MovieGridFragment newInstance() {
        Bundle args = new Bundle();

        MovieGridFragment fragment = new MovieGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.grData);
        // The list must exist before the adapter is built around it and before loadedListener adds
        // to it.
        movies = new ArrayList<>();
        settings = PreferenceStore.getInstance(getAttachedContext());
        databaseHelper = new TerraDatabaseHelper(getAttachedContext());
        int gridColumns = AppUtils.getGridColumns(settings, getAttachedContext());
        ItemSize itemSize = AppUtils.getItemSize(gridColumns, getAttachedContext());
        adapter = new MovieListAdapter(movies, getAttachedContext(), Glide.with(this));
        adapter.setItemSize(itemSize);

        recyclerView.setLayoutManager(new GridLayoutManager(getAttachedContext(), gridColumns));
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getAttachedContext()
                .getResources().getDimensionPixelOffset(R.dimen.margin_item)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons_mobile;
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
        pendingRequest = ApiRequests.getTmdbPageOne(getAttachedContext(), typeName, movieId)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(loadedListener, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops the listener from updating the adapter once the view is gone.
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }
    }
}
