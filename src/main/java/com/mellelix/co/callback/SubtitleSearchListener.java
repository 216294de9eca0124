package com.mellelix.co.callback;

import com.mellelix.co.model.Subtitles;

/**
 * Results of a Subscene search (SubsceneTask), one at a time, on the task's worker thread.
 */
public interface SubtitleSearchListener {

    /**
     * Called once per result off the main thread, so post any UI work.
     */
    void onSubtitleFound(Subtitles subtitle);

    void onNoResult();
}
