package com.mellelix.co.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppUtils' host extractor. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void hostIsTakenFromAWebAddress() {
        // The scheme and the path with its file name are dropped; only the host remains.
        assertEquals("vidoza.net", AppUtils.extractHost("https://vidoza.net/embed-x1.html"));
    }
}
