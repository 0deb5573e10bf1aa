/*
 * Returns increasing IDs from a tenth-of-a-second clock cut to ten digits, adding one on repeats.
 */
package com.dorvador.extend.xbrl.util;

public class NameUtil {

    private static final long LIMIT = 10000000000L;
    private static long last = 0;

    public static long getID() {
        long id = System.currentTimeMillis() / 100 % LIMIT;
        // Two calls in the same tenth of a second get n and n + 1.
        if (id <= last)
            id = (last + 1) % LIMIT;
        last = id;
        return id;
    }
}
