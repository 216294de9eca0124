package com.mellelix.co.download_manager.download.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mellelix.co.download_manager.download.DownloadManager;
import com.mellelix.co.download_manager.download.callback.PositionCallback;
import com.moddroid.primevideo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Lists downloads shown in the downloads UI, sorted by total size. Tapping a finished row opens
 * it, and the selection footer deletes the checked rows.
 */
public class DownloadListActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, DownloadItem.SelectListener,
        DialogInterface.OnCancelListener {

    final private static String TAG = "DownloadList";

    private DownloadAdapter adapter;
    /**
     * Default-order cursor used for lookups by id (isInList, pruneSelection). Those calls move its
     * position.
     */
    private Cursor cursor;
    /**
     * Size-ordered cursor behind the list. Adapter positions index into this cursor.
     */
    private Cursor sizeCursor;
    private ListView listView;
    private Button deleteButton;
    private Button deselectAllButton;
    private View emptyView;
    private ImageView menuButton;
    private ViewGroup selectionMenu;

    private ContentObserver contentObserver = new ContentChangeObserver();
    private DataSetObserver dataObserver = new DataChangeObserver();

    /**
     * These indexes come from cursor but are also applied to sizeCursor and to new query cursors.
     * That only works while every query returns the same column layout.
     */
    private int statusColumn;
    private int idColumn;
    private int localUriColumn;
    private int mediaTypeColumn;
    private int reasonColumn;

    private boolean wasDialogShown = false;

    private Set<Long> selectedIds = new HashSet<Long>();

    /**
     * queuedId and queuedDialog are set together in handleStatus and cleared together in onCancel.
     */
    private Long queuedId = null;
    private AlertDialog queuedDialog;
    private String downloadUri = "";
    private String fileName = "";

    private class ContentChangeObserver extends ContentObserver {

        public ContentChangeObserver() {
            // The Handler is created while the activity is constructed, so onChange runs on the
            // main thread and can touch views and selectedIds.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            onDataChanged();
        }

    }

    private class DataChangeObserver extends DataSetObserver {}

    /**
     * 1006 picks its message by where the file lives. 1009 off external storage falls through to
     * the generic failure text, as do all unlisted reasons.
     */
    private String getErrorMessage(Cursor cursor) {
        switch (cursor.getInt(reasonColumn)) {
            case 1006:
                if (isOnExternalStorage(cursor)) {
                    return getString(R.string.dialog_insufficient_space_on_external);
                } else {
                    return getString(R.string.dialog_insufficient_space_on_cache);
                }
            case 1007:
                return getString(R.string.dialog_media_not_found);
            case 1008:
                return getString(R.string.dialog_cannot_resume);
            case 1009:
                if (isOnExternalStorage(cursor)) {
                    return getString(R.string.dialog_file_already_exists);
                }
            default:
                return getFailedMessage();
        }
    }

    private String getFailedMessage() {
        return getString(R.string.dialog_failed_body);
    }

    private void showErrorDialog(long id, String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_not_available)
                .setMessage(message)
                .setNegativeButton(R.string.delete_download, createRemoveListener(id))
                .setPositiveButton(R.string.retry_download, createRetryListener(id))
                .show();
    }

    private void logEvent(String verb) {
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission(int code) {
        ActivityCompat.requestPermissions(this,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                code);
    }

    /**
     * Drops selected ids that no longer have a row. An empty cursor clears the whole selection.
     * Afterwards the cursor sits past its last row.
     */
    private void pruneSelection() {
        Set<Long> ids = new HashSet<Long>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ids.add(cursor.getLong(idColumn));
        }
        Iterator<Long> iterator = selectedIds.iterator();
        while (iterator.hasNext()) {
            if (!ids.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    private void clearSelection() {
        selectedIds.clear();
        updateSelectionMenu();
    }

    /**
     * The queries can come back null. Every other cursor use assumes onCreate got both.
     */
    private boolean areCursorsReady() {
        return (cursor != null) && (sizeCursor != null);
    }

    private void requeryCursors() {
        cursor.requery();
        sizeCursor.requery();
    }

    private void initViews() {
        setContentView(R.layout.activity_download_list);
        setTitle(getText(R.string.download_title));
        listView = findViewById(R.id.size_ordered_list);
        menuButton = findViewById(R.id.imgMenu);
        listView.setOnItemClickListener(this);
        emptyView = findViewById(R.id.empty);
        selectionMenu = findViewById(R.id.selection_menu);
        deleteButton = findViewById(R.id.selection_delete);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.deselect_all).setOnClickListener(this);
    }

    /**
     * The footer animates only when its visibility actually changes. The delete label is refreshed
     * on every change while the selection is non-empty.
     */
    private void updateSelectionMenu() {
        boolean shouldShow = !(selectedIds.isEmpty());
        boolean isShowing = selectionMenu.getVisibility() == View.VISIBLE;
        if (shouldShow) {
            updateDeleteButtonLabel();
            if (!isShowing) {
                selectionMenu.setVisibility(View.VISIBLE);
                selectionMenu.startAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.footer_appear));
            }
        } else if (!shouldShow && isShowing) {
            selectionMenu.setVisibility(View.GONE);
            selectionMenu.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.footer_disappear));
        }
    }

    /**
     * A null local URI or a scheme other than "file" counts as not external. Otherwise the path is
     * compared by prefix against the external storage root.
     */
    private boolean isOnExternalStorage(Cursor cursor) {
        String localFilename = cursor.getString(localUriColumn);
        if (localFilename == null) {
            return false;
        }
        Uri fileUri = Uri.parse(localFilename);
        if (!fileUri.getScheme().equals("file")) {
            return false;
        }
        String path = fileUri.getPath();
        String externalRoot = Environment.getExternalStorageDirectory().getPath();
        return path.startsWith(externalRoot);
    }

    /**
     * The label depends on status only when exactly one row is selected. With two or more, it
     * always reads "delete".
     */
    private void updateDeleteButtonLabel() {
        int count = selectedIds.size();
        int labelId = R.string.delete_download;
        if (count == 1) {
            Cursor cursor = downloadManager.query(new DownloadManager.Query()
                            .setFilterById(selectedIds.iterator().next()));
            try {
                cursor.moveToFirst();
                // 2 and 4 both give the cancel label and 1 gives remove. Any other status keeps
                // the delete label.
                switch (cursor.getInt(statusColumn)) {
                    case 2:
                        labelId = R.string.cancel_running_download;
                        break;

                    case 4:
                        labelId = R.string.cancel_running_download;
                        break;

                    case 1:
                        labelId = R.string.remove_download;
                        break;
                }
            } finally {
                cursor.close();
            }
        }
        deleteButton.setText(labelId);
    }

    @Override
    public void onSelectionChanged(long downloadId, boolean selected) {
        if (selected) {
            selectedIds.add(downloadId);
        } else {
            selectedIds.remove(downloadId);
        }
        updateSelectionMenu();
    }

    @Override
    public boolean isSelected(long downloadId) {
        return selectedIds.contains(downloadId);
    }

    // Moves the main cursor onto the row of the given download, if present
    private boolean isInList(long downloadId) {
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getLong(idColumn) == downloadId) {
                return true;
            }
        }
        // On false the cursor is past its last row, so callers must only read columns after a true
        // result.
        return false;
    }

    /**
     * Only reason value 3 counts as waiting for Wi-Fi.
     */
    private boolean isQueuedForWifi(Cursor cursor) {
        return cursor.getInt(reasonColumn) == 3;
    }

    private DialogInterface.OnClickListener createRemoveListener(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeDownload(downloadId);
            }
        };
    }

    private DialogInterface.OnClickListener createRetryListener(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadManager.restartDownload(downloadId);
            }
        };
    }

    private DialogInterface.OnClickListener createResumeListener(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadManager.resumeDownload(downloadId);
            }
        };
    }

    /**
     * Here "cancel" pauses the download and does not remove it.
     */
    private DialogInterface.OnClickListener createCancelListener(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadManager.pauseDownload(new long[]{downloadId});
            }
        };
    }

    /**
     * Completed rows (status 8 or 16) whose file lies under the external storage root only get
     * their row marked deleted. All other ids, including ids missing from the list, go through
     * remove.
     */
    private void removeDownload(long id) {
        if (isInList(id)) {
            int status = cursor.getInt(statusColumn);
            boolean isComplete = status == 8
                    || status == 16;
            String localUri = cursor.getString(localUriColumn);
            if (isComplete && localUri != null
                    && Uri.parse(localUri)
                    .getPath()
                    .startsWith(Environment.getExternalStorageDirectory().getPath())) {
                downloadManager.markRowDeleted(new long[]{id});
                return;
            }
        }
        downloadManager.remove(id);
    }

    /**
     * Cancelling pauses the download and keeps it in the list.
     */
    private void cancelDownload(long id) {
        downloadManager.pauseDownload(new long[]{id});
    }

    private void resumeDownload(long id) {
        downloadManager.resumeDownload(id);
    }

    /**
     * 1 and 2 pause the download. 4 shows the Wi-Fi dialog or resumes. 8 opens the file and 16
     * shows the error dialog. Any other status is ignored.
     */
    private void handleStatus(Cursor cursor) {
        long id = cursor.getInt(idColumn);
        int status = cursor.getInt(statusColumn);
        switch (status) {
            case 1:
            case 2:
                cancelDownload(id);
                break;

            case 4:
                if (isQueuedForWifi(cursor)) {
                    // Remembered so that onDataChanged can close the dialog once this download
                    // stops waiting for Wi-Fi. setOnCancelListener(this) clears it again.
                    queuedId = id;
                    queuedDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_queued_body)
                            .setMessage(R.string.dialog_queued_body)
                            .setPositiveButton(R.string.keep_queued_download, null)
                            .setNegativeButton(R.string.remove_download, createRemoveListener(id))
                            .setOnCancelListener(this)
                            .show();
                } else {
                    resumeDownload(id);
                }
                break;

            case 8:
                logEvent("Success");
                openDownload(cursor);
                break;

            case 16:
                logEvent("Error");
                showErrorDialog(id, getErrorMessage(cursor));
                break;
        }
    }

    /**
     * The URI and name are stored first because a grant under code 2 calls enqueueDownload later,
     * without arguments.
     */
    private void requestDownload(String downloadUri, String fileName) {
        this.downloadUri = downloadUri;
        this.fileName = fileName;
        if (hasStoragePermission()) {
            enqueueDownload();
        } else {
            requestStoragePermission(2);
        }
    }

    /**
     * The target folder is created before enqueueing. The mkdirs result is not checked, and the
     * download starts at the current time.
     */
    private void enqueueDownload() {
        /////////Create Download Folder
        String downloadPath = Environment.getExternalStorageDirectory() + "/TDownloader";
        File downloadFolder = new File(downloadPath);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }

        Uri uri = Uri.parse(downloadUri);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setDestinationPath(downloadPath, fileName);
        request.setDescription("");
        request.setStartTime(System.currentTimeMillis());
        downloadManager.enqueue(request);
    }

    DownloadManager downloadManager;

    /**
     * Opening the file for reading checks that it exists. A missing file shows the delete/retry
     * dialog. An IOException from close is ignored and the viewer still launches.
     */
    private void openDownload(Cursor cursor) {
        Uri localUri = Uri.parse(cursor.getString(localUriColumn));
        try {
            getContentResolver().openFileDescriptor(localUri, "r").close();
        } catch (FileNotFoundException exc) {
            Log.d(TAG, "Failed to open download " + cursor.getLong(idColumn), exc);
            showErrorDialog(cursor.getLong(idColumn), getString(R.string.dialog_file_missing_body));
            return;
        } catch (IOException exc) {

        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type is always video/mp4 and does not depend on the row's media type. The viewer gets
        // the file through the app's FileProvider, as file:// URIs may not leave the app.
        intent.setDataAndType(FileProvider.getUriForFile(this, "com.mellelix.co.fileprovider", new File(localUri.getPath())), "video/mp4");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {

            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e("localUr", "ActivityNotFoundException = " + activityNotFoundException.toString());
            Toast.makeText(this, R.string.download_no_application_title, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the five category subfolders. Folders that already exist are left alone.
     */
    private void createDownloadFolders() {
        String videosPath = Environment.getExternalStorageDirectory() + "/TDownloader/Videos";
        String compressedPath = Environment.getExternalStorageDirectory() + "/TDownloader/Compressed";
        String documentsPath = Environment.getExternalStorageDirectory() + "/TDownloader/Documents";
        String musicPath = Environment.getExternalStorageDirectory() + "/TDownloader/Music";
        String programsPath = Environment.getExternalStorageDirectory() + "/TDownloader/Programs";

        File videosFolder = new File(videosPath);
        File compressedFolder = new File(compressedPath);
        File documentsFolder = new File(documentsPath);
        File musicFolder = new File(musicPath);
        File programsFolder = new File(programsPath);

        if (!videosFolder.exists()) {
            videosFolder.mkdirs();
        }
        if (!compressedFolder.exists()) {
            compressedFolder.mkdirs();
        }
        if (!documentsFolder.exists()) {
            documentsFolder.mkdirs();
        }
        if (!musicFolder.exists()) {
            musicFolder.mkdirs();
        }
        if (!programsFolder.exists()) {
            programsFolder.mkdirs();
        }
    }

    /**
     * Views are set up before the queries because listView is used below. The permission request
     * runs asynchronously alongside.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        if (!hasStoragePermission()) {
            requestStoragePermission(1);
        }

        downloadManager = new DownloadManager(getContentResolver(), getPackageName());
        downloadManager.setAccessAllDownloads(true);

        DownloadManager.Query baseQuery = new DownloadManager.Query()
                .setOnlyIncludeVisibleInDownloadsUi(true);

        // cursor is queried before orderBy is applied, so it keeps the default order while
        // sizeCursor is sorted by total_size.
        cursor = downloadManager.query(baseQuery);
        sizeCursor = downloadManager.query(baseQuery
                .orderBy("total_size", 2));
        if (areCursorsReady()) {
            // Managed cursors follow the activity lifecycle, so onDestroy does not close them
            // itself.
            startManagingCursor(cursor);
            startManagingCursor(sizeCursor);
            statusColumn = cursor.getColumnIndexOrThrow("status");
            idColumn = cursor.getColumnIndexOrThrow("_id");
            // The result is unused. The call only fails fast if the column is missing.
            cursor.getColumnIndexOrThrow("time_run_n");
            localUriColumn = cursor.getColumnIndexOrThrow("local_uri");
            mediaTypeColumn = cursor.getColumnIndexOrThrow("media_type");
            reasonColumn = cursor.getColumnIndexOrThrow("reason");

            // Positions come from the size-ordered list, so they are resolved against sizeCursor,
            // not cursor.
            adapter = new DownloadAdapter(this, sizeCursor, this, new PositionCallback() {
                @Override
                public void onPositionSelected(int position) {
                    sizeCursor.moveToPosition(position);
                    handleStatus(sizeCursor);
                }

                @Override
                public void onIdSelected(long id) {

                }
            });

            listView.setAdapter(adapter);
        }

        // If either query returned null, the list is left without an adapter.
        listView.invalidateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only status 8 responds to a row click. Other statuses are handled through the adapter's
     * position callback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        sizeCursor.moveToPosition(position);
        int status = sizeCursor.getInt(statusColumn);
        if (status == 8) {
            openDownload(sizeCursor);
        }
    }

    /**
     * Pairs with the registration in onResume, so no change callbacks arrive while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (areCursorsReady()) {
            cursor.unregisterContentObserver(contentObserver);
            cursor.unregisterDataSetObserver(dataObserver);
        }
    }

    /**
     * Requeries, then prunes so the selection and its footer match the rows that still exist. The
     * queued dialog is cancelled once its download leaves the paused, waiting-for-Wi-Fi state.
     */
    void onDataChanged() {
        cursor.requery();
        pruneSelection();
        updateSelectionMenu();

        if (queuedId != null && isInList(queuedId)) {
            if (cursor.getInt(statusColumn) != 4
                    || !isQueuedForWifi(cursor)) {
                // cancel() fires onCancel, which resets queuedId and queuedDialog.
                queuedDialog.cancel();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        queuedId = null;
        queuedDialog = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deselect_all:
                clearSelection();
                break;

            case R.id.selection_delete:
                // removeDownload never changes selectedIds, and content callbacks arrive later
                // through the Handler, so the set is not changed during this loop.
                for (Long id : selectedIds) {
                    removeDownload(id);
                }
                clearSelection();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from onCreate and checks only the first result. Subfolders are made only if
        // the main folder was missing at grant time.
        if (requestCode == 1) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                String downloadPath = Environment.getExternalStorageDirectory() + "/TDownloader";
                File downloadFolder = new File(downloadPath);
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdirs();
                    createDownloadFolders();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                enqueueDownload();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (areCursorsReady()) {
            // Observers are registered before the requery, so changes made while paused are picked
            // up on return.
            cursor.registerContentObserver(contentObserver);
            cursor.registerDataSetObserver(dataObserver);
            requeryCursors();
        }
    }
}
