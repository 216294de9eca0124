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
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Movie;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

/**
 * Grid cells of titles: poster, title, and the favourite and watched marks.
 */
public class MovieGridAdapter extends BaseAdapter {
    private final ArrayList<Movie> movies;
    private final LayoutInflater inflater;
    private final RequestManager glide;
    private ItemSize itemSize;

    public MovieGridAdapter(ArrayList<Movie> movies, Context context, RequestManager glide) {
        this.movies = movies;
        this.inflater = LayoutInflater.from(context);
        this.glide = glide;
    }

    public void setItemSize(ItemSize itemSize) {
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public Object getItem(int position) {
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep the previous title's state, so the poster, title and both marks are
        // reset on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_movie_grid, parent, false);
        }
        Movie movie = movies.get(position);
        ImageView poster = convertView.findViewById(R.id.imgPoster);
        if (itemSize != null) {
            poster.getLayoutParams().width = itemSize.getWidth();
            poster.getLayoutParams().height = itemSize.getHeight();
        }
        // getThumb is loaded as a complete URL, with no image base in front. An empty thumb clears
        // the image so a reused cell shows no stale poster.
        if (!TextUtils.isEmpty(movie.getThumb())) {
            glide.load(movie.getThumb()).into(poster);
        } else {
            poster.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(movie.getTitle());
        // GONE rather than INVISIBLE, so an absent mark takes no room in the cell.
        convertView.findViewById(R.id.tvFavorite).setVisibility(movie.isFavorite() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.tvWatched).setVisibility(movie.isHistory() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
