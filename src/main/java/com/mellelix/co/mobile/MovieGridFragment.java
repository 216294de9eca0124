package com.mellelix.co.mobile;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellelix.co.adapter.MovieListAdapter;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.database.DatabaseHelper;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Movie;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;
import com.mellelix.co.widget.SpacingItemDecoration;
import com.moddroid.primevideo.R;

import f.b.f.l_2;

import java.util.ArrayList;

/**
 * Grid of titles from the first page of a remote request keyed by movieId and the media type
 * derived from seasonNumber.
 */
public class MovieGridFragment extends BaseFragment {

    private ArrayList<Movie> movies;
    private MovieListAdapter adapter;
    private RecyclerView recyclerView;
    private i.a.u0.c_2 pendingRequest;
    private int seasonNumber;
    private long movieId;
    private DatabaseHelper databaseHelper;
    private PreferenceStore settings;

    /**
     * Appends to the list, so every successful response adds items. Filtering reads the language
     * preference and databaseHelper, which initViews sets before any request starts.
     */
    private i.a.x0.g_2<l_2> loadedListener = new i.a.x0.g_2<l_2>() {
        @Override
        public void a(l_2 t) throws Exception {
            ArrayList<Movie> filteredMovies = ResponseParser.parseFilteredMovies(settings.getPreference(AppConfig.filterOutLanguage),
                    t, seasonNumber, databaseHelper);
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
        databaseHelper = new DatabaseHelper(getAttachedContext());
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

        seasonNumber = getArguments().getInt("com.mellelix.co.commons.aa3");
        movieId = getArguments().getLong("com.mellelix.co.commons.aa1");
        loadMovies();
    }

    private void loadMovies() {
        String typeName = AppUtils.getMediaTypeName(seasonNumber);
        // A failed request is ignored and leaves the grid unchanged.
        pendingRequest = ApiRequests.getTmdbPageOne(getAttachedContext(), typeName, movieId)
                .a(i.a.s0.d.a.a()).b(loadedListener, new i.a.x0.g_2<Throwable>() {
                    @Override
                    public void a(@i.a.t0.f_2 Throwable throwable) throws Exception {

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
