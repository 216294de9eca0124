package com.mellelix.co.land;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellelix.co.api.ApiRequests;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.model.Category;
import com.mellelix.co.util.AppUtils;
import com.moddroid.primevideo.R;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Landscape overview with a thumbnail and a trailer button. Fields are filled from the arguments
 * in initData, and loadTrailer depends on them.
 */
public class OverviewLandFragment extends BaseFragment {

    private TextView infoView;
    private TextView overviewView;
    private TextView nameView;
    private TextView imdbView;
    private long movieId;
    private int mediaType = 0;
    private ArrayList<Category> categories;
    private ImageView thumbView;
    private Button trailerButton;
    private Disposable disposable;
    private String trailerKey, showName;

    public static OverviewLandFragment newInstance() {

        Bundle args = new Bundle();

        OverviewLandFragment fragment = new OverviewLandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        infoView = view.findViewById(R.id.tvInfo);
        nameView = view.findViewById(R.id.tvName);
        imdbView = view.findViewById(R.id.tvImdb);
        overviewView = view.findViewById(R.id.tvOverView);
        thumbView = view.findViewById(R.id.imgThumb);
        trailerButton = view.findViewById(R.id.btnPlaytrailer);

        // Each click disposes the previous request before starting a new one, so onDestroyView
        // disposes the only one left.
        trailerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTrailer();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_overview_land;
    }

    @Override
    public void initData() {
        if (getArguments() == null) {
            return;
        }

        showName = getArguments().getString("com.mellelix.co.commons.aa2");
        String date = getArguments().getString("com.mellelix.co.commons.aa8");
        String posterUrl = getArguments().getString("com.mellelix.co.commons.aa4");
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

        // Each category adds its own " • " prefix, giving "2019 • Drama"; with no date the text
        // starts with " • ".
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

        // The thumbnail is loaded only when posterUrl is non-empty; otherwise the image view keeps
        // its layout default.
        if (!TextUtils.isEmpty(posterUrl)) {
            Glide.with(getAttachedContext()).load(posterUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbView);
        }

        // A missing rating reads as 0.0 and is shown as "0.0/10".
        double imdbNumber = getArguments().getDouble("com.mellelix.co.commons.ab1");
        String descriptionText = getArguments().getString("com.mellelix.co.commons.aa6");
        overviewView.setText(Html.fromHtml(descriptionText));
        nameView.setText(showName);
        imdbView.setText(String.valueOf(imdbNumber).concat("/10"));
    }

    /**
     * Null until initViews has run, so a call made before the view exists does nothing.
     */
    public void focusTrailerButton() {
        if (trailerButton != null) {
            trailerButton.requestFocus();
        }
    }

    private void loadTrailer() {
        // The type name comes from mediaType, so the lookup uses the same type as the grid
        // request.
        String selectedType = AppUtils.getMediaTypeName(mediaType);
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = ApiRequests.getTmdbAlternate(getAttachedContext(), selectedType, movieId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement apiResponse) throws Exception {
                        // Only the first entry of "results" is used. An empty array makes get(0)
                        // throw inside this callback, and the error handler shows the toast.
                        if (apiResponse.getAsJsonObject().has("results")) {
                            // the first result's key opens on YouTube
                            JsonObject videoObject =
                                    apiResponse.getAsJsonObject().get("results").getAsJsonArray().get(0).getAsJsonObject();
                            if (videoObject != null) {
                                trailerKey = videoObject.get("key").getAsString();
                                String url = "https://www.youtube.com/watch?v=" + trailerKey;
                                Intent in = new Intent();
                                in.setAction(Intent.ACTION_VIEW);
                                in.setData(Uri.parse(url));
                                startActivity(in);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Toast.makeText(getAttachedContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops the callback from starting an activity after the view is gone.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
