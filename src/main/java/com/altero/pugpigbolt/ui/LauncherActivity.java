package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.altero.pugpigbolt.App;

/**
 * The app's start: the onboarding screens on a first launch when the config has help screens,
 * else the tab screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean onboard = !App.getConfig().helpScreens.isEmpty()
                && !App.getSharedPreferences().getBoolean(OnboardingActivity.ONBOARDING_DONE, false);
        startActivity(new Intent(this, onboard ? OnboardingActivity.class : TabContainerActivity.class));
        finish();
    }
}
