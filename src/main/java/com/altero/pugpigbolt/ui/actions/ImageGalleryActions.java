package com.altero.pugpigbolt.ui.actions;

/**
 * What a gallery page may ask of the activity that shows it.
 */
public interface ImageGalleryActions {
    /** Turns paging between the images on or off (off while an image is zoomed). */
    void setScrollingEnabled(boolean enabled);
}
