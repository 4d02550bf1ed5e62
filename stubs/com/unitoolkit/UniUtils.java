// Small replacement of the toolkit's device check: the models on this list get no ads.
package com.unitoolkit;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class UniUtils {
    private static final List<String> BLACKLIST = Arrays.asList("SM-J200G", "SM-G532F", "Redmi Go");

    public static boolean inBlacklist() {
        return BLACKLIST.contains(Build.MODEL);
    }
}
