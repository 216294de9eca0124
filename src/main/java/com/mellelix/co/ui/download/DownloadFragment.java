package com.mellelix.co.ui.download;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellelix.co.download_manager.download.DownloadManager;
import com.mellelix.co.download_manager.download.ui.DownloadAdapter;
import com.moddroid.primevideo.R;

/**
 * A page of DownloadActivity. Its "position" argument picks the rows: 0 the queue (pending,
 * running, paused or failed downloads), 1 the finished ones. The list follows the rows as they
 * change.
 */
public class DownloadFragment extends Fragment {

    private Cursor cursor;

    public static Fragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        final Context context = inflater.getContext();
        // With no arguments, or any position other than 1, the page shows the queue.
        boolean finished = getArguments() != null && getArguments().getInt("position") == 1;
        cursor = new DownloadManager(context.getContentResolver(), context.getPackageName())
                .query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true).setFilterByStatus(finished ? 8 : 1 | 2 | 4 | 16));
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.item_download_simple, cursor,
                new String[]{"title", "status"}, new int[]{R.id.download_title, R.id.download_state}, CursorAdapter.FLAG_AUTO_REQUERY);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning false leaves the title to the adapter's default text binding.
                if (view.getId() != R.id.download_state) {
                    return false;
                }
                ((TextView) view).setText(DownloadAdapter.describe(context, cursor));
                return true;
            }
        });
        ListView list = view.findViewById(R.id.download_list);
        list.setEmptyView(view.findViewById(R.id.download_empty));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView opens a new cursor, so it is closed together with the view to avoid
        // leaking it.
        if (cursor != null) {
            cursor.close();
        }
    }
}
