/*
 * Shows a black, full-screen pager of images described by a gallery JSON that arrives in the
 * intent. The class also supplies the page script that opens this gallery from a web page. start
 * packs the JSON and the story title as extras; onCreate parses them and builds one
 * GalleryImageFragment per image entry. Paging can be switched off and on again through
 * setScrollingEnabled, the ImageGalleryActions call.
 */
package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.actions.ImageGalleryActions;
import com.altero.pugpigbolt.ui.fragment.GalleryImageFragment;
import com.altero.pugpigbolt.ui.views.ViewPager;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages through a story's images, one GalleryImageFragment each. The gallery JSON is
 * {"images": [{"url", "caption", "copyright"}], "index": the image shown first}.
 */
public class ImageGalleryActivity extends AppCompatActivity implements ImageGalleryActions {
    /**
     * Intent extra keys shared by start, which writes them, and onCreate, which reads them.
     */
    private static final String GALLERY_JSON = "GALLERY_JSON";
    private static final String TITLE = "TITLE";

    /**
     * Makes a click on an image of the page open all the page's images in the gallery, through
     * the page's pugpigBridgeService.openImageGallery. Captions come from the image's figcaption
     * (else its alt text), copyrights from its data-copyright attribute.
     */
    private static final String IMAGE_CLICK_SCRIPT = "(function () {"
            + "if (window.boltGallery) return; window.boltGallery = true;"
            + "var imgs = [].slice.call(document.querySelectorAll('img'));"
            + "function info(img) { var fig = img.closest('figure'), cap = fig && fig.querySelector('figcaption');"
            + " return {url: img.currentSrc || img.src, caption: cap ? cap.textContent.trim() : (img.alt || ''),"
            + " copyright: img.getAttribute('data-copyright') || ''}; }"
            + "imgs.forEach(function (img, i) { img.addEventListener('click', function (e) {"
            + " if (!window.pugpigBridgeService) return; e.preventDefault();"
            + " pugpigBridgeService.openImageGallery(JSON.stringify({images: imgs.map(info), index: i})); }); });"
            + "})();";

    /**
     * Kept in a field so setScrollingEnabled can reach the pager after onCreate has built it.
     */
    private ViewPager pager;

    public static void start(Activity activity, String json, Story story) {
        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        intent.putExtra(GALLERY_JSON, json);
        // With no story, the title extra is null and onCreate sets a null title.
        intent.putExtra(TITLE, story != null ? story.getTitle() : null);
        activity.startActivity(intent);
    }

    public static void enableImageViewingForWebView(WebView webView) {
        // The script sets window.boltGallery on its first run, so evaluating it again on the same
        // page adds no second set of listeners. It collects the images when it runs, so images
        // added to the page later get no click handler.
        webView.evaluateJavascript(IMAGE_CLICK_SCRIPT, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(TITLE));
        JSONObject gallery = JSONUtils.parse(getIntent().getStringExtra(GALLERY_JSON));
        // A missing or non-array "images" value gives an empty array, and the pager then has no
        // pages.
        JSONArray images = gallery.optJSONArray("images") != null ? gallery.optJSONArray("images") : new JSONArray();

        pager = new ViewPager(this);
        pager.setId(R.id.ui_pager);
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
        // The state adapter lets off-screen pages be destroyed and rebuilt from getItem. Only the
        // visible image's fragment is resumed.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return images.length();
            }

            @Override
            public Fragment getItem(int position) {
                JSONObject image = images.optJSONObject(position) != null ? images.optJSONObject(position) : new JSONObject();
                Bundle args = new Bundle();
                args.putString(GalleryImageFragment.URL, image.optString("url"));
                args.putString(GalleryImageFragment.CAPTION, image.optString("caption"));
                args.putString(GalleryImageFragment.COPYRIGHTMESSAGE, image.optString("copyright"));
                Fragment fragment = new GalleryImageFragment();
                fragment.setArguments(args);
                return fragment;
            }
        });
        // Only on a fresh start; after a recreation the pager keeps its restored position. A
        // missing "index" gives 0, the first image.
        if (savedInstanceState == null) {
            pager.setCurrentItem(gallery.optInt("index"), false);
        }
    }

    @Override
    public void setScrollingEnabled(boolean enabled) {
        // Forwards straight to the custom ViewPager, which is built in onCreate, so calls before
        // onCreate would find no pager.
        pager.setScrollingEnabled(enabled);
    }
}
