package com.mellelix.co;

import android.text.TextUtils;
import android.widget.Toast;

import com.mellelix.co.listener.UnzipListener;

/**
 * Finishes the subtitle flow that SubtitleDownloadCallback began, using its activity, dialog flag
 * and target.
 */
class SubtitleUnzipCallback implements UnzipListener {
    final SubtitleDownloadCallback downloadCallback;

    SubtitleUnzipCallback(SubtitleDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void onUnzipError() {
        if (downloadCallback.activity.progressDialog != null && downloadCallback.showProgress) {
            downloadCallback.activity.progressDialog.dismiss();
        }
    }
    /**
     * Nhận đường dẫn tệp phụ đề đã giải nén,
     * rồi cast hoặc phát video kèm phụ đề.
     * @param subtitlePath Vị trí của tệp phụ đề
     */
    @Override
    public void onUnzipComplete(String subtitlePath) {
        // Dismisses only the dialog this flow showed, and checks for null because no dialog exists
        // when showProgress is false.
        if (downloadCallback.activity.progressDialog != null && downloadCallback.showProgress) {
            downloadCallback.activity.progressDialog.dismiss();
        }
        // An empty path counts as a failed unzip. On success the path is stored before casting or
        // playback so they can pick it up.
        if (!TextUtils.isEmpty(subtitlePath)) {
            downloadCallback.activity.subtitleFilePath = subtitlePath;
            // Any target other than "cast" means normal playback of the activity's current video
            // URL.
            if (downloadCallback.target.equals("cast")) {
                downloadCallback.activity.startCasting();
            } else {
                downloadCallback.activity.playVideo(downloadCallback.activity.videoUrl, null);
            }
        } else {
            Toast.makeText(downloadCallback.activity.getApplicationContext(), "Unzip sub error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUnzipStart() {

    }
}
