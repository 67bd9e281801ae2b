/*
 * Shows one web page as a tab: the factory stores the tab name, URL and a scroll flag in the
 * arguments, and onCreateView configures the WebView through WebViewHelper, loads the URL with
 * config query parameters added and shows the page once loading finishes. Links the helper client
 * leaves unhandled may be opened outside the WebView and are then reported to analytics, and
 * onStart reports the tab's screen id.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentWebviewBinding;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;

public class WebViewFragment extends Fragment {
    private String name;

    private FragmentWebviewBinding binding;

    private Runnable onCreateViewListener;

    private static final String NAME = "WEBTAB_NAME";
    private static final String URL = "WEBTAB_URL";
    private static final String SCROLLABLE = "WEBTAB_SCROLLABLE";

    public WebViewFragment() {
        // Empty until onCreateView reads a bundle, so onStart before that reports /t/.
        name = "";
    }

    public static WebViewFragment create(String name, String url, boolean scrollable, Runnable mountingCallback) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(NAME, name);
        args.putString(URL, url);
        args.putBoolean(SCROLLABLE, scrollable);
        fragment.setArguments(args);
        fragment.setOnCreateViewListener(mountingCallback);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Runs before the view is inflated.
        if (onCreateViewListener != null) {
            onCreateViewListener.run();
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_webview, container, false);
        binding.setTheme(App.getTheme());

        // Saved state takes precedence over the arguments; onSaveInstanceState copies the
        // arguments, so both carry the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            name = savedInstanceState.getString(NAME);

            savedInstanceState.getBoolean(SCROLLABLE, true);

            final String urlFromEntry = savedInstanceState.getString(URL);
            // Without a URL, the WebView gets no client and nothing is loaded.
            if (urlFromEntry != null) {
                // Configured with tab_ prefixed to the name, and with the bridge flag given by
                // isBridgeSafeUrl for this URL.
                WebViewHelper.configureWebView(getActivity(), binding.webview, "tab_" + name, WebViewHelper.isBridgeSafeUrl(urlFromEntry));

                binding.webview.setWebViewClient(new WebViewHelperClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The first finished load swaps the progress view for the WebView; later
                        // loads skip this.
                        if (binding.webview.getVisibility() != View.VISIBLE) {
                            binding.webview.setVisibility(View.VISIBLE);
                            binding.webviewprogress.setVisibility(View.GONE);
                        }

                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean onWebViewUrlLoading(
                            WebView webview, String url) {
                        boolean handlingExternally = super.onWebViewUrlLoading(webview, url);

                        // An outside launch is tried only once the WebView has an original URL,
                        // which it lacks before its first page; a true result is logged and
                        // reported as an external link.
                        if (!handlingExternally && webview.getOriginalUrl() != null) {
                            handlingExternally = WebViewHelperClient.launchUrl(getActivity(),
                                    webview,
                                    url);

                            if (handlingExternally) {
                                App.getAnalytics().trackExternalLinkOpened(url, "Tab", null,null);
                                App.getLog().i("Web tab external open %s", url);
                            }

                        }

                        return handlingExternally;
                    }
                });

                // The URL gets the config query parameters just before loading; the saved
                // arguments keep the bare URL.
                String updatedUrl = WebViewHelper.injectConfigQueryParamsForUrl(urlFromEntry);

                binding.webview.loadUrl(updatedUrl);
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        // e.g. name podcasts gives /t/podcasts.
        String pageID = "/t/" + name;
        App.getAnalytics().setScreen(getActivity(), pageID, null, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The name, URL and flag are read back in onCreateView when the fragment is made again.
        if (getArguments() != null) outState.putAll(getArguments());
    }

    public void scrollToTop() {
        binding.webview.scrollTo(0,0);
    }

    public void setOnCreateViewListener(Runnable runnable) {
        onCreateViewListener = runnable;
    }
}
