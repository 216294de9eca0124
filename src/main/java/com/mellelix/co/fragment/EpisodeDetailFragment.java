package com.mellelix.co.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.model.Episode;
import com.moddroid.primevideo.R;

/**
 * Shows one episode's thumbnail, name, date and overview from the Episode parcel stored in the
 * fragment arguments.
 */
public class EpisodeDetailFragment extends BaseFragment {
    private Episode episode;
    private ImageView thumbImage;
    private TextView nameView, overviewView, dateView;

    /**
     * Arguments start empty; the caller must put the Episode under the same key initData reads, or
     * nothing is shown.
     */
    public static EpisodeDetailFragment newInstance() {
        Bundle bundle = new Bundle();
        EpisodeDetailFragment fragment = new EpisodeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(View v) {
        thumbImage = v.findViewById(R.id.imgThumb);
        nameView = v.findViewById(R.id.tvNameEpisode);
        overviewView = v.findViewById(R.id.tvDescription);
        dateView = v.findViewById(R.id.tvDate);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_episode_land;
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            episode = getArguments().getParcelable("com.mellelix.co.commons.ab6");
            if (episode != null) {
                // The thumbnail load is skipped for a null or empty URL, so the image view keeps
                // whatever it already holds.
                if (!TextUtils.isEmpty(episode.getThumbTV())) {
                    Glide.with(getAttachedContext())
                            .load(episode.getThumbTV())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(thumbImage);
                }
                nameView.setText(episode.getName());
                dateView.setText(episode.getDate());
                overviewView.setText(episode.getOverview());
            }
        }
    }
}
