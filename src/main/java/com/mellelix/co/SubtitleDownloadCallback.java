package com.mellelix.co;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.mellelix.co.download.SubtitleUnzipTask;
import com.mellelix.co.listener.DownloadListener;
import com.moddroid.primevideo.R;

/**
 * Ties one subtitle download to the activity. The fields are read by SubtitleUnzipCallback to
 * decide what to play next.
 */
class SubtitleDownloadCallback implements DownloadListener {
    final SubtitleActivity activity;
    final boolean showProgress;
    final String target;

    /**
     * @param showProgress có hiển thị hộp thoại chờ hay không
     * @param target chế độ phát sau khi giải nén ("cast" hoặc phát thường)
     */
    SubtitleDownloadCallback(SubtitleActivity activity, boolean showProgress, String target) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.target = target;
    }
    /**
     * Thông báo lỗi khi tải phụ đề thất bại
     */
    @Override
    public void onDownloadError() {
        Toast.makeText(activity.getApplicationContext(), "Download sub error!", Toast.LENGTH_SHORT).show();
        if (activity.progressDialog != null && showProgress) {
            activity.progressDialog.dismiss();
        }
    }
    /**
     * Tải xong thì giải nén tệp phụ đề trong nền
     * vào thư mục Download.
     * @param file Vị trí của tệp phụ đề
     */
    @Override
    public void onDownloadSuccess(String file) {
        Toast.makeText(activity.getApplicationContext(), "Download sub success!", Toast.LENGTH_SHORT).show();
        // Unzipping runs on the thread pool so it can run alongside other AsyncTasks. The task is
        // kept on the activity.
        activity.unzipTask = new SubtitleUnzipTask(new SubtitleUnzipCallback(this), activity.getApplicationContext());
        activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, Environment.getExternalStorageDirectory() + "/Download");

    }

    /**
     * Cho người dùng một hộp thoại cho đến khi tập tin được giải nén
     * Hoàn thành
     */
    @Override
    public void onDownloadStart() {
        // The dialog is created only when requested. The unzip callback (or onDownloadError)
        // dismisses it under the same flag.
        if (showProgress) {
            activity.progressDialog = new ProgressDialog(activity, R.style.ProgressDialog);
            activity.progressDialog.setMessage("Please wait unzip subtitles file");
            activity.progressDialog.setIndeterminate(false);
            activity.progressDialog.setCanceledOnTouchOutside(true);
            activity.progressDialog.show();
        }
    }
}
