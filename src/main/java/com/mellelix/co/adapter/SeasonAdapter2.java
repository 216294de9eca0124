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
import com.mellelix.co.callback.SeasonClickListener;
import com.mellelix.co.model.ItemSize;
import com.mellelix.co.model.Season;
import com.moddroid.primevideo.R;

import java.util.ArrayList;

/**
 * RecyclerView rows of a show's seasons (poster and name); a tap reports the row's position.
 * Reads the caller's list; a null list shows nothing.
 */
public class SeasonAdapter2 extends RecyclerView.Adapter<SeasonAdapter2.SeasonHolder> {

    /**
     * The caller's list itself; a reorder shows after the caller notifies.
     */
    private final ArrayList<Season> seasons;
    private final Context context;
    private final RequestManager glide;
    private ItemSize itemSize;
    private SeasonClickListener listener;

    public SeasonAdapter2(ArrayList<Season> seasons, Context context, RequestManager glide) {
        this.seasons = seasons;
        this.context = context;
        this.glide = glide;
    }

    public void setItemSize(ItemSize itemSize) {
        this.itemSize = itemSize;
    }

    public void setOnSeasonClickListener(SeasonClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SeasonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail_season, parent, false);
        return new SeasonHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SeasonHolder holder, int position) {
        Season season = seasons.get(position);
        // Only after setItemSize; until then the thumb keeps the size from item_detail_season.
        if (itemSize != null) {
            holder.imgThumb.getLayoutParams().width = itemSize.getWidth();
            holder.imgThumb.getLayoutParams().height = itemSize.getHeight();
        }
        holder.tvName.setText(season.getName());
        glide.load(season.getThumb()).into(holder.imgThumb);
        // The position is read when tapped, not captured at bind, so it stays right after rows
        // move without rebinding. RecyclerView reports NO_POSITION (-1) for a holder that is being
        // removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after binding still applies to bound rows;
                // with none, taps do nothing.
                if (listener != null) {
                    listener.onSeasonClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return seasons == null ? 0 : seasons.size();
    }

    /**
     * Caches both views so findViewById runs once per inflated row.
     */
    static class SeasonHolder extends RecyclerView.ViewHolder {
        final ImageView imgThumb;
        final TextView tvName;

        SeasonHolder(View view) {
            super(view);
            imgThumb = view.findViewById(R.id.imgThumb);
            tvName = view.findViewById(R.id.tvName);
        }
    }
}
