package com.mellelix.co;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mellelix.co.base.BaseActivity;
import com.mellelix.co.fragment.SettingsFragment;
import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

public class SettingActivity extends BaseActivity {
    private ImageView backButton;
    private Fragment settingsFragment;
    private PreferenceStore preferenceHelper;


    /**
     * Only the back image's id is acted on, and it closes the screen.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBack:
                    finish();

                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Swallows D-pad down while the About item in the settings fragment has focus, so focus cannot
     * leave the list past its last item.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (settingsFragment != null) {

                    if (((SettingsFragment) settingsFragment).isAboutFocused()) {
                        return true;
                    }
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Layout cho trang này
     *
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
    /**
     * Khởi tạo view
     */

    @Override
    public void initViews() {
        backButton = findViewById(R.id.imgBack);
        // The fragment comes from the layout, so it is null if the layout has no setting_fragment.
        settingsFragment = getSupportFragmentManager().findFragmentById(R.id.setting_fragment);
        preferenceHelper = PreferenceStore.getInstance(getApplicationContext());

    }
    /**
     * Khởi tạo dữ liệu cho trang
     */
    @Override
    public void initData() {
        backButton.setOnClickListener(backClickListener);
    }
    
    public void reset(){
    }
}
