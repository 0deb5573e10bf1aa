/*
 * Stand-in for the converter SDK's OSUtils, which is outside code.
 */
package com.dorvador.rpc.utils;

import java.util.Locale;

public class OSUtils {

    public static boolean isWindows() {
        return getOSDirName().equals("windows");
    }

    /**
     * The first word of os.name in lower case: linux, windows, mac.
     */
    public static String getOSDirName() {
        return System.getProperty("os.name").trim().split("\\s+")[0].toLowerCase(Locale.ROOT);
    }
}
