package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mellelix.co.fragment.SearchFragment;
import com.mellelix.co.model.Movie;
import com.moddroid.primevideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Suggestions, submitted search with paging, empty query. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestBase {
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // setup() creates and resumes, so the search fragments exist before each test.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
    }

    private static List<Long> ids(GridView grid) {
        List<Long> ids = new ArrayList<>();
        // Counts from the adapter, so items appended from a later page are included.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((Movie) grid.getAdapter().getItem(i)).getId());
        return ids;
    }

    @Test
    public void typingSuggestsAndTapOpensDetail() throws Exception {
        EditText input = activity.findViewById(R.id.edtSearch);
        final ListView list = activity.findViewById(R.id.lvSuggest);
        input.setText("harbour");
        waitFor(() -> list.getAdapter().getCount() == 2);

        // submit hides the list; typing again clears it, and the ListView must be told (its
        // next layout throws when its count and the adapter's differ)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input.append(" l");
        assertEquals(list.getAdapter().getCount(), list.getCount());
        waitFor(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivityMobile.class.getName(), intent.getComponent().getClassName());
        assertEquals(201L, intent.getLongExtra("com.mellelix.co.commons.aa1", 0));
        assertEquals(1, intent.getIntExtra("com.mellelix.co.commons.aa3", -1));
    }

    @Test
    public void submitFillsBothTabsAndLoadsNextPage() throws Exception {
        EditText input = activity.findViewById(R.id.edtSearch);
        // "o" is in every catalogue movie (5, two pages of 3) and in one show
        input.setText("o");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof SearchFragment)) continue;
            final GridView grid = fragment.getView().findViewById(R.id.grData);
            // Type 1 is the shows tab, where only 201 matches. The movies tab lists all five in
            // order, which needs the second page loaded.
            final List<Long> ids = fragment.getArguments().getInt("type") == 1
                    ? Arrays.asList(201L) : Arrays.asList(101L, 102L, 103L, 104L, 105L);
            waitFor(() -> ids.equals(ids(grid)));
        }
    }

    @Test
    public void submitAfterRecreationFillsTheShownTabs() throws Exception {
        // Recreation replaces the fragments. The submit must reach the new ones, not those from
        // before.
        activity = controller.recreate().get();
        submitFillsBothTabsAndLoadsNextPage();
    }

    @Test
    public void aNewQueryDropsTheResultsOfTheOneBefore() throws Exception {
        // Read from the static field. After setUp it holds the movies fragment of the current
        // activity.
        SearchFragment movies = (SearchFragment) SearchActivity.movieFragment;
        final GridView grid = movies.getView().findViewById(R.id.grData);
        movies.setQuery("harbour");
        // Sent at once, while the "harbour" results may still arrive. Those results must be
        // dropped.
        movies.setQuery("iron");
        waitFor(() -> ids(grid).contains(102L));
        // The sleep and idle let a late answer to the first query land before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(102L), ids(grid));
    }

    @Test
    public void emptyQueryShowsToastAndRequestsNothing() {
        activity.findViewById(R.id.imgSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please input search movie name!", ShadowToast.getTextOfLatestToast());
        // An empty query must make no request at all.
        assertTrue(server.calls.isEmpty());
    }
}
