package com.mellelix.co.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EndlessScrollListenerTest {

    @Test
    public void asksOncePerPageAtTheEndAndStartsOverWhenCleared() {
        final List<Integer> asked = new ArrayList<>();
        // onLoadMore returns true to accept each ask. The page it gets is the count of pages held,
        // not the next page.
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemCount) {
                asked.add(page);
                return true;
            }
        };
        listener.onScroll(null, 0, 6, 20);   // page 1 shown, end not in view
        listener.onScroll(null, 14, 6, 20);  // end in view: 1 page held
        listener.onScroll(null, 15, 5, 20);  // still at the end, page 2 not here yet
        listener.onScroll(null, 15, 6, 40);  // page 2 arrived
        listener.onScroll(null, 34, 6, 40);  // end again: 2 pages held
        listener.onScroll(null, 34, 6, 40);  // page 3 answered nothing: no more asks
        listener.onScroll(null, 0, 0, 0);    // cleared for a reload
        listener.onScroll(null, 14, 6, 20);  // page 1 again, end in view: 1 page held
        // A repeat scroll with an unchanged total never asks twice, and a total of 0 starts the
        // count over.
        assertEquals(Arrays.asList(1, 2, 1), asked);
    }
}
