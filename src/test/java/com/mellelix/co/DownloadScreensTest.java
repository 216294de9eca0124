package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mellelix.co.download_manager.download.DownloadManager;
import com.mellelix.co.download_manager.download.ui.DownloadActivity;
import com.mellelix.co.download_manager.download.ui.DownloadListActivity;
import com.moddroid.primevideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import replacement.DownloadsHandler;

/** Links download into the manager; its screens list, pause, resume, retry and delete them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest extends AppTestBase {
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The download folder under this test's external storage.
        folder = new File(Environment.getExternalStorageDirectory(), "TDownloader");
    }

    /** FileProvider keeps the roots it read first, but each test has its own external storage. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Read by its name through reflection, so this breaks if the field is renamed. It runs
        // both before and after each test, so content URIs resolve against the current storage
        // directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Hides AppTestBase.waitFor within this class: 500 rounds of 20 ms, about 10 s, leave the
     * downloads time to finish.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Each row's title and state text, as the list shows them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A new row view is built for each item instead of reading on-screen children, so rows
            // that are not laid out still count.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.download_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.download_state)).getText());
        }
        return rows;
    }

    private static boolean shows(ListView list, String row) {
        // Prefix match, so anything shown after the state does not matter.
        return rows(list).stream().anyMatch(r -> r.startsWith(row));
    }

    private static ListView tab(DownloadActivity activity, int position) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPager);
        // Page 0 is the queue tab and page 1 the finished tab.
        androidx.fragment.app.Fragment page = (androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView().findViewById(R.id.download_list);
    }

    @Test
    public void linkDownloadMovesFromTheQueueTabToTheFinishTab() throws Exception {
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView queue = tab(downloads, 0);
        ListView finish = tab(downloads, 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class);
        intent.putExtra("com.mellelix.co.commons.aa2", "The Quiet Harbour");
        intent.putExtra("com.mellelix.co.commons.aa7", "tt0000101");
        LinkActivity links = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        links.downloadLink("https://" + DownloadsHandler.HOST + "/v/harbour.mp4?size=40000&rate=8000");
        waitFor(() -> shows(queue, "The Quiet Harbour - harbour.mp4: Downloading"));
        // Both must hold together: complete in the finished tab, and the queue tab empty.
        waitFor(() -> shows(finish, "The Quiet Harbour - harbour.mp4: Complete") && rows(queue).isEmpty());
        // The size in the query sets the file length; the saved file must have exactly that many
        // bytes.
        assertEquals(40000, new File(folder, "harbour.mp4").length());

        // a listed link, through its Download action
        ListView linkList = links.findViewById(R.id.listLinks);
        String video = "https://v2.vidsrc.me/stream/tt0000101/1080.mp4";
        waitFor(() -> indexOf(linkList, video) >= 0);
        linkList.performItemClick(null, indexOf(linkList, video), 0);
        // Item 3 of the link's dialog is the Download action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        waitFor(() -> shows(finish, "The Quiet Harbour - 1080.mp4: Complete"));
        // "ftypisom" is the MP4 file-type box. ISO-8859-1 maps each byte to one char, so the
        // search sees raw bytes.
        assertTrue(new String(Files.readAllBytes(new File(folder, "1080.mp4").toPath()), "ISO-8859-1").contains("ftypisom"));
    }

    private static int indexOf(ListView list, String url) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.mellelix.co.model.Link) list.getAdapter().getItem(i)).getUrl().equals(url)) return i;
        }
        return -1;
    }

    private long enqueue(String name, String query) {
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication().getContentResolver(),
                RuntimeEnvironment.getApplication().getPackageName());
        // The query (size, rate, fails) shapes how the replacement server answers for this file.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://" + DownloadsHandler.HOST + "/files/" + name + "?" + query));
        request.setTitle(name);
        request.setDestinationPath(folder.getPath(), name);
        return manager.enqueue(request);
    }

    /** The row of the list whose title is name. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.download_title)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    /** A tap in the row's checkmark strip. */
    private static void select(View row) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), at the same instant, make a tap in the row's left strip.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void listPausesResumesRetriesAndDeletesSelectedRows() throws Exception {
        DownloadListActivity activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.size_ordered_list);
        // The slow file is still running when it gets paused; the flaky one fails once before it
        // can succeed.
        enqueue("slow.mp4", "size=60000&rate=6000");
        enqueue("flaky.mp4", "size=3000&fails=1");
        waitFor(() -> shows(list, "flaky.mp4: Failed") && shows(list, "slow.mp4: Downloading"));

        // The action button pauses a download that is running.
        row(list, "slow.mp4").findViewById(R.id.download_action).performClick();
        waitFor(() -> shows(list, "slow.mp4: Paused"));
        // The partial length must lie strictly between 0 and the full 60000.
        long part = new File(folder, "slow.mp4").length();
        assertTrue(part > 0 && part < 60000);
        row(list, "slow.mp4").findViewById(R.id.download_action).performClick();
        waitFor(() -> shows(list, "slow.mp4: Complete"));
        // Resuming asks only for the rest, starting at the bytes already on disk: with 24000
        // saved, the header is "bytes=24000-".
        assertTrue(server.calls.stream().anyMatch(c -> ("bytes=" + part + "-").equals(c.request.getHeader("Range"))));
        byte[] bytes = Files.readAllBytes(new File(folder, "slow.mp4").toPath());
        assertEquals(60000, bytes.length);
        // Comparing every byte with the server's pattern proves the resumed part joined at the
        // right offset.
        for (int i = 0; i < bytes.length; i++) assertEquals(DownloadsHandler.byteAt("slow.mp4", i), bytes[i]);

        row(list, "flaky.mp4").findViewById(R.id.download_action).performClick();
        // A failed row asks for confirmation; the positive button restarts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(list, "flaky.mp4: Complete"));
        // a finished row opens in a video player
        list.performItemClick(null, rows(list).indexOf(rows(list).stream().filter(r -> r.startsWith("flaky.mp4")).findFirst().get()), 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // The "external" root of the FileProvider, then the TDownloader folder.
        assertEquals("content://com.mellelix.co.fileprovider/external/TDownloader/flaky.mp4", view.getDataString());

        // Selecting rows brings up the selection menu checked below.
        select(row(list, "slow.mp4"));
        select(row(list, "flaky.mp4"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selection_menu).getVisibility());
        activity.findViewById(R.id.selection_delete).performClick();
        // Deleting removes the rows from the list, and the menu hides once the rows are gone.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.GONE, activity.findViewById(R.id.selection_menu).getVisibility());
        // finished downloads keep their files, although they finished while the list was open
        assertTrue(new File(folder, "slow.mp4").exists() && new File(folder, "flaky.mp4").exists());
    }
}
