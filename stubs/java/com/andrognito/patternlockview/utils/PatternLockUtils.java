/*
 * Small working replacement for PatternLockView's utilities (com.andrognito.patternlockview),
 * which no registry serves.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /** The dots' ids in order, e.g. "0124"; an empty or missing pattern gives "". */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder text = new StringBuilder();
        if (pattern != null) {
            for (PatternLockView.Dot dot : pattern)
                text.append(dot.getId());
        }
        return text.toString();
    }
}
