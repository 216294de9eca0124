package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelix.co.util.PreferenceStore;
import com.moddroid.primevideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings rows open FAQ and the sign-in screens; FAQ shows its text. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Clears the shared store so values from another test do not carry over. This class does
        // not extend AppTestBase.
        PreferenceStore.instance = null;
    }

    @Test
    public void faqShowsItsTextAndBackCloses() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        TextView content = faq.findViewById(R.id.tvContent);
        assertTrue(content.getText().toString().startsWith("1. What is Prime Video"));
        faq.findViewById(R.id.imgBack).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void phoneRowsOpenThePhoneScreens() {
        assertRowsOpen(LoginTraktActivity.class, LoginRealDebridMobileActivity.class);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvRowsOpenTheTvScreens() {
        assertRowsOpen(LoginTraktLand.class, LoginRealDebridActivity.class);
    }

    private static ListView list(SettingActivity settings) {
        // The fragment's root view is taken as the ListView itself. The cast throws otherwise.
        return (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.setting_fragment).requireView();
    }

    private void assertRowsOpen(Class<?> trakt, Class<?> realDebrid) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = list(settings);
        Class<?>[] expected = {trakt, realDebrid, LoginAllDebridActivity.class, FAQActivity.class};
        for (int row = 0; row < expected.length; row++) {
            // getView builds the row so the click has a view. Rows must appear in the order of
            // expected.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            assertEquals(expected[row].getName(),
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dpadDownStopsAtAbout() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = list(settings);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        list.requestFocus();
        // count - 1 presses move the selection from row 0 to the last row.
        for (int row = 0; row < list.getCount() - 1; row++) {
            settings.dispatchKeyEvent(down);
        }
        assertEquals(list.getCount() - 1, list.getSelectedItemPosition());
        // At the last row the key is still consumed, so focus does not leave the list.
        assertTrue(settings.dispatchKeyEvent(down));
        assertEquals(list.getCount() - 1, list.getSelectedItemPosition());
    }
}
