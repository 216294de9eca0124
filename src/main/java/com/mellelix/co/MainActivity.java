package com.mellelix.co;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.download_manager.download.ui.DownloadActivity;
import com.mellelix.co.download_manager.download.ui.DownloadListActivity;
import com.mellelix.co.fragment.HomeFragment;
import com.mellelix.co.model.Category;
import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.util.PreferenceStore;
import com.mellelix.co.util.ResponseParser;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Home screen opened by SplashActivity: hosts HomeFragment with controls for movies or TV shows,
 * the category (HomeFragment's list sentinels and TMDB's genres), the year filter, and buttons
 * opening the other screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private HomeFragment homeFragment;
    private PreferenceStore preferences;
    private Button btnMode, btnCategory, btnYear;
    private final ArrayList<Category> categories = new ArrayList<>();
    private Disposable genreDisposable;

    // 0 = movies, otherwise TV shows, as in HomeFragment
    private int mode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        btnMode = findViewById(R.id.btnMode);
        btnCategory = findViewById(R.id.btnCategory);
        btnYear = findViewById(R.id.btnYear);
        btnMode.setOnClickListener(this);
        btnCategory.setOnClickListener(this);
        btnYear.setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.btnFavorite).setOnClickListener(this);
        findViewById(R.id.btnSetting).setOnClickListener(this);
        findViewById(R.id.btnDownload).setOnClickListener(this);
        findViewById(R.id.btnDownloadList).setOnClickListener(this);
    }

    @Override
    public void initData() {
        preferences = PreferenceStore.getInstance(this);
        // HomeFragment starts in the same mode: a stored default tab of 0 shows TV shows.
        mode = preferences.getInt(AppConfig.defaultTabNewOne, 0) == 0 ? 1 : 0;
        homeFragment = HomeFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, homeFragment).commit();
        btnYear.setText(AppUtils.getYearList()[0]);
        showMode();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnMode) {
            mode = mode == 0 ? 1 : 0;
            homeFragment.setMode(mode);
            showMode();
        } else if (id == R.id.btnCategory) {
            String[] names = new String[categories.size()];
            for (int i = 0; i < names.length; i++) names[i] = categories.get(i).getName();
            new AlertDialog.Builder(this, R.style.Dialog_Dark).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectCategory(categories.get(which));
                }
            }).show();
        } else if (id == R.id.btnYear) {
            final String[] years = AppUtils.getYearList();
            new AlertDialog.Builder(this, R.style.Dialog_Dark).setItems(years, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    btnYear.setText(years[which]);
                    homeFragment.setFilter(years[which]);
                    homeFragment.resetPaging();
                    homeFragment.loadMovies();
                }
            }).show();
        } else if (id == R.id.btnSearch) {
            open(SearchActivity.class);
        } else if (id == R.id.btnFavorite) {
            open(FavoriteActivity.class);
        } else if (id == R.id.btnSetting) {
            open(SettingActivity.class);
        } else if (id == R.id.btnDownload) {
            open(DownloadActivity.class);
        } else if (id == R.id.btnDownloadList) {
            open(DownloadListActivity.class);
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    /**
     * The choice is kept under the category keys of the current mode, which HomeFragment reads
     * back when it starts or switches mode.
     */
    private void selectCategory(Category category) {
        preferences.putInt(mode == 0 ? AppConfig.movieCategoryId : AppConfig.tvCategoryId, category.getId());
        preferences.putString(mode == 0 ? AppConfig.movieCategoryName : AppConfig.tvCategoryName, category.getName());
        btnCategory.setText(category.getName());
        homeFragment.setCategory(category);
        homeFragment.resetPaging();
        homeFragment.loadMovies();
    }

    /**
     * Shows the mode and its stored category, and lists that mode's categories: the sentinels
     * HomeFragment routes, then TMDB's genres once they arrive.
     */
    private void showMode() {
        btnMode.setText(mode == 0 ? R.string.mode_movies : R.string.mode_tv);
        btnCategory.setText(preferences.getString(mode == 0 ? AppConfig.movieCategoryName : AppConfig.tvCategoryName, "Discover"));
        categories.clear();
        categories.add(new Category(AppConfig.categoryDiscover, "Discover"));
        categories.add(new Category(AppConfig.categoryDefault, "Default"));
        categories.add(new Category(AppConfig.categoryPopular, "Popular"));
        categories.add(new Category(AppConfig.categoryTopRated, "Top rated"));
        categories.add(new Category(AppConfig.categoryNowPlaying, mode == 0 ? "Now playing" : "Airing today"));
        if (genreDisposable != null) {
            genreDisposable.dispose();
        }
        genreDisposable = ApiRequests.getTmdbGenres(this, AppUtils.getMediaTypeName(mode))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement response) throws Exception {
                        ArrayList<Category> genres = ResponseParser.parseGenres(response);
                        if (genres != null) {
                            categories.addAll(genres);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (genreDisposable != null) {
            genreDisposable.dispose();
        }
    }
}
