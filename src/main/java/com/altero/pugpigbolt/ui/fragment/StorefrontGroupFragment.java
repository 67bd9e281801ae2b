/*
 * Builds a vertical layout: a scrollable, theme-coloured tab bar above a pager of
 * StorefrontFragments, one page per filter in the parameters JSON kept in the arguments. Each page
 * gets the tab name, its filter name, its key-to-string filter map and the full parameters. The
 * adapter records the shown page in currentPage, which isScrolledToTop and scrollToTop act on.
 * goToPage moves the pager. All three do nothing useful until onCreateView has built the pager.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A storefront tab: one StorefrontFragment page per entry of the parameters' "filters"
 * ([{"name": n, "filter": {catalog entry key: value}}]), or one unfiltered page, with a tab bar
 * when there are several. A page's title is the bundle string "storefront_filter_<name>", else
 * the name.
 */
public class StorefrontGroupFragment extends Fragment {
    /**
     * Argument keys. Parameters are kept as a JSON string so they fit in the Bundle and are parsed
     * again on each onCreateView.
     */
    private static final String TAB_NAME = "TAB_NAME";
    private static final String PARAMETERS = "PARAMETERS";

    private Runnable onCreateViewListener;
    private ViewPager pager;
    /**
     * Set by the adapter's setPrimaryItem and null until the pager first shows a page.
     */
    private StorefrontFragment currentPage;

    /**
     * The listener lives in a field, so a fragment recreated by the system has none.
     */
    public static StorefrontGroupFragment create(String tabName, JSONObject parameters, Runnable onCreateViewListener) {
        StorefrontGroupFragment fragment = new StorefrontGroupFragment();
        Bundle args = new Bundle();
        args.putString(TAB_NAME, tabName);
        // Null parameters are stored as "{}", which has no "filters" and so leads to the single
        // unfiltered page.
        args.putString(PARAMETERS, parameters != null ? parameters.toString() : "{}");
        fragment.setArguments(args);
        fragment.onCreateViewListener = onCreateViewListener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (onCreateViewListener != null) {
            onCreateViewListener.run();
        }
        String tabName = requireArguments().getString(TAB_NAME);
        JSONObject parameters = JSONUtils.parse(requireArguments().getString(PARAMETERS));
        JSONArray filters = parameters.optJSONArray("filters") != null ? parameters.optJSONArray("filters") : new JSONArray();
        // There is always at least one page. With no filters, count is 1 and optJSONObject(0) in
        // getItem is null, giving one unfiltered page with an empty map. Three filters give three
        // pages.
        int count = Math.max(1, filters.length());

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabBar = new TabLayout(inflater.getContext());
        BoltTheme theme = App.getTheme();
        tabBar.setBackgroundColor(theme.getTimeline_tabbar_backgroundColour());
        tabBar.setTabTextColors(theme.getTimeline_tabbar_tintColour(), theme.getTimeline_tabbar_selectedTintColour());
        tabBar.setSelectedTabIndicatorColor(theme.getTimeline_tabbar_selectedTintColour());
        tabBar.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The bar is shown only with two or more pages, but it is still wired to the pager below.
        tabBar.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        root.addView(tabBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pager = new ViewPager(inflater.getContext());
        pager.setId(R.id.ui_pager);
        // A height of 0 with weight 1 makes the pager take all the height left under the tab bar.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // The child fragment manager ties the pages to this fragment rather than to the activity.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Fragment getItem(int position) {
                JSONObject filter = filters.optJSONObject(position);
                if (filter == null) {
                    return StorefrontFragment.create(tabName, null, new HashMap<>(), parameters);
                }
                Map<String, String> map = new HashMap<>();
                // Each filter value becomes a string through optString. A missing or non-object
                // "filter" gives an empty map, but the page still carries the entry's name.
                JSONObject values = filter.optJSONObject("filter") != null ? filter.optJSONObject("filter") : new JSONObject();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, values.optString(key));
                }
                return StorefrontFragment.create(tabName, filter.optString("name"), map, parameters);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // An entry that is not an object gets an empty name, so its title is looked up as
                // "storefront_filter_" and falls back to the empty name.
                String name = filters.optJSONObject(position) != null ? filters.optJSONObject(position).optString("name") : "";
                String title = StringUtils.getNamedLocalisableString("storefront_filter_" + name);
                return TextUtils.isEmpty(title) ? name : title;
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.setPrimaryItem(container, position, object);
                // The cast holds because getItem returns only StorefrontFragments. The pager calls
                // this as it settles on a page, which keeps currentPage in step with paging.
                currentPage = (StorefrontFragment) object;
            }
        });
        // Called after the adapter is set, so the tab bar can take one tab per page along with its
        // titles from getPageTitle.
        tabBar.setupWithViewPager(pager);
        return root;
    }

    /** False while no page is shown. */
    public boolean isScrolledToTop() {
        // True only when the shown page's vertical scroll is exactly 0.
        return currentPage != null && currentPage.getScrollYPosition() == 0;
    }

    /** Pages out of range are ignored. */
    public void goToPage(int page) {
        // pager is null before onCreateView, so an early call is ignored. With 3 pages, only 0, 1
        // and 2 move the pager.
        if (pager != null && pager.getAdapter() != null && page >= 0 && page < pager.getAdapter().getCount()) {
            pager.setCurrentItem(page, true);
        }
    }

    public void scrollToTop() {
        // Skipped while the shown page has no view.
        if (currentPage != null && currentPage.getView() != null) {
            currentPage.scrollToTop();
        }
    }
}
