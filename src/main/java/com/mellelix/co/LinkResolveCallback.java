package com.mellelix.co;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellelix.co.callback.LinkCallback;
import com.mellelix.co.download.LinkExtractTask;
import com.mellelix.co.model.Link;
import com.moddroid.primevideo.R;

/**
 * Handles a resolved link according to type: 0 plays it, 1 opens the subtitle selector, 2
 * downloads a subtitle, 3 downloads the file, 4 downloads over HLS, 6 shows the save dialog and 7
 * downloads through Plex. Other codes do nothing.
 */
class LinkResolveCallback implements LinkCallback {
    final LinkActivity activity;
    final Link link;
    final int type;

    LinkResolveCallback(LinkActivity activity, Link link, int type) {
        this.activity = activity;
        this.link = link;
        this.type = type;
    }

    @Override
    public void onExtraInfo(String url, int size, String type, String quality) {

    }

    @Override
    public void onUrlResolved(String url, String extra) {
        // An empty URL is handled as a timeout: error toast, dialog dismissed.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            // These URLs need a further extraction step. The type dispatch then happens in
            // VideoExtractCallback.
            if (url.contains("get_video")) {
                activity.asyncTask = new LinkExtractTask();
                activity.asyncTask.setCallback(new VideoExtractCallback(this));
                activity.asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                link.setUrl(url);
                if (type == 0) {
                    activity.playLink(link);
                } else if (type == 1) {
                    activity.openSubtitleSelector(link);
                } else if (type == 2) {
                    activity.downloadSubtitle(link);
                } else if (type == 3) {
                    activity.downloadLink(link.getUrl());
                } else if (type == 4) {
                    activity.downloadHLSLink(link);
                } else if (type == 6) {
                    activity.showSaveFileDialog(link.getUrl());
                }else if (type == 7) {
                    activity.downloadLinkWithPlex(link);
                }
            }
            // The dialog is dismissed as soon as this returns, even while an extraction task is
            // still running.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } else {
            timeout(0);
        }
    }

    @Override
    public void timeout(int responseCode) {
        Toast.makeText(activity.getApplicationContext(), R.string.link_error, Toast.LENGTH_SHORT).show();
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
