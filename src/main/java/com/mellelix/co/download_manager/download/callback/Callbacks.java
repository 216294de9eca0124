package com.mellelix.co.download_manager.download.callback;

/**
 * Lifecycle hooks for a download controller: start, pause and stop.
 */
public interface Callbacks {
	public void onStart();
	public void onPause();
	public void onStop();
}
