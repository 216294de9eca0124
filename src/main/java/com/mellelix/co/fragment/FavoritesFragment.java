package com.mellelix.co.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mellelix.co.DetailActivityLand;
import com.mellelix.co.DetailActivityMobile;
import com.mellelix.co.FavoriteActivity;
import com.mellelix.co.adapter.FavoritesAdapter;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.api.RetryPolicy;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.database.TerraDatabaseHelper;
import com.mellelix.co.model.Favorites;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Grid of saved favorites of one type, with sorting, deletion, and posters fetched per item after
 * loading.
 */
public class FavoritesFragment extends BaseFragment {
    private GridView gridView;
    // 1 selects the first favorites type, anything else the other one
    private int filterType = 1;
    private ArrayList<Favorites> favorites;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loadingView;
    private LinearLayout bannerContainer;
    private FavoritesAdapter adapter;
    private PreferenceStore displayConfig;
    private TerraDatabaseHelper favoritesManager;

    public static FavoritesFragment newInstance() {
        Bundle bundle = new Bundle();
        FavoritesFragment fragment = new FavoritesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void sort(final int sortType) {
        if (favorites != null && !favorites.isEmpty()) {
            Collections.sort(favorites, new Comparator<Favorites>() {
                @Override
                public int compare(Favorites favorites, Favorites favorites1) {
                    if (sortType == 0) {
                        return favorites.getName().compareToIgnoreCase(favorites1.getName());
                    } else if (sortType == 1) {
                        return favorites1.getName().compareToIgnoreCase(favorites.getName());

                    } else if (sortType == 2) {
                        // Sort types 2 and 3 order by save time, 2 oldest first and 3 newest
                        // first; equal times compare as equal.
                        return Long.compare(favorites.getTimeSave(), favorites1.getTimeSave());
                    } else {
                        return Long.compare(favorites1.getTimeSave(), favorites.getTimeSave());
                    }
                }
            });
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void initViews(View v) {
        gridView = v.findViewById(R.id.grData);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        loadingView = v.findViewById(R.id.loading);
        emptyView = v.findViewById(R.id.tvNoData);

        bannerContainer = v.findViewById(R.id.bannerContainer);
        bannerContainer.setVisibility(View.GONE);
    }

    public void removeFavorite(Favorites favorites) {
        this.favorites.remove(favorites);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        favoritesManager = new TerraDatabaseHelper(getAttachedContext());
        if (getArguments() != null) {
            // A missing key reads as 0, which filterType treats as the second type, not the
            // default 1.
            filterType = getArguments().getInt("com.mellelix.co.commons.aa3");
        }
        displayConfig = PreferenceStore.getInstance(getAttachedContext());
        int numColumn = AppUtils.getGridColumns(displayConfig, getAttachedContext());
        ItemSize itemSize = AppUtils.getItemSize(numColumn, getAttachedContext());
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        adapter = new FavoritesAdapter(favorites, getAttachedContext(), Glide.with(this));
        adapter.setItemSize(itemSize);
        gridView.setNumColumns(numColumn);
        gridView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                favorites.clear();
                adapter.notifyDataSetChanged();
                reloadFavorites();

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Favorites f = favorites.get(i);
                // The stored type is inverted before passing it on, so 0 becomes 1 and any other
                // value becomes 0.
                int type = f.getType() == 0 ? 1 : 0;
                Intent intent = null;
                if (AppUtils.isTvDevice(getAttachedContext())) {
                    intent = new Intent(getAttachedContext(), DetailActivityLand.class);
                } else {
                    intent = new Intent(getAttachedContext(), DetailActivityMobile.class);
                }

                intent.putExtra("com.mellelix.co.commons.aa1", f.getTmdbId());
                intent.putExtra("com.mellelix.co.commons.aa3", type);
                // NEW_TASK is set because the attached context may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getAttachedContext().startActivity(intent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returns true without acting while the activity is gone or finishing; otherwise
                // the host activity must be a FavoriteActivity to show the delete prompt.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return true;
                }
                Favorites f = favorites.get(i);
                ((FavoriteActivity) getActivity()).showDeleteConfirm(f);
                return true;
            }
        });
        reloadFavorites();
    }


    public void reloadFavorites() {
        // The earlier load's poster requests are dropped with its items.
        if (disposables != null) disposables.dispose();
        favorites.clear();
        // filterType 1 maps to stored type 0, any other value to stored type 1.
        int type = filterType == 1 ? 0 : 1;

        favorites.addAll(favoritesManager.getFavoritesByType(type));
        // Reversing puts the last rows returned by the database first.
        Collections.reverse(favorites);
        if (favorites != null && favorites.size() > 0) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // A fresh container holds this load's poster requests; the previous one was disposed
            // above.
            disposables = new CompositeDisposable();
            for (int i = 0; i < favorites.size(); i++) {
                // Each reply writes to its own item, wherever sorting or removal has moved it.
                loadPosterUrl(favorites.get(i), i);

            }
        } else {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }
    }

    public void requestGridFocus() {
        if (gridView != null) {
            gridView.requestFocus();
        }
    }

    // Fetches the item's details to fill in its poster path
    private void loadPosterUrl(final Favorites favorites, final int position) {
        // The type is inverted again here, the same way as in the click handler: 0 asks for the
        // movie details and 1 for the tv details.
        int mediatype = favorites.getType() == 1 ? 0 : 1;

        disposables.add(ApiRequests.getTmdbDetails(getAttachedContext(), mediatype, favorites.getTmdbId())
                .retryWhen(new RetryPolicy(50, 10000)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) throws Exception {
                        JsonObject o = response.getAsJsonObject();
                        if (o.has("poster_path")) {
                            // A JSON null poster_path leaves the poster unchanged, but the grid is
                            // still refreshed.
                            if (!o.get("poster_path").isJsonNull()) {
                                String posterUrl = o.get("poster_path").getAsString();
                                favorites.setPosterUrl(posterUrl);
                            }

                        }
                        adapter.notifyDataSetChanged();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                }));
    }

    private CompositeDisposable disposables;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Empties the grid and shows the spinner; reloadFavorites later hides it again.
     */
    public void showLoading() {
        favorites.clear();
        emptyView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
    }
}
