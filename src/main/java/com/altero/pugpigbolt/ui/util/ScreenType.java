package com.altero.pugpigbolt.ui.util;

/**
 * Screen kinds as named in analytics and to the timeline page.
 */
public enum ScreenType {
    Timeline
}
