package com.mellelix.co.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search field that reports the back key pressed while the keyboard is up, before the IME
 * consumes it.
 */
public class EditTextSearch extends AppCompatEditText {

    public interface ImeBackListener {
        void onImeBack();
    }

    private ImeBackListener imeBackListener;

    public EditTextSearch(Context context) {
        super(context);
    }

    public EditTextSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImeBackListener(ImeBackListener imeBackListener) {
        this.imeBackListener = imeBackListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts on ACTION_UP only. The matching ACTION_DOWN still goes to super. Without a
        // listener, back is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
            imeBackListener.onImeBack();
            // Returning true consumes the back press, so neither the IME nor the activity handles
            // it as well.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
