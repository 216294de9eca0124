// Plain stand-in for com.PinkiePie: the no-op that the code calls in place of each ad load or show.
package com;

public class PinkiePie {

    public static void DianePie() {
    }
}
