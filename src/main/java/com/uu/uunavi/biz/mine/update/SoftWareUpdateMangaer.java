package com.uu.uunavi.biz.mine.update;

import com.uu.common.CommonModule;

/**
 * 软件升级判断
 */
public class SoftWareUpdateMangaer {

    /**
     * Whether the version is newer than the installed one, so the user can update to it; false
     * for null (no version known).
     */
    public static boolean isNewerThanInstalled(SoftwareVersion latest) {
        return latest != null && latest.getVersion() != null
                && compare(latest.getVersion(), CommonModule.getInstance().getVersionName()) > 0;
    }

    /**
     * Compares two version names part by part as numbers ("2.10" > "2.9"); a missing part counts
     * as 0, and a customised version's "_..." tail is left out.
     */
    static int compare(String a, String b) {
        String[] left = a.split("_")[0].split("\\.");
        String[] right = b.split("_")[0].split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = number(left, i) - number(right, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // The part's leading digits as a number; 0 when there are none.
    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].trim().replaceFirst("\\D.*", "") : "";
        if (digits.isEmpty()) {
            return 0;
        }
        return digits.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(digits);
    }
}
