package com.mellelix.co.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Movie;
import com.mellelix.co.util.AppUtils;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

/**
 * RecyclerView grid of titles (poster, title, favourite and watched marks); a tap opens the
 * title's detail screen. Reads the caller's list, so appending and notifying shows new items.
 */
public class MovieListAdapter extends RecyclerView.Adapter<MovieListAdapter.MovieHolder> {

    /**
     * The caller's list itself; additions show only after the caller calls one of the notify
     * methods.
     */
    private final ArrayList<Movie> movies;
    private final Context context;
    private final RequestManager glide;
    private ItemSize itemSize;

    public MovieListAdapter(ArrayList<Movie> movies, Context context, RequestManager glide) {
        this.movies = movies;
        this.context = context;
        this.glide = glide;
    }

    public void setItemSize(ItemSize itemSize) {
        this.itemSize = itemSize;
    }

    @NonNull
    @Override
    public MovieHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_movie_grid, parent, false);
        return new MovieHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MovieHolder holder, int position) {
        // Final so the click listener opens the title bound here. Each bind sets a new listener,
        // replacing the one a recycled holder carried.
        final Movie movie = movies.get(position);
        // Only after setItemSize; until then the poster keeps the size from item_movie_grid.
        if (itemSize != null) {
            holder.imgPoster.getLayoutParams().width = itemSize.getWidth();
            holder.imgPoster.getLayoutParams().height = itemSize.getHeight();
        }
        holder.tvTitle.setText(movie.getTitle());
        holder.tvFavorite.setVisibility(movie.isFavorite() ? View.VISIBLE : View.GONE);
        holder.tvWatched.setVisibility(movie.isHistory() ? View.VISIBLE : View.GONE);
        glide.load(movie.getThumb()).into(holder.imgPoster);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openMovieDetail(context, movie);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never binds a position and get is not
        // reached.
        return movies == null ? 0 : movies.size();
    }

    /**
     * Holds the four views so findViewById runs once per inflated cell rather than on every bind.
     */
    static class MovieHolder extends RecyclerView.ViewHolder {
        final ImageView imgPoster;
        final TextView tvTitle;
        final TextView tvFavorite;
        final TextView tvWatched;

        MovieHolder(View view) {
            super(view);
            imgPoster = view.findViewById(R.id.imgPoster);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvFavorite = view.findViewById(R.id.tvFavorite);
            tvWatched = view.findViewById(R.id.tvWatched);
        }
    }
}
