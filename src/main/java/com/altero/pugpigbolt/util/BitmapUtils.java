package com.altero.pugpigbolt.util;

import android.content.res.Resources;

public class BitmapUtils {
    /**
     * One entry of a source set: an image URL and the screen density it is drawn for.
     */
    public static class SourceImage {
        public final String url;
        public final float density;

        public SourceImage(String url, float density) {
            this.url = url;
            this.density = density;
        }
    }

    /**
     * Picks from a source set such as "a.png 1x, b.png 2x" the entry for this device: the lowest
     * density at or above the screen's, else the highest. An entry without an "Nx" descriptor
     * counts as 1x. Never null (an empty set gives an empty URL).
     */
    public static SourceImage sourceImageFromSourceSet(String sourceSet) {
        float screenDensity = Resources.getSystem().getDisplayMetrics().density;
        SourceImage best = null;
        for (String entry : (sourceSet != null ? sourceSet : "").split(",")) {
            String[] parts = entry.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            float density = 1f;
            if (parts.length > 1 && parts[1].endsWith("x")) {
                try {
                    density = Float.parseFloat(parts[1].substring(0, parts[1].length() - 1));
                } catch (NumberFormatException ignored) {
                }
            }
            SourceImage image = new SourceImage(parts[0], density);
            if (best == null || isBetter(image.density, best.density, screenDensity)) {
                best = image;
            }
        }
        return best != null ? best : new SourceImage("", 1f);
    }

    private static boolean isBetter(float density, float current, float screen) {
        if (current < screen) {
            return density > current;
        }
        return density >= screen && density < current;
    }
}
