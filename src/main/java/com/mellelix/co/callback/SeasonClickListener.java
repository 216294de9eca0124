package com.mellelix.co.callback;

/**
 * Tap on a season row, by its position in the list.
 */
public interface SeasonClickListener {

    /**
     * position is the tapped row's index in the season list.
     */
    void onSeasonClick(int position);
}
