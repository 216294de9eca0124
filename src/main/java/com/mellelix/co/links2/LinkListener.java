package com.mellelix.co.links2;

import com.mellelix.co.model.Link;
import com.mellelix.co.scrape2.MediaItem;

import java.util.ArrayList;

public interface LinkListener {
  /**
   * Gets null when the page has no server blocks or its load fails.
   */
  void onListLoaded(ArrayList<MediaItem> result);

  void onLinkFound(Link link);
}
