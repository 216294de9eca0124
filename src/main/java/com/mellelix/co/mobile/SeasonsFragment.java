package com.mellelix.co.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellelix.co.EpisodeMobileActivity;
import com.mellelix.co.adapter.SeasonAdapter2;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.callback.SeasonClickListener;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Season;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists seasons in a single column. A tap opens the episode screen with the tapped position plus
 * the same values this fragment received.
 */
public class SeasonsFragment extends BaseFragment {

    private ArrayList<Season> seasons;
    private long movieId;
    private String title, backdropUrl, releaseDate, imdbId;
    private double rating;
    private String posterUrl;
    private SeasonAdapter2 adapter;
    private RecyclerView recyclerView;

    public static SeasonsFragment newInstance() {

        Bundle args = new Bundle();

        SeasonsFragment fragment = new SeasonsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.rcData);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons_new;
    }

    @Override
    public void initData() {

        SeasonClickListener listener = new SeasonClickListener() {
            @Override
            public void onSeasonClick(int position) {
                Intent intent = new Intent(getAttachedContext(), EpisodeMobileActivity.class);
                // The whole list goes along with the tapped position. After reverseSeasons, that
                // position counts in the reversed order.
                intent.putParcelableArrayListExtra("com.mellelix.co.commons.ab2", seasons);
                intent.putExtra("com.mellelix.co.commons.ab4", position);
                intent.putExtra("com.mellelix.co.commons.aa1", movieId);
                intent.putExtra("com.mellelix.co.commons.aa2", title);
                intent.putExtra("com.mellelix.co.commons.aa5", backdropUrl);
                intent.putExtra("com.mellelix.co.commons.aa4", posterUrl);
                intent.putExtra("com.mellelix.co.commons.aa8", releaseDate);
                intent.putExtra("com.mellelix.co.commons.ab1", rating);
                intent.putExtra("com.mellelix.co.commons.aa7", imdbId);
                getAttachedContext().startActivity(intent);
            }
        };

        // Without arguments, neither seasons nor adapter is ever set, so reverseSeasons would
        // throw.
        if (getArguments() != null) {
            seasons = getArguments().getParcelableArrayList("com.mellelix.co.commons.ab2");
            movieId = getArguments().getLong("com.mellelix.co.commons.aa1", 0);
            title = getArguments().getString("com.mellelix.co.commons.aa2");
            backdropUrl = getArguments().getString("com.mellelix.co.commons.aa5");
            posterUrl = getArguments().getString("com.mellelix.co.commons.aa4");
            releaseDate = getArguments().getString("com.mellelix.co.commons.aa8");
            rating = getArguments().getDouble("com.mellelix.co.commons.ab1");
            imdbId = getArguments().getString("com.mellelix.co.commons.aa7");

            PreferenceStore settings = PreferenceStore.getInstance(getAttachedContext());
            // The grid column count is used only to size each item; the layout manager itself is
            // linear.
            int grid = AppUtils.getGridColumns(settings, getAttachedContext());
            ItemSize size = AppUtils.getItemSize(grid, getAttachedContext());

            adapter = new SeasonAdapter2(seasons, getAttachedContext(), Glide.with(this));
            adapter.setItemSize(size);
            adapter.setOnSeasonClickListener(listener);

            recyclerView.setLayoutManager(new LinearLayoutManager(getAttachedContext()));
            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Reverses the list in place, then redraws every row. This relies on the adapter reading this
     * same list and on initData having created it.
     */
    public void reverseSeasons() {
        Collections.reverse(seasons);
        adapter.notifyDataSetChanged();
    }
}
