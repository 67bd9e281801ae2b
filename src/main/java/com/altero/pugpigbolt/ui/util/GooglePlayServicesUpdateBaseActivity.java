package com.altero.pugpigbolt.ui.util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the tab screen.
 */
public class GooglePlayServicesUpdateBaseActivity extends AppCompatActivity {

    /**
     * Removes every fragment from the support fragment manager, e.g. the ones restored after a
     * recreation.
     */
    public void clearFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
