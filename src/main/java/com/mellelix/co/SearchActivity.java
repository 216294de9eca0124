package com.mellelix.co;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.PinkiePie;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.mellelix.co.adapter.SuggestAdapter;
import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.fragment.SearchFragment;
import com.mellelix.co.model.Movie;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.util.AppUtils;
import com.mellelix.co.widget.EditTextSearch;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.moddroid.primevideo.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    public static Fragment movieFragment;
    public static Fragment tvFragment;

    public static String[] tabTitles = new String[]{"Movies", "TV Shows"};

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView backButton;
    private ListView suggestList;
    private ImageView searchIcon;
    private EditTextSearch searchInput;
    private SuggestAdapter movieAdapter;
    private String searchQuery = "";
    private ArrayList<Movie> movieList;
    private Disposable searchDisposable;
    private LinearLayout bannerContainer;

    private DTBAdRequest amazonAdRequest;

    private IronSourceBannerLayout ironSourceBanner;


    private boolean keyboardVisible = false;

    /**
     * Tìm kiếm phim và tv show dựa vào từ khóa cho trước.
     * 
     * Tham số:
     * query - Từ khóa tìm kiếm
     */
    private void searchMovies(String query) {
        // Only the latest query's results should reach the list, so any request still in flight is
        // disposed before a new one starts.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // Results are delivered on the thread given to the first chained call, and the list only
        // changes there because the adapter is notified right after.
        searchDisposable = ApiRequests.searchTmdbAll(getApplicationContext(), query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement apiResponse) throws Exception {
                        // A null response or a list not yet created in initData leaves the
                        // suggestions as they are.
                        if (apiResponse == null) {
                            return;
                        }
                        if (movieList == null) {
                            return;
                        }
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<Movie>>() {
                        }.getType();
                        // Only the "results" array of the response is parsed into Movie items.
                        // Items are appended, so the caller must clear the list first or results
                        // from earlier queries pile up.
                        ArrayList<Movie> list = gson.fromJson(apiResponse.getAsJsonObject().get("results"), listType);
                        movieList.addAll(list);
                        movieAdapter.notifyDataSetChanged();
                    }


                }, new Consumer<Throwable>() {
                    // Errors are dropped on purpose: a failed suggestion request leaves the list,
                    // cleared and notified when the text changed, empty and shows no message.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    private void setupListeners() {


        // Back from the keyboard works in layers: first hide the keyboard, then hide the
        // suggestion list, and only then close the screen.
        searchInput.setImeBackListener(new EditTextSearch.ImeBackListener() {
            @Override
            public void onImeBack() {
                if (keyboardVisible) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    keyboardVisible = false;
                } else {
                    if (suggestList != null) {
                        if (suggestList.getVisibility() == View.VISIBLE) {
                            suggestList.setVisibility(View.GONE);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });


        /**
         * Khi người dùng nhập từ khóa để tìm kiếm
         * thì cũng hiển thị kết quả tìm kiếm phù hợp.
         */
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted. Deleting text gives 0, so it
                // only hides the search icon and sends no request.
                if (count > 0) {
                    keyboardVisible = true;
                    searchIcon.setVisibility(View.VISIBLE);
                    suggestList.setVisibility(View.VISIBLE);
                    // The list is cleared before the request because searchMovies appends to it.
                    movieList.clear();
                    movieAdapter.notifyDataSetChanged();
                    searchMovies(s.toString());
                } else {
                    searchIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /**
         * Anh em có thể tìm đọc coi ý nghĩa của EditorInfo.IME_ACTION_SEARCH
         * trong bộ code Android
         */
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here. Returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchQuery = searchInput.getText().toString();
                    if (suggestList.getVisibility() == View.VISIBLE) {
                        suggestList.setVisibility(View.GONE);
                    }
                    performSearch();

                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Returns true when any tab view in the TabLayout has focus. This assumes the tab views sit in
     * the layout's first child.
     */
    private boolean isTabFocused() {
        boolean tabFocus = false;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The strip that holds the tabs is the TabLayout's first child, so the same group is
            // read on every pass.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            View tabChild = vg.getChildAt(i);
            if (tabChild.isFocused()) {
                tabFocus = true;
                break;
            }
        }
        return tabFocus;
    }


    /**
     * Tải banner amazon ad
     */
    private void loadAmazonBanner() {
        // Banner size follows the device type: 728x90 on TV, 320x50 otherwise.
        amazonAdRequest = new DTBAdRequest();
        if (AppUtils.isTvDevice(getApplicationContext())) {
            amazonAdRequest.setSizes(new DTBAdSize(728, 90, "AMAZON_BANNER_SLOT_ID_TV"));
        } else {
            amazonAdRequest.setSizes(new DTBAdSize(320, 50, "AMAZON_BANNER_SLOT_ID_MOBILE"));
        }
        new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // If the Amazon banner fails, the container is emptied and the IronSource banner
                // is tried instead.
                hideBannerContainer();
                loadIronSourceBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                dtbAdResponse.getRenderingBundle();

                final DTBAdView view = new DTBAdView(SearchActivity.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {

                    }

                    @Override
                    public void onAdFailed(View view) {
                        hideBannerContainer();
                        loadIronSourceBanner();
                    }

                    @Override
                    public void onAdClicked(View view) {

                    }

                    @Override
                    public void onAdOpen(View view) {

                    }

                    @Override
                    public void onAdClosed(View view) {

                    }

                    @Override
                    public void onAdLeftApplication(View view) {

                    }

                    @Override
                    public void onImpressionFired(View view) {

                    }
                });
                PinkiePie.DianePie();

                // The container may be missing in the layout, so the view is only added when it
                // exists. Old views are removed first so only one banner shows.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(view);
                }


            }
        };
        PinkiePie.DianePie();

    }

    /**
     * The IronSource banner is never shown on TV devices.
     */
    private void loadIronSourceBanner() {
        if (!AppUtils.isTvDevice(getApplicationContext())) {
            ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            if (bannerContainer != null && ironSourceBanner != null) {
                bannerContainer.removeAllViews();
                // Index 0 places the banner before any other child of the container.
                bannerContainer.addView(ironSourceBanner, 0, layoutParams);
            }
            if (ironSourceBanner != null) {
                ironSourceBanner.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {

                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        // The load-failure callback may come off the main thread, so view changes
                        // are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerContainer.removeAllViews();
                            }
                        });
                    }

                    @Override
                    public void onBannerAdClicked() {

                    }

                    @Override
                    public void onBannerAdScreenPresented() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {

                    }

                    @Override
                    public void onBannerAdLeftApplication() {

                    }
                });
                PinkiePie.DianePie();
            }
        }
    }

    /**
     * An empty query shows a toast and changes nothing. A non-empty one goes to both tab
     * fragments, so switching tabs shows results for the same text.
     */
    private void performSearch() {
        searchQuery = searchInput.getText().toString();
        if (suggestList.getVisibility() == View.VISIBLE) {
            suggestList.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(searchQuery)) {

            // A fragment is null until the pager has created it, and such a fragment is skipped.
            if (movieFragment != null) {
                ((SearchFragment) movieFragment).setQuery(searchQuery);
            }
            if (tvFragment != null) {
                ((SearchFragment) tvFragment).setQuery(searchQuery);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please input search movie name!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * D-pad handling for TV: left from the input moves focus to back, and left on back is
     * swallowed so focus stays there. Down from the input or back goes to the tabs, and down from
     * a tab goes to the suggestions only when they are visible.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (searchInput.isFocused()) {
                    backButton.requestFocus();
                    return true;
                } else if (backButton.isFocused()) {
                    return true;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (searchInput.isFocused()) {
                    tabLayout.requestFocus();
                    return true;
                } else if (backButton.isFocused()) {
                    tabLayout.requestFocus();
                    return true;
                } else if (isTabFocused()) {
                    if (suggestList != null && suggestList.getVisibility() == View.VISIBLE) {
                        suggestList.requestFocus();
                        return true;
                    }
                }

            }
        }
        return super.dispatchKeyEvent(event);

    }

    private void hideBannerContainer() {
        if (bannerContainer != null) {
            // The cast assumes the container's parent is a RelativeLayout. Any other parent throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Hiển thị bàn phím điện thoại
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open, which is needed because the screen starts with text
        // entry.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchInput.requestFocus();
        keyboardVisible = true;
    }

    /**
     * Khởi tạo Fragment.
     * 1 tab tương đương một section
     * vì vậy cần khởi tạo và gán fragment cho
     * phù hợp
     */
    private void setupViewPager() {
        // The pager adapter creates (or, after recreation, finds) one SearchFragment per tab and
        // stores it in the static fields that performSearch uses.
        SearchPagerAdapter searchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(searchPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initViews() {

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        backButton = findViewById(R.id.imgBack);
        searchInput = findViewById(R.id.edtSearch);
        searchIcon = findViewById(R.id.imgSearch);
        suggestList = findViewById(R.id.lvSuggest);
        bannerContainer = findViewById(R.id.bannerContainer);

    }


    @Override
    public void initData() {

        // Order matters: the list and adapter must exist before setupListeners, because the text
        // watcher clears movieList on the first keystroke.
        setupViewPager();
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        movieList = new ArrayList<>();
        movieAdapter = new SuggestAdapter(movieList, getApplicationContext());
        suggestList.setAdapter(movieAdapter);
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                hideKeyboard();
                Movie movie = movieList.get(position);
                Intent intent = null;
                // Which detail screen opens depends on the device type.
                if (AppUtils.isTvDevice(getApplicationContext())) {
                    intent = new Intent(getApplicationContext(), DetailActivityLand.class);
                } else {
                    intent = new Intent(getApplicationContext(), DetailActivityMobile.class);
                }
                intent.putExtra("com.mellelix.co.commons.aa1", movie.getId());
                // Media type "tv" is sent as 1 and anything else as 0. A null media type throws
                // here.
                if (movie.getMedia_type().equals("tv")) {
                    intent.putExtra("com.mellelix.co.commons.aa3", 1);
                } else {
                    intent.putExtra("com.mellelix.co.commons.aa3", 0);
                }
                // NEW_TASK is required because the activity is started from the application
                // context, not from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });
        setupListeners();
        showKeyboard();
        loadAmazonBanner();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        keyboardVisible = false;
    }


    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (amazonAdRequest != null) {
            amazonAdRequest.stop();
        }
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
    }

    /**
     * The IronSource banner is destroyed at stop, not at destroy. The Amazon request is stopped in
     * both places, which does no harm when it is already stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        if (amazonAdRequest != null) {
            amazonAdRequest.stop();
        }
    }

    public static class SearchPagerAdapter extends FragmentPagerAdapter {


        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Position 0 is the movie tab with type 0, and any other position is the TV tab with type
         * 1. Each call replaces the static reference with the new fragment.
         */
        @Override
        public Fragment getItem(int i) {

            if (i == 0) {
                movieFragment = SearchFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                movieFragment.setArguments(bundle);
                return movieFragment;
            }
            tvFragment = SearchFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            tvFragment.setArguments(bundle);
            return tvFragment;
        }

        // Fragments restored after recreation come from here, not from getItem.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                movieFragment = fragment;
            } else {
                tvFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This count must match the length of tabTitles, which getPageTitle reads by index.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
