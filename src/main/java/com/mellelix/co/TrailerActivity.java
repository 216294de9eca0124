package com.mellelix.co;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Plays a title's trailer: hands its YouTube video id to YouTube (or the browser) by intent, as
 * the TV overview does, and closes.
 */
public class TrailerActivity extends Activity {

    public static final String EXTRA_YOUTUBE_ID = "com.mellelix.co.commons.youtube_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is appended unencoded to the watch URL, so it must already be a plain YouTube
        // video id.
        String videoId = getIntent().getStringExtra(EXTRA_YOUTUBE_ID);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        // Finishing right after the hand-off means back from the player returns to the screen that
        // launched this one.
        finish();
    }
}
