package com.mellelix.co;

import android.widget.Toast;

import com.mellelix.co.callback.LinkCallback;
import com.moddroid.primevideo.R;

/**
 * Second step for "get_video" links. It uses the same type codes as LinkResolveCallback, and the
 * type comes from that callback.
 */
class VideoExtractCallback implements LinkCallback {
    final LinkResolveCallback resolveCallback;

    VideoExtractCallback(LinkResolveCallback resolveCallback) {
        this.resolveCallback = resolveCallback;
    }

    @Override
    public void onExtraInfo(String url, int size, String type, String quality) {

    }

    @Override
    public void onUrlResolved(String url, String extra) {
        // The URL is stored as given, with no empty check and no scheme fix.
        resolveCallback.link.setUrl(url);
        if (resolveCallback.type == 0) {
            resolveCallback.activity.playLink(resolveCallback.link);
        } else if (resolveCallback.type == 1) {
            resolveCallback.activity.openSubtitleSelector(resolveCallback.link);
        } else if (resolveCallback.type == 2) {
            resolveCallback.activity.downloadSubtitle(resolveCallback.link);
        } else if (resolveCallback.type == 3) {
            resolveCallback.activity.downloadLink(resolveCallback.link.getUrl());
        } else if (resolveCallback.type == 4) {
            resolveCallback.activity.downloadHLSLink(resolveCallback.link);
        } else if (resolveCallback.type == 6) {
            resolveCallback.activity.showSaveFileDialog(resolveCallback.link.getUrl());
        }else if (resolveCallback.type == 7) {
            resolveCallback.activity.downloadLinkWithPlex(resolveCallback.link);
        }
    }

    /**
     * Only shows a toast; the progress dialog was already dismissed by LinkResolveCallback.
     */
    @Override
    public void timeout(int responseCode) {
        Toast.makeText(resolveCallback.activity.getApplicationContext(), R.string.link_error, Toast.LENGTH_SHORT).show();
    }
}
