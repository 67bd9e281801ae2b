package com.altero.pugpigbolt.ui.util;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

public class MenuUtils {

    /**
     * Adds an item after the existing ones, shown as an action when there is room.
     */
    public static MenuItem addMenuItem(Menu menu, int itemId, String title, Drawable icon) {
        MenuItem item = menu.add(Menu.NONE, itemId, Menu.NONE, title);
        if (icon != null) {
            item.setIcon(icon);
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return item;
    }
}
