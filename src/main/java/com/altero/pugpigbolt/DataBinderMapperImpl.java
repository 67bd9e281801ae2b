/*
 * Picks the binding class for an inflated layout. getDataBinder finds the layout id's position in
 * LAYOUTS, checks the root view's tag against TAGS at that same position, and builds the matching
 * Impl. getLayoutId runs the same lookup the other way, from tag to id. LAYOUTS, TAGS and the
 * switch cases line up by index, so adding or reordering a layout means changing all three
 * together.
 */
package com.altero.pugpigbolt;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.databinding.*;

/**
 * Maps each bound layout, checked against its root tag "layout/<name>_0", to its binding Impl.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int[] LAYOUTS = {R.layout.activity_auth_log_in, R.layout.activity_external_tab,
      R.layout.activity_tabcontainer, R.layout.fragment_content, R.layout.fragment_gallery_image,
      R.layout.fragment_onboarding, R.layout.fragment_paywall, R.layout.fragment_timelinegroup,
      R.layout.fragment_webview};
  private static final String[] TAGS = {"layout/activity_auth_log_in_0", "layout/activity_external_tab_0",
      "layout/activity_tabcontainer_0", "layout/fragment_content_0", "layout/fragment_gallery_image_0",
      "layout/fragment_onboarding_0", "layout/fragment_paywall_0", "layout/fragment_timelinegroup_0",
      "layout/fragment_webview_0"};

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int index = 0;
    while (index < LAYOUTS.length && LAYOUTS[index] != layoutId) index++;
    // A layout id missing from LAYOUTS gives null, which tells the caller this mapper does not
    // know the layout.
    if (index == LAYOUTS.length) {
      return null;
    }
    final Object tag = view.getTag();
    // A wrong or missing tag means the view was not inflated from this layout; for example, a root
    // tagged "layout/fragment_webview_0" passed with R.layout.fragment_content throws here.
    if (!TAGS[index].equals(tag)) {
      throw new IllegalArgumentException("The tag for " + TAGS[index] + " is invalid. Received: " + tag);
    }
    switch (index) {
      case 0: return new ActivityAuthLogInBindingImpl(component, view);
      case 1: return new ActivityExternalTabBindingImpl(component, view);
      case 2: return new ActivityTabcontainerBindingImpl(component, view);
      case 3: return new FragmentContentBindingImpl(component, view);
      case 4: return new FragmentGalleryImageBindingImpl(component, view);
      case 5: return new FragmentOnboardingBindingImpl(component, view);
      case 6: return new FragmentPaywallBindingImpl(component, view);
      case 7: return new FragmentTimelinegroupBindingImpl(component, view);
      // Once the search has succeeded, index 8 (fragment_webview) is the only case left, so
      // default stands for it.
      default: return new FragmentWebviewBindingImpl(component, view);
    }
  }

  /**
   * No layout here has a merge root, so there are no multi-view bindings.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    for (int i = 0; i < TAGS.length; i++) {
      if (TAGS[i].equals(tag)) {
        return LAYOUTS[i];
      }
    }
    // 0 means an unknown tag, including null, since no TAGS entry equals null.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Any id other than BR's two gives null.
    return localId == BR._all ? "_all" : localId == BR.theme ? "theme" : null;
  }
}
