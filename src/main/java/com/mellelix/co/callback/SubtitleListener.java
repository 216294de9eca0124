package com.mellelix.co.callback;

import com.mellelix.co.model.Subtitles;

import java.util.ArrayList;

/**
 * Results of an OpenSubtitles search (OpenSubtitlesTask), on the main thread.
 */
public interface SubtitleListener {

    /**
     * The whole result list arrives in one call.
     */
    void onSubtitles(ArrayList<Subtitles> subtitles);
}
