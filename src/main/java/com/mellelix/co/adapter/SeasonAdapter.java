package com.mellelix.co.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.mellelix.co.model.Season;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

/**
 * GridView cells of a show's seasons (poster and name). Reads the caller's list, so reversing it
 * and notifying redraws in the new order; a null list shows nothing.
 */
public class SeasonAdapter extends BaseAdapter {

    private final ArrayList<Season> seasons;
    private final Context context;
    private final RequestManager glide;

    public SeasonAdapter(ArrayList<Season> seasons, Context context, RequestManager glide) {
        this.seasons = seasons;
        this.context = context;
        this.glide = glide;
    }

    @Override
    public int getCount() {
        // A null list reports no cells, so the grid asks getView for no position.
        return seasons == null ? 0 : seasons.size();
    }

    @Override
    public Object getItem(int position) {
        return seasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled; name and thumb are both set on every call so a reused cell shows
        // only this season.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_season, parent, false);
        }
        Season season = seasons.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(season.getName());
        glide.load(season.getThumb()).into((ImageView) convertView.findViewById(R.id.imgThumb));
        return convertView;
    }
}
