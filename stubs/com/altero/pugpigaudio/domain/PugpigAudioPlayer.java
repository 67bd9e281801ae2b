// Stand-in for the audio player library (the real one can't be had). It plays no sound (there is no
// audio device here): "playing" is state only. Queue, history, current track and notification are real.
package com.altero.pugpigaudio.domain;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;

import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The player state: the current track, the queue (up next) and the history (most recent first).
 * Changes are made on the main thread; the views register with addOnChangeListener.
 */
public class PugpigAudioPlayer {

    /** A track and the story it belongs to. */
    public static class Track {
        public final String id, title, subtitle, url, imageUrl, parentUrl, shareUrl;
        /** In seconds. */
        public final int duration;

        /**
         * @param parentUrl link to the track's story, handed to UIEventListener.handleUrl
         * @param shareUrl text the share buttons share
         */
        public Track(String id, String title, String subtitle, String url, String imageUrl, int duration, String parentUrl, String shareUrl) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.url = url;
            this.imageUrl = imageUrl;
            this.duration = duration;
            this.parentUrl = parentUrl;
            this.shareUrl = shareUrl;
        }
    }

    private static final String CHANNEL_ID = "audio";
    private static final int NOTIFICATION_ID = 1001;

    private static Context context;
    private static UIEventListener listener;
    private static Track current;
    private static final List<Track> queue = new ArrayList<>();
    private static final List<Track> history = new ArrayList<>();
    private static final List<Runnable> changeListeners = new ArrayList<>();
    private static boolean playing;
    private static int position;

    public static void init(Context ctx, UIEventListener uiEventListener) {
        context = ctx.getApplicationContext();
        listener = uiEventListener;
        current = null;
        queue.clear();
        history.clear();
        changeListeners.clear();
        playing = false;
        position = 0;
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** Puts the mini player in the container; it stays hidden while no track is current. */
    public static void populateViewWithMiniPlayer(int containerViewId, FragmentManager fragmentManager) {
        // The bar is only a view of the player state, so losing it with a saved state does no harm.
        fragmentManager.beginTransaction().replace(containerViewId, new MiniAudioPlayerFragment()).commitAllowingStateLoss();
    }

    public static UIEventListener getListener() { return listener; }

    public static Track getCurrent() { return current; }

    public static List<Track> getQueue() { return Collections.unmodifiableList(queue); }

    public static List<Track> getHistory() { return Collections.unmodifiableList(history); }

    public static boolean isPlaying() { return playing; }

    /** Position in the current track, in seconds. */
    public static int getPosition() { return position; }

    public static void addOnChangeListener(Runnable r) { changeListeners.add(r); }

    public static void removeOnChangeListener(Runnable r) { changeListeners.remove(r); }

    /** Makes the track current and playing; the previous one goes to the history. */
    public static void play(Track track) {
        remove(queue, track.id);
        remove(history, track.id);
        if (current != null && !current.id.equals(track.id)) history.add(0, current);
        current = track;
        playing = true;
        position = 0;
        changed();
    }

    /** Queues the track first, or makes it current (paused) when nothing is. */
    public static void playNext(Track track) { enqueue(track, true); }

    /** Queues the track last, or makes it current (paused) when nothing is. */
    public static void addToQueue(Track track) { enqueue(track, false); }

    private static void enqueue(Track track, boolean first) {
        if (current != null && current.id.equals(track.id)) return;
        remove(queue, track.id);
        if (current == null) {
            current = track;
            position = 0;
        } else {
            queue.add(first ? 0 : queue.size(), track);
        }
        changed();
    }

    public static void clearQueue() {
        queue.clear();
        changed();
    }

    /** The first queued track becomes current; with an empty queue nothing is. */
    public static void next() {
        if (current != null) history.add(0, current);
        current = queue.isEmpty() ? null : queue.remove(0);
        playing &= current != null;
        position = 0;
        changed();
    }

    /** The last played track becomes current again, the current one goes back to the queue's top. */
    public static void previous() {
        if (!history.isEmpty()) {
            if (current != null) queue.add(0, current);
            current = history.remove(0);
        }
        position = 0;
        changed();
    }

    public static void setPlaying(boolean isPlaying) {
        playing = isPlaying && current != null;
        changed();
    }

    public static void seekTo(int seconds) {
        position = current == null ? 0 : Math.max(0, Math.min(seconds, current.duration));
        changed();
    }

    private static void remove(List<Track> list, String id) {
        for (Iterator<Track> i = list.iterator(); i.hasNext(); ) {
            if (i.next().id.equals(id)) i.remove();
        }
    }

    private static void changed() {
        if (current == null) {
            notificationManager().cancel(NOTIFICATION_ID);
        } else {
            notificationManager().notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                    .setContentTitle(current.title)
                    .setContentText(current.subtitle)
                    .setContentIntent(listener.getAudioNotificationPendingIntent())
                    .setOnlyAlertOnce(true)
                    .build());
        }
        for (Runnable r : new ArrayList<>(changeListeners)) r.run();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
