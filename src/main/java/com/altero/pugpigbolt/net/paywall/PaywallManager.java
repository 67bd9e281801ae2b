package com.altero.pugpigbolt.net.paywall;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.fragment.PaywallFragment;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.StringUtils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides which stories are locked: a story marked locked is closed to a user who is not
 * authorised for it, unless the config's free-read allowance ("paywall": {"free_reads": N})
 * covers it. Each locked story read counts once; the ids read are kept in the preferences.
 */
public class PaywallManager {

    private static final String PREF_FREE_READS = "paywall_free_read_ids";

    private final int freeReads;

    public PaywallManager(Context context) {
        JSONObject paywall = App.getConfig().json.optJSONObject("paywall");
        freeReads = paywall != null ? paywall.optInt("free_reads") : 0;
    }

    /** Counts a locked story against the free reads, once per story, while any are left. */
    public void read(Story story) {
        Set<String> ids = new HashSet<>(freeReadIds());
        if (story.isLocked() && !isAuthorised(story) && ids.size() < freeReads && ids.add(story.getId())) {
            App.getSharedPreferences().edit().putStringSet(PREF_FREE_READS, ids).apply();
        }
    }

    public boolean isLocked(Story story) {
        Set<String> ids = freeReadIds();
        return story.isLocked() && !isAuthorised(story) && !ids.contains(story.getId()) && ids.size() >= freeReads;
    }

    public Fragment getFragment(Story story) {
        return new PaywallFragment(story);
    }

    /** A one-line note for a locked story the user may read; null otherwise. */
    public Fragment getBannerFragment(Story story) {
        if (!story.isLocked() || isLocked(story)) return null;
        int left = freeReads - freeReadIds().size();
        String text = isAuthorised(story) ?
                StringUtils.getNamedLocalisableString("paywall_banner_subscriber") :
                StringUtils.getNamedLocalisableStringWithSubstitutions("paywall_banner_free_reads", key -> String.valueOf(left));
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putString(BannerFragment.TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    private static boolean isAuthorised(Story story) {
        Auth auth = App.getAuth();
        return auth.isAuthorised() || auth.hasPurchasedFeed(story.getFeedId());
    }

    private static Set<String> freeReadIds() {
        return App.getSharedPreferences().getStringSet(PREF_FREE_READS, Collections.emptySet());
    }

    /** Shows the note given in its arguments. */
    public static class BannerFragment extends Fragment {
        static final String TEXT = "TEXT";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            int padding = Display.dpToPixels(8);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
            view.setText(requireArguments().getString(TEXT));
            return view;
        }
    }
}
