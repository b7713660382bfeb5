package com.tortalia.skinmorph.util;

import java.util.Locale;

public class FormatUtil {
    private FormatUtil() {
    }

    /**
     * The form skin names are stored and shown in: trimmed and lower-cased.
     */
    public static String normalize(String skinName) {
        return skinName.trim().toLowerCase();
    }

    /**
     * Binary units with one decimal, e.g. "512 B", "1.5 KB", "2.0 MB".
     */
    public static String humanReadableByteCount(long bytes) {
        if(bytes < 1024) return bytes + " B";
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.ROOT, "%.1f %cB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
