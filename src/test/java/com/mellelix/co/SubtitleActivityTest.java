package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.mellelix.co.model.Episode;
import com.mellelix.co.model.Season;
import com.mellelix.co.model.Subtitles;
import com.mellelix.co.util.AppConfig;
import com.moddroid.primevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Subtitles searched on both sources, picked, downloaded, unzipped and played or cast. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleActivityTest extends AppTestBase {
    /**
     * The play URL handed to the activity; every test expects it back unchanged as the player
     * intent's data.
     */
    private static final String VIDEO = "https://v2.vidsrc.me/stream/tt0000101/1080.mp4";
    /**
     * Renders each adapter item as "source name", the form that the assertions and pick() match
     * against.
     */
    private static List<String> listed(SubtitleActivity activity) {
        ListView list = activity.findViewById(R.id.listSubtitles);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Subtitles subtitle = (Subtitles) list.getAdapter().getItem(i);
            names.add(subtitle.getSource() + " " + subtitle.getName());
        }
        return names;
    }

    /** Picks the listed subtitle whose line is entry, with the action of that index (0 play, 1 cast). */
    private static void pick(SubtitleActivity activity, String entry, int action) {
        ListView list = activity.findViewById(R.id.listSubtitles);
        // The entry must equal a line of listed() exactly, so callers wait for the list to fill
        // before picking.
        int position = listed(activity).indexOf(entry);
        list.performItemClick(null, position, position);
        // Clicking an item opens a dialog of actions, and its item index chooses play or cast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    /** The text of the subtitle the player intent hands on, read through its content URI. */
    private static String subtitleOf(Intent player) throws Exception {
        // Only the first URI of the "subs" array is read.
        Uri uri = (Uri) player.getParcelableArrayExtra("subs")[0];
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read returns -1 at end of stream, then decodes the
            // whole as UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * An episode of 0 opens a movie: the flag extra is 0 and no season or episode extras are
     * added. Any episode above 0 is put in season 1.
     */
    private SubtitleActivity open(String title, String date, int episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubtitleActivity.class);
        intent.putExtra("com.mellelix.co.commons.aa2", title);
        intent.putExtra("com.mellelix.co.commons.aa8", date);
        intent.putExtra("com.mellelix.co.commons.aa3", episode > 0 ? 1 : 0);
        intent.putExtra(AppConfig.playUrl, VIDEO);
        if (episode > 0) {
            Season season = new Season();
            season.setNumber(1);
            Episode ep = new Episode();
            ep.setEpisode_number(episode);
            intent.putExtra("com.mellelix.co.commons.ab8", season);
            intent.putExtra("com.mellelix.co.commons.ab6", ep);
        }
        // setup() takes the activity through create, start and resume, so its subtitle searches
        // begin here.
        return Robolectric.buildActivity(SubtitleActivity.class, intent).setup().get();
    }

    @Test
    public void linkSubtitlesActionListsBothSourcesAndPlaysWithThePickedSubtitle() throws Exception {
        Intent links = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class);
        links.putExtra("com.mellelix.co.commons.aa2", "The Quiet Harbour");
        links.putExtra("com.mellelix.co.commons.aa8", "2019-05-10");
        links.putExtra("com.mellelix.co.commons.aa7", "tt0000101");
        links.putExtra("com.mellelix.co.commons.aa4", "http://image.tmdb.org/t/p/w342/p101.png");
        LinkActivity linkActivity = Robolectric.buildActivity(LinkActivity.class, links).setup().get();
        ListView linkList = linkActivity.findViewById(R.id.listLinks);
        // Links arrive asynchronously, so the test waits for the VIDEO link before taking its
        // position.
        waitFor(() -> indexOfUrl(linkList, VIDEO) >= 0);
        int position = indexOfUrl(linkList, VIDEO);
        linkList.performItemClick(null, position, position);
        // Action 1 of the link dialog starts subtitle selection rather than playback.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent selector = shadowOf(linkActivity).getNextStartedActivity();
        assertEquals(SubtitleActivity.class.getName(), selector.getComponent().getClassName());

        // Reuses the intent LinkActivity started, so the extras LinkActivity hands on are what the
        // selector gets.
        SubtitleActivity activity = Robolectric.buildActivity(SubtitleActivity.class, selector).setup().get();
        // Both sources return an srt and a sub, so four entries means both searches have finished.
        waitFor(() -> listed(activity).size() == 4);
        // Compared as sets because only the entries matter here, not the order they arrive in.
        assertEquals(new HashSet<>(Arrays.asList("OpenSubtitles The.Quiet.Harbour.2019.eng.srt", "OpenSubtitles The.Quiet.Harbour.2019.eng.sub",
                "Subscene english The.Quiet.Harbour.2019.eng.srt", "Subscene english The.Quiet.Harbour.2019.eng.sub")), new HashSet<>(listed(activity)));

        pick(activity, "OpenSubtitles The.Quiet.Harbour.2019.eng.srt", 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(VIDEO, player.getDataString());
        // The picked .srt's text, starting from its first cue, reaches the player.
        assertTrue(subtitleOf(player).startsWith("1\n00:00:01,000 --> 00:00:01,900\nThe Quiet Harbour, part 1.\n"));
        // The progress dialog is gone once the player has started.
        assertFalse(activity.progressDialog.isShowing());
    }

    private static int indexOfUrl(ListView list, String url) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.mellelix.co.model.Link) list.getAdapter().getItem(i)).getUrl().equals(url)) return i;
        }
        return -1;
    }

    @Test
    public void episodeSubtitleInItsDetectedCharsetIsCastFromSubscene() throws Exception {
        // The language settings choose what comes back: the expected entries carry spa and
        // spanish.
        prefs.putString(AppConfig.countryCodeAlpha3, "spa");
        prefs.putString(AppConfig.countryName, "Spanish");
        SubtitleActivity activity = open("Harbour Lights", "2020-03-01", 2);
        waitFor(() -> listed(activity).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("OpenSubtitles Harbour.Lights.S01E02.spa.srt",
                "Subscene spanish Harbour.Lights.S01E02.spa.srt")), new HashSet<>(listed(activity)));

        pick(activity, "Subscene spanish Harbour.Lights.S01E02.spa.srt", 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Casting wraps the player intent in a chooser; the intent itself is under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent player = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(VIDEO, player.getDataString());
        // the zip's file is windows-1252: read in that charset and handed on as UTF-8
        assertTrue(subtitleOf(player).contains("¿Qué pasó aquí? Harbour Lights, parte 1, señor."));
    }

    @Test
    public void zipWithoutAnSrtReportsTheErrorAndClosesTheDialog() throws Exception {
        SubtitleActivity activity = open("The Quiet Harbour", "2019-05-10", 0);
        waitFor(() -> listed(activity).size() == 4);
        // This .sub entry's zip holds no srt: a toast reports it, the dialog closes and nothing is
        // started.
        pick(activity, "OpenSubtitles The.Quiet.Harbour.2019.eng.sub", 0);
        waitFor(() -> "Unzip sub error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.progressDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
