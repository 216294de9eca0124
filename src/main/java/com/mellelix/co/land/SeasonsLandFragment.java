package com.mellelix.co.land;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.mellelix.co.EpisodeLandActivity;
import com.mellelix.co.adapter.SeasonAdapter;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.model.Season;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Two-column grid of seasons. A tap opens the landscape episode screen with the tapped position
 * plus the values this fragment received.
 */
public class SeasonsLandFragment extends BaseFragment {

    private ArrayList<Season> seasons;
    private SeasonAdapter adapter;
    private GridView gridView;
    private long movieId;
    /**
     * Only imdbId starts as ""; a missing argument then replaces it with null.
     */
    private String title, backdropUrl, releaseDate, imdbId = "";
    private double rating;
    private String posterUrl;
    private PreferenceStore settings;

    public static SeasonsLandFragment newInstance() {

        Bundle args = new Bundle();

        SeasonsLandFragment fragment = new SeasonsLandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        gridView = view.findViewById(R.id.grData);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons;
    }

    @Override
    public void initData() {
        // Without arguments, no adapter or click handler is set up; reverseSeasons checks for
        // this.
        if (getArguments() == null) {
            return;
        }

        seasons = getArguments().getParcelableArrayList("com.mellelix.co.commons.ab2");
        movieId = getArguments().getLong("com.mellelix.co.commons.aa1", 0);
        title = getArguments().getString("com.mellelix.co.commons.aa2");
        backdropUrl = getArguments().getString("com.mellelix.co.commons.aa5");
        posterUrl = getArguments().getString("com.mellelix.co.commons.aa4");
        releaseDate = getArguments().getString("com.mellelix.co.commons.aa8");
        rating = getArguments().getDouble("com.mellelix.co.commons.ab1");
        imdbId = getArguments().getString("com.mellelix.co.commons.aa7");

        settings = PreferenceStore.getInstance(getAttachedContext());
        adapter = new SeasonAdapter(seasons, getAttachedContext(), Glide.with(this));

        // The column count is fixed at 2 here, unlike the movie grid, which uses the stored
        // setting.
        gridView.setNumColumns(2);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getAttachedContext(), EpisodeLandActivity.class);
                // The whole list goes along with the position. After reverseSeasons, the position
                // counts in the reversed order.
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
        });
    }

    /**
     * Lets the host move focus between this grid and other controls; false while the view does not
     * exist.
     */
    public boolean isGridFocused() {
        return gridView != null && gridView.isFocused();
    }

    public void requestGridFocus() {
        if (gridView != null) {
            gridView.requestFocus();
        }
    }

    /**
     * Reverses the list in place and redraws everything, relying on the adapter reading this same
     * list.
     */
    public void reverseSeasons() {
        if (seasons != null) {
            Collections.reverse(seasons);
            adapter.notifyDataSetChanged();
        }
    }
}
