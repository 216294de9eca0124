package com.mellelix.co.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.mellelix.co.AppTestBase;
import com.mellelix.co.callback.DownloadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.DownloadsHandler;

/** FileDownloadTask2 saves a file to the download folder with its progress. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTask2Test extends AppTestBase {
    /** Downloads url under the name, returning the saved file and filling progress. */
    private File download(String url, String name, final List<Integer> progress) throws Exception {
        // One-slot arrays, because the anonymous callback can only capture effectively final
        // locals but must hand back the saved file and the done flag.
        final File[] saved = new File[1];
        final boolean[] finished = new boolean[1];
        new FileDownloadTask2(new DownloadCallback() {
            @Override
            public void onDownloadStart() {
                // Records 0 first, so the list always starts at 0 even when no percent follows.
                progress.add(0);
            }

            @Override
            public void onDownloadProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onDownloadComplete(File file) {
                saved[0] = file;
                finished[0] = true;
            }

            @Override
            public void onDownloadFailed() {
                finished[0] = true;
            }
        }, RuntimeEnvironment.getApplication()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, name);
        // Waits at most 1000 rounds of 20 ms, about 20 seconds. The sleep gives the pool thread
        // time, and idling the main looper runs the callbacks posted to it. On timeout or failure
        // the method returns null.
        for (int i = 0; i < 1000 && !finished[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return saved[0];
    }

    @Test
    public void savesFileUnderItsGivenNameWithRisingProgress() throws Exception {
        // past 21 MB, where percent * length overflowed an int
        List<Integer> progress = new ArrayList<>();
        // 100 × 22,000,000 = 2,200,000,000, which is above the int maximum of 2,147,483,647.
        File file = download("https://" + DownloadsHandler.HOST + "/player/latest?size=22000000", "oneplayer", progress);
        // The given name gets .apk added, and the file lands in Download under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/oneplayer.apk"), file);
        assertEquals(22000000, file.length());
        assertEquals(Integer.valueOf(0), progress.get(0));
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) >= progress.get(i - 1));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

        // a host that does not tell the length: the file is saved, no percent is made up
        progress.clear();
        file = download("https://" + DownloadsHandler.HOST + "/player/latest?size=5000&chunked=1", "other", progress);
        assertEquals("other.apk", file.getName());
        assertEquals(5000, file.length());
        // Only the 0 from onDownloadStart is here: without a length, no percent is reported.
        assertEquals(1, progress.size());
    }
}
