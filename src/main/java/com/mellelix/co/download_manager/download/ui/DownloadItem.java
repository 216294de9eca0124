package com.mellelix.co.download_manager.download.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.moddroid.primevideo.R;

/**
 * List row that toggles its checkbox only when a touch both starts and ends in the left checkmark
 * strip. Other touches get the default handling.
 */
public class DownloadItem extends RelativeLayout {
	
    /**
     * Shared by all rows and read from resources once. -1 means the width has not been loaded yet.
     */
    private static float checkmarkAreaWidth = -1;

    private boolean pressed = false;
    private long downloadId;
    private CheckBox checkBox;
    private SelectListener selectListener;

    
    public DownloadItem(Context context) {
	super(context);
	initCheckmarkArea();
    }
    
    public DownloadItem(Context context, AttributeSet attrs) {
	super(context, attrs);
	initCheckmarkArea();
    }
    
    public DownloadItem(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initCheckmarkArea();
    }
    
    private void initCheckmarkArea() {
	if (checkmarkAreaWidth == -1) {
	    Resources res = getResources();
	    checkmarkAreaWidth = res.getDimensionPixelSize(R.dimen.checkmark_area);
	
	}
    }

    /**
     * Needs onFinishInflate to have found the checkbox and setSelectListener to have been called
     * first; otherwise it fails on null.
     */
    private void toggleSelection() {
	checkBox.toggle();
	selectListener.onSelectionChanged(downloadId, checkBox.isChecked());
    }

    @Override
    protected void onFinishInflate() {
	super.onFinishInflate();
	checkBox = findViewById(R.id.download_checkbox);
    }
    
    /**
     * X is measured from the row's left edge. A DOWN outside the strip leaves pressed false, so
     * the matching UP cannot toggle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	boolean eventConsumed = true;

	int action = event.getAction();
	switch (action) {
	    case MotionEvent.ACTION_CANCEL:
		pressed = false;
		eventConsumed = false;
	    break;
	    case MotionEvent.ACTION_UP:
		if (pressed && event.getX() < checkmarkAreaWidth) {
		    toggleSelection();
		} else {
		    eventConsumed = false;
		}
		
		pressed = false;
	    break;
	    case MotionEvent.ACTION_DOWN:
		if (event.getX() < checkmarkAreaWidth) {
		    pressed = true;
		} else {
		    eventConsumed = false;
		}
	    break;
	    default:
		eventConsumed = false;
	}

	// Consumed events only trigger a redraw. Everything else is handed to RelativeLayout so normal
	// row clicks still work.
	if (eventConsumed) {
	    postInvalidate();
	} else {
	    eventConsumed = super.onTouchEvent(event);
	}
	
	return eventConsumed;
    }
    
    public void setDownloadId(long downloadId) {
	this.downloadId = downloadId;
    }

    public void setSelectListener(SelectListener listener) {
	selectListener = listener;
    }

    public interface SelectListener {
	boolean isSelected(long downloadId);
	void onSelectionChanged(long downloadId, boolean selected);
    }

}
