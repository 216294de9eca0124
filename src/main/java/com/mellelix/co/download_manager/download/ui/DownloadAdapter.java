package com.mellelix.co.download_manager.download.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.mellelix.co.download_manager.download.callback.PositionCallback;
import com.moddroid.primevideo.R;

/**
 * The rows of DownloadListActivity, one DownloadItem per download: its selection box, title and
 * state, and a button (pause, resume, open or retry, as the state says) that hands the row's
 * position to the PositionCallback. Follows the cursor's rows as they change.
 */
public class DownloadAdapter extends CursorAdapter {

    private final DownloadItem.SelectListener selectListener;
    private final PositionCallback positionCallback;

    public DownloadAdapter(Context context, Cursor cursor, DownloadItem.SelectListener selectListener,
                           PositionCallback positionCallback) {
        // With autoRequery true the adapter re-runs the cursor's query whenever its content
        // changes, so progress and state stay current without a manual refresh.
        super(context, cursor, true);
        this.selectListener = selectListener;
        this.positionCallback = positionCallback;
    }

    /** The row's state, with its progress while it is not finished. */
    public static String describe(Context context, Cursor cursor) {
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        // Status is a single bit flag, and its trailing-zero count is the array index: 1→0, 2→1,
        // 4→2, 8→3, 16→4. download_states must list its entries in that bit order.
        String state = context.getResources().getStringArray(R.array.download_states)[Integer.numberOfTrailingZeros(status)];
        // 8 is the finished state, which shows no byte count.
        if (status == 8) {
            return state;
        }
        long total = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
        return state + " " + Formatter.formatShortFileSize(context, cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far")))
                + (total < 0 ? "" : " / " + Formatter.formatShortFileSize(context, total));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
        // The listener is attached once per inflated view and reads the position from the tag at
        // click time, because the view is reused for other rows.
        view.findViewById(R.id.download_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionCallback.onPositionSelected((Integer) v.getTag());
            }
        });
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // The root of item_download must be a DownloadItem, or this cast throws.
        DownloadItem item = (DownloadItem) view;
        item.setDownloadId(id);
        item.setSelectListener(selectListener);
        ((CheckBox) view.findViewById(R.id.download_checkbox)).setChecked(selectListener.isSelected(id));
        ((TextView) view.findViewById(R.id.download_title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((TextView) view.findViewById(R.id.download_state)).setText(describe(context, cursor));
        Button action = view.findViewById(R.id.download_action);
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        // download_actions is indexed by the same bit position as download_states.
        action.setText(context.getResources().getStringArray(R.array.download_actions)[Integer.numberOfTrailingZeros(status)]);
        // Retagged on every bind so a reused view reports the row it shows now.
        action.setTag(cursor.getPosition());
    }
}
