package com.mellelix.co.download_manager.download.callback;

/**
 * Reports a chosen row, either by its adapter position or by download id.
 */
public interface PositionCallback {

	public void onPositionSelected(int position);
	public void onIdSelected(long id);
	}
