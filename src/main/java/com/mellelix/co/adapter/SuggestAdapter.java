package com.mellelix.co.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellelix.co.model.Movie;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

/**
 * Suggestion rows of the search screen: title, then year and media type.
 */
public class SuggestAdapter extends BaseAdapter {
    private final ArrayList<Movie> movies;
    private final LayoutInflater inflater;

    public SuggestAdapter(ArrayList<Movie> movies, Context context) {
        this.movies = movies;
        this.inflater = LayoutInflater.from(context);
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
        // Rows are recycled; title and info are set on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_suggest, parent, false);
        }
        Movie movie = movies.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(movie.getTitle());
        String info = movie.getYearSplit();
        if (movie.getMedia_type() != null) {
            // The separator appears only when both parts exist: "2019" and "movie" give "2019 ·
            // movie"; an empty year gives "movie".
            info = info.isEmpty() ? movie.getMedia_type() : info + " · " + movie.getMedia_type();
        }
        ((TextView) convertView.findViewById(R.id.tvInfo)).setText(info);
        return convertView;
    }
}
