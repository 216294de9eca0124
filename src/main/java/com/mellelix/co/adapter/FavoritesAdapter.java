package com.mellelix.co.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.mellelix.co.model.Favorites;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.util.AppConfig;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

/**
 * Grid cells of the favourites screen: the TMDB poster, sized by setItemSize, and the name.
 */
public class FavoritesAdapter extends BaseAdapter {
    private final ArrayList<Favorites> favorites;
    private final LayoutInflater inflater;
    private final RequestManager glide;
    private ItemSize itemSize;

    public FavoritesAdapter(ArrayList<Favorites> favorites, Context context, RequestManager glide) {
        this.favorites = favorites;
        this.inflater = LayoutInflater.from(context);
        this.glide = glide;
    }

    public void setItemSize(ItemSize itemSize) {
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every view below is set on each call, not only when a cell is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_favorite, parent, false);
        }
        Favorites favorite = favorites.get(position);
        ImageView poster = convertView.findViewById(R.id.imgPoster);
        // With no ItemSize the layout's poster size stays; once set, each bound cell is resized,
        // including recycled ones.
        if (itemSize != null) {
            poster.getLayoutParams().width = itemSize.getWidth();
            poster.getLayoutParams().height = itemSize.getHeight();
        }
        // getPosterOrigin holds only a path, appended to the w342 TMDB image base. Clearing the
        // drawable when it is empty keeps a recycled cell from showing the previous favourite's
        // poster.
        if (!TextUtils.isEmpty(favorite.getPosterOrigin())) {
            glide.load(AppConfig.tmdbImageW342Url + favorite.getPosterOrigin()).into(poster);
        } else {
            poster.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(favorite.getName());
        return convertView;
    }
}
