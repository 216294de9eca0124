package com.mellelix.co.mobile;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.model.Category;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

/**
 * Shows one title's overview. Everything shown comes from the fragment arguments; newInstance only
 * supplies an empty Bundle, so callers must fill it before initData runs.
 */
public class OverviewFragment extends BaseFragment {

    private TextView infoView;
    private TextView overviewView;
    private TextView nameView;
    private TextView imdbView;
    private long movieId;
    private int mediaType = 0;
    private ArrayList<Category> categories;

    public static OverviewFragment newInstance() {

        Bundle args = new Bundle();

        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_overview;
    }

    @Override
    public void initViews(View view) {
        infoView = view.findViewById(R.id.tvInfo);
        nameView = view.findViewById(R.id.tvName);
        imdbView = view.findViewById(R.id.tvImdb);
        overviewView = view.findViewById(R.id.tvOverView);
    }

    @Override
    public void initData() {
        if (getArguments() == null) {
            return;
        }

        String title = getArguments().getString("com.mellelix.co.commons.aa2");
        String date = getArguments().getString("com.mellelix.co.commons.aa8");
        mediaType = getArguments().getInt("com.mellelix.co.commons.aa3");
        movieId = getArguments().getLong("com.mellelix.co.commons.aa1");
        categories = getArguments().getParcelableArrayList("com.mellelix.co.commons.aa9");

        // year part of the date, followed by the category names
        String year = "";
        // Keeps the text before the first "-", so "2019-05-01" gives "2019"; a date with no "-" is
        // used whole.
        if (!TextUtils.isEmpty(date)) {
            String[] split = date.split("-");
            year = split[0];
        }

        // Each category adds its own " • " prefix, giving "2019 • Drama • Comedy"; with no date
        // the text starts with " • ".
        String info = "";
        if (categories != null) {
            if (categories.size() > 0) {
                for (Category category : categories) {
                    info = info.concat(" • ").concat(category.getName());
                }
            }
        }

        info = year.concat(info);
        infoView.setText(info);

        // A missing rating reads as 0.0 and is shown as "0.0/10".
        double imdbNumber = getArguments().getDouble("com.mellelix.co.commons.ab1");
        String descriptionText = getArguments().getString("com.mellelix.co.commons.aa6");
        overviewView.setText(Html.fromHtml(descriptionText));
        nameView.setText(title);
        imdbView.setText(String.valueOf(imdbNumber).concat("/10"));
    }
}
