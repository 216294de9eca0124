package com.mellelix.co.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mellelix.co.FAQActivity;
import com.mellelix.co.LoginAllDebridActivity;
import com.mellelix.co.LoginRealDebridActivity;
import com.mellelix.co.LoginRealDebridMobileActivity;
import com.mellelix.co.LoginTraktActivity;
import com.mellelix.co.LoginTraktLand;
import com.mellelix.co.base.BaseFragment;
import com.mellelix.co.util.AppUtils;
import com.moddroid.primevideo.R;

/**
 * The settings list: Trakt, Real-Debrid and AllDebrid sign-in, FAQ, and About as the last row.
 * The sign-in screens are picked for TV or phone.
 */
public class SettingsFragment extends BaseFragment {
    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initViews(View view) {
        listView = view.findViewById(R.id.lvSetting);
    }

    @Override
    public void initData() {
        // Row order in setting_rows must match the switch below: 0 Trakt, 1 Real-Debrid, 2
        // AllDebrid, 3 FAQ, and any later row opens About.
        listView.setAdapter(new ArrayAdapter<>(getAttachedContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.setting_rows)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked on each click, so the TV or phone screen is picked for the device at
                // hand.
                boolean tv = AppUtils.isTvDevice(getAttachedContext());
                switch (position) {
                    case 0:
                        open(tv ? LoginTraktLand.class : LoginTraktActivity.class);
                        break;
                    case 1:
                        open(tv ? LoginRealDebridActivity.class : LoginRealDebridMobileActivity.class);
                        break;
                    case 2:
                        open(LoginAllDebridActivity.class);
                        break;
                    case 3:
                        open(FAQActivity.class);
                        break;
                    // The default branch also catches any extra rows added after FAQ.
                    default:
                        showAbout();
                        break;
                }
            }
        });
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(getAttachedContext(), screen));
    }

    private void showAbout() {
        String version = "";
        // When the package cannot be found, version stays "", and the toast still shows the app
        // name.
        try {
            version = getAttachedContext().getPackageManager()
                    .getPackageInfo(getAttachedContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Toast.makeText(getAttachedContext(), getString(R.string.setting_about, getString(R.string.app_name), version),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * True while the list has focus on its last row (About).
     */
    public boolean isAboutFocused() {
        // listView is null until initViews runs. The check only means About while it is the last
        // row of setting_rows.
        return listView != null && listView.hasFocus()
                && listView.getSelectedItemPosition() == listView.getCount() - 1;
    }
}
