package com.altero.pugpigbolt.screens;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.ImageGalleryActivity;

import org.junit.Test;

public class GalleryTest extends ScreensBase {

    /** The gallery as a story page opens it, with its image downloaded. */
    static ImageGalleryActivity openGallery() throws Exception {
        // Opens story n2 with the story screen's helper, calls its bridge with a one-image
        // gallery, and waits until the image view is visible after the download.
        ContentActivity story = StoryScreenTest.openStory("n2");
        bridge(StoryScreenTest.web(story)).openImageGallery(
                "{\"images\":[{\"url\":\"http://localhost:8421/images/gallery.png\",\"caption\":\"The park\",\"copyright\":\"(c) Council\"}],\"index\":0}");
        ImageGalleryActivity gallery = (ImageGalleryActivity) next();
        waitFor(() -> gallery.findViewById(R.id.gallery_image).getVisibility() == View.VISIBLE);
        return gallery;
    }

    static void touch(View view, int action, long time, float y) {
        // Each event has down time 0, the given event time and x fixed at 100, so only y and
        // timing vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 100, y, 0));
    }

    @Test
    public void imageShowsWithCaptionAndCopyright() throws Exception {
        ImageGalleryActivity gallery = openGallery();
        TextView caption = gallery.findViewById(R.id.gallery_caption);
        TextView copyright = gallery.findViewById(R.id.gallery_copyright);
        assertNotNull(((android.widget.ImageView) gallery.findViewById(R.id.gallery_image)).getDrawable());
        assertTrue(caption.isShown() && copyright.isShown());
        assertEquals("The park", caption.getText().toString());
        assertEquals("(c) Council", copyright.getText().toString());
    }

    @Test
    public void tapTogglesCaption() throws Exception {
        TextView caption = openGallery().findViewById(R.id.gallery_caption);
        // The caption starts at three lines; each tap switches it between 3 and 100.
        assertEquals(3, caption.getMaxLines());
        caption.performClick();
        assertEquals(100, caption.getMaxLines());
        caption.performClick();
        assertEquals(3, caption.getMaxLines());
    }

    @Test
    public void zoomTurnsPagingOff() throws Exception {
        ImageGalleryActivity gallery = openGallery();
        View image = gallery.findViewById(R.id.gallery_image);
        View pager = gallery.findViewById(R.id.ui_pager);
        // Before zooming, the pager accepts a down event.
        assertTrue(pager.onTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 1, 1, 0)));
        // Two quick taps, the first lifting at 50 ms and the second landing at 150 ms, zoom the
        // image; after that the pager refuses the same down event.
        touch(image, ACTION_DOWN, 0, 100);
        touch(image, ACTION_UP, 50, 100);
        touch(image, ACTION_DOWN, 150, 100);
        touch(image, ACTION_UP, 200, 100);
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void dismissClosesGallery() throws Exception {
        ImageGalleryActivity gallery = openGallery();
        View image = gallery.findViewById(R.id.gallery_image);
        // A drag from y 100 to y 400 within 30 ms closes the gallery.
        touch(image, ACTION_DOWN, 0, 100);
        touch(image, ACTION_MOVE, 10, 200);
        touch(image, ACTION_MOVE, 20, 300);
        touch(image, ACTION_UP, 30, 400);
        assertTrue(gallery.isFinishing());
    }
}
