package com.altero.pugpigbolt.ui.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altero.pugpigbolt.R;

/**
 * Wraps an error view that holds a title (R.id.error_title), a message (R.id.error_message) and
 * a retry button (R.id.error_retry).
 */
public class LoadingErrorViewHelper {
    public final TextView title;
    public final TextView message;
    public final Button retryButton;
    private final View errorView;

    /**
     * Makes all three children visible again, as a previous use may have hidden some.
     */
    public LoadingErrorViewHelper(View errorView) {
        this.errorView = errorView;
        title = errorView.findViewById(R.id.error_title);
        message = errorView.findViewById(R.id.error_message);
        retryButton = errorView.findViewById(R.id.error_retry);
        title.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    public void fadeIn() {
        errorView.animate().cancel();
        errorView.setAlpha(0f);
        errorView.setVisibility(View.VISIBLE);
        errorView.animate().alpha(1f).setDuration(300).start();
    }

    public void hide() {
        errorView.animate().cancel();
        errorView.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return errorView.getVisibility() == View.VISIBLE;
    }
}
