/*
 * Applies the app's current theme (colours, fonts, icons, localised text and accessibility
 * descriptions) to the audio player, mini player, track list rows, list headers and action menus
 * that the audio library creates, and answers the library's requests for fallback images, header
 * subtitles, dialog wording, activity intents and bitmaps. Each callback reads the theme from
 * App.getTheme() when it runs and passes its values to private overloaded helpers. The
 * themeTextView and themeImageView overloads call one another from the most arguments down to the
 * fewest, so the shortest overload does the shared work. No state is kept between calls, so
 * callbacks can arrive in any order.
 */
package com.altero.pugpigbolt.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Size;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.actions.AudioActions;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.HistoryHeaderViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.util.RunnableWith;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.AudioPlayerActivity;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.MarkdownLinkParser;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * Has no fields, so any instance behaves the same, and every value comes from theme and
 * localisation lookups made during each call.
 */
public class BoltAudioUIEventListener implements UIEventListener {

    @Override
    public void onAudioPlayerCreated (AudioPlayerFragment fragment) {
        // Read once so that every view in this screen is styled from the same theme object, even
        // if the app's theme is swapped mid-call.
        BoltTheme theme = App.getTheme();

        fragment.getAudioPlayerContainer().setBackgroundColor(theme.getAudioplayer_backgroundcolor());

        fragment.getTopHeaderSeparator().setBackgroundColor(theme.getAudioplayer_headerview_separatortop_backgroundcolor());
        fragment.getBottomHeaderSeparator().setBackgroundColor(theme.getAudioplayer_headerview_separatorbottom_backgroundcolor());

        // The heading uses the font-style overload: the style transforms the localised text before
        // it is set, then applies itself to the view with 12 as the minimum size.
        themeTextView(fragment.getNowPlayingHeading(),
                StringUtils.getNamedLocalisableString("audioplayer_now_playing_title"),
                theme.getAudioplayer_headerview_nowplaying_title_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_title_font(),
                theme.audioplayer_headerview_nowplaying_title_fontstyle,
                12);

        // Only styling is set here; the track title's text is left to the library. If the view has
        // no content description yet, it copies whatever text the view holds at this moment.
        themeTextView(fragment.getNowPlayingTitle(),
                theme.getAudioplayer_headerview_nowplaying_track_title_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_track_title_font(),
                theme.getAudioplayer_headerview_nowplaying_track_title_fontsize());

        themeTextView(fragment.getNowPlayingSubtitle(),
                theme.getAudioplayer_headerview_nowplaying_track_subtitle_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_track_subtitle_font(),
                theme.getAudioplayer_headerview_nowplaying_track_subtitle_fontsize());

        themeTextView(fragment.getNowPlayingEmptyMessage(),
                StringUtils.getNamedLocalisableString("audioplayer_now_playing_nothing"),
                theme.getAudioplayer_headerview_nowplaying_track_title_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_track_title_font(),
                theme.getAudioplayer_headerview_nowplaying_track_title_fontsize());

        // The icon size is derived from the font size, so a track-URL font size of 14 gives a 14
        // dp icon, tinted with the same colour as the text.
        themeMaterialButton(fragment.getNowPlayingUserUrl(),
                StringUtils.getNamedLocalisableString("audioplayer_now_playing_track_url_button"),
                theme.getAudioplayer_headerview_nowplaying_track_url_textcolor(),
                theme.getAudioplayer_headerview_nowplaying_track_url_font(),
                theme.getAudioplayer_headerview_nowplaying_track_url_fontsize());

        // Only the description is set; the picture comes from the library, which can fall back to
        // getFallbackNowPlayingImage.
        themeImageView(fragment.getNowPlayingImage(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_now_playing_image"));

        fragment.getAudioItemList().setBackgroundColor(theme.getAudioplayer_tracklist_backgroundcolor());

        fragment.getControlsContainer().setBackgroundColor(theme.getAudioplayer_control_backgroundcolor());

        SeekBar seekbar = fragment.getSeekBar();
        seekbar.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_slider"));
        // The progress and the track behind it both get the same slider colour, so only the
        // thumb's colour sets it apart.
        seekbar.setProgressTintList(ColorStateList.valueOf(theme.getAudioplayer_control_slider_tintcolor()));
        seekbar.setProgressBackgroundTintList(ColorStateList.valueOf(theme.getAudioplayer_control_slider_tintcolor()));
        // SRC_ATOP keeps the thumb drawable's shape and alpha while painting its pixels in the
        // thumb colour.
        seekbar.getThumb().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(theme.getAudioplayer_control_slider_thumbtintcolor(), BlendModeCompat.SRC_ATOP));

        // The localised string becomes the view's text. Because the four-argument helper copies
        // text into an empty content description, it also becomes the description unless the
        // layout already set one.
        themeTextView(fragment.getTimeElapsed(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_time_elapsed"),
                theme.getAudioplayer_control_timeelapsed_textcolor(),
                theme.getAudioplayer_control_timeelapsed_font(),
                theme.getAudioplayer_control_timeelapsed_fontsize());

        themeTextView(fragment.getTrackLength(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_track_length"),
                theme.getAudioplayer_control_tracklength_textcolor(),
                theme.getAudioplayer_control_tracklength_font(),
                theme.getAudioplayer_control_tracklength_fontsize());

        // This overload sets no text or description; onPlaybackRateUpdated sets the description
        // whenever the speed changes.
        themeMaterialButton(fragment.getPlaybackRateButton(),
                theme.getAudioplayer_control_playbackrate_textcolor(),
                theme.getAudioplayer_control_playbackrate_font(),
                theme.getAudioplayer_control_playbackrate_fontsize(),
                ColorStateList.valueOf(theme.getAudioplayer_control_playbackrate_outlinecolor()));

        themeImageButton(fragment.getDownloadButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_download"),
                theme.getAudioplayer_control_downloadbutton_image(),
                theme.getAudioplayer_control_downloadbutton_tintcolor());

        // Passing null as the description clears any description set by the layout. Passing null
        // as the image keeps the layout's drawable but still tints it.
        themeImageView(fragment.getDownloadingIndicator(),
                null,
                null,
                theme.getAudioplayer_control_downloadbutton_tintcolor());

        themeImageView(fragment.getDownloadedIndicator(),
                null,
                theme.getAudioplayer_control_check_image(),
                theme.getAudioplayer_control_check_tintcolor());

        // For each control, the theme image replaces the layout drawable only when the theme
        // supplies one; the tint is applied either way.
        themeImageButton(fragment.getPreviousTrackButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_previous"),
                theme.getAudioplayer_control_previoustrack_image(),
                theme.getAudioplayer_control_previoustrack_tintcolor());

        themeImageButton(fragment.getSkipBehindButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_skip_behind"),
                theme.getAudioplayer_control_skipbehindbutton_image(),
                theme.getAudioplayer_control_skipbehindbutton_tintcolor());

        themeImageButton(fragment.getPlayButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_play"),
                theme.getAudioplayer_control_playbutton_image(),
                theme.getAudioplayer_control_playbutton_tintcolor());

        themeImageButton(fragment.getPauseButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_pause"),
                theme.getAudioplayer_control_pausebutton_image(),
                theme.getAudioplayer_control_pausebutton_tintcolor());

        themeImageButton(fragment.getSkipAheadButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_skip_ahead"),
                theme.getAudioplayer_control_skipaheadbutton_image(),
                theme.getAudioplayer_control_skipaheadbutton_tintcolor());

        themeImageButton(fragment.getNextTrackButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_next"),
                theme.getAudioplayer_control_nexttrackbutton_image(),
                theme.getAudioplayer_control_nexttrackbutton_tintcolor());

        themeImageButton(fragment.getShareButton(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_share"),
                theme.getAudioplayer_control_sharebutton_image(),
                theme.getAudioplayer_control_sharebutton_tintcolor());

        ProgressBar buffering = fragment.getBufferingSpinner();
        buffering.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_control_loading_spinner"));
        // The spinner reuses the play button's tint. SRC_IN draws the colour only where the
        // indeterminate drawable is opaque.
        buffering.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(theme.getAudioplayer_control_playbutton_tintcolor(), BlendModeCompat.SRC_IN));
    }

    @Override
    public Drawable getFallbackNowPlayingImage () {
        // Returned for the library to show when the current track has no image of its own.
        return App.getTheme().getAudioplayer_headerview_nowplaying_default_image();
    }

    @Override
    public void onMiniAudioPlayerCreated (MiniAudioPlayerFragment fragment) {
        BoltTheme theme = App.getTheme();
        fragment.getMiniPlayerView().setBackgroundColor(theme.getMiniplayer_backgroundColor());

        ProgressBar progressBar = fragment.getProgressBar();
        progressBar.setProgressTintList(ColorStateList.valueOf(theme.getMiniplayer_progress_indicator_color()));
        progressBar.setBackgroundColor(theme.getMiniplayer_progress_indicator_backgroundcolor());

        // 16 here is a fixed text size in sp, not a theme value.
        themeTextView(fragment.getTitle(),
                theme.getMiniplayer_track_title_textColor(),
                theme.getMiniplayer_track_title_font(),
                16);

        // The play, pause and skip-behind icons share one colour. Their null descriptions clear
        // any set by the layout.
        int controlsColor = theme.getMiniplayer_iconColor();
        themeImageButton(fragment.getPlayButton(), null, theme.getMiniplayer_play_icon(), controlsColor);
        themeImageButton(fragment.getPauseButton(), null, theme.getMiniplayer_pause_icon(), controlsColor);
        themeImageButton(fragment.getSkipBehindButton(), null, theme.getMiniplayer_skipbehind_icon(), controlsColor);
    }

    @Override
    public Drawable getFallbackNowPlayingMiniImage () {
        return App.getTheme().getMiniplayer_default_image();
    }

    @Override
    public void onHistoryAudioCreated (AudioViewHolder holder) {
        // The shared row styling runs first, then the row-level description is set on the whole
        // item view.
        themeAudioViewHolder(holder);
        holder.itemView.setContentDescription(
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_history"));
    }

    /**
     * Queued rows get the shared row styling plus download, downloading and drag-handle icons,
     * which history rows do not get.
     */
    @Override
    public void onQueuedAudioCreated (AudioViewHolder holder) {
        themeAudioViewHolder(holder);
        BoltTheme theme = App.getTheme();

        holder.itemView.setContentDescription(
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_up_next"));

        themeImageView(holder.getDownload(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_download_icon"),
                theme.getAudioplayer_tracklist_cell_downloadbutton_image(),
                theme.getAudioplayer_tracklist_cell_downloadbutton_tintcolor());

        themeImageView(holder.getDownloading(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_downloading_icon"),
                null,
                theme.getAudioplayer_tracklist_cell_downloadbutton_tintcolor());

        // The handle's existing description is passed back in, because the helper chain always
        // calls setContentDescription and would otherwise overwrite it.
        themeImageView(holder.getHandle(),
                holder.getHandle().getContentDescription(),
                theme.getAudioplayer_tracklist_cell_dragbutton_image(),
                theme.getAudioplayer_tracklist_cell_dragbutton_tintcolor());
    }

    /**
     * Shared by the history and queue row callbacks. It styles only the parts both row types have.
     */
    private void themeAudioViewHolder (AudioViewHolder holder) {
        BoltTheme theme = App.getTheme();

        holder.getContainer().setBackgroundColor(theme.getAudioplayer_tracklist_cell_backgroundcolor());

        themeTextView(holder.getTitle(),
                theme.getAudioplayer_tracklist_cell_title_textcolor(),
                theme.getAudioplayer_tracklist_cell_title_font(),
                theme.getAudioplayer_tracklist_cell_title_fontsize());

        themeTextView(holder.getSubtitle(),
                theme.getAudioplayer_tracklist_cell_subtitle_textcolor(),
                theme.getAudioplayer_tracklist_cell_subtitle_font(),
                theme.getAudioplayer_tracklist_cell_subtitle_fontsize());

        // The separator is a text view, so its theme colour is applied as text colour rather than
        // background.
        holder.getSeparator().setTextColor(theme.getAudioplayer_tracklist_cell_separatorcolor());

        // The duration reuses the subtitle's colour, font and size so the two read as one line.
        themeTextView(holder.getDuration(),
                theme.getAudioplayer_tracklist_cell_subtitle_textcolor(),
                theme.getAudioplayer_tracklist_cell_subtitle_font(),
                theme.getAudioplayer_tracklist_cell_subtitle_fontsize());

        themeImageView(holder.getImage(),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_image"));
    }

    @Override
    public void onQueueHeaderCreated (QueueHeaderViewHolder holder) {
        BoltTheme theme = App.getTheme();
        // The description goes on the whole header item, separate from the title text's own
        // description.
        holder.itemView.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_header_up_next"));
        holder.getRoot().setBackgroundColor(theme.getAudioplayer_tracklist_header_backgroundcolor());
        holder.getSeparator().setBackgroundColor(theme.getAudioplayer_headerview_separatorcolor());

        themeTextView(holder.getTitle(),
                StringUtils.getNamedLocalisableString("audioplayer_header_title_up_next"),
                theme.getAudioplayer_tracklist_header_title_textcolor(),
                theme.getAudioplayer_tracklist_header_title_font(),
                theme.audioplayer_tracklist_header_title_fontstyle,
                12);

        themeTextView(holder.getSubtitle(),
                theme.getAudioplayer_tracklist_header_subtitle_textcolor(),
                theme.getAudioplayer_tracklist_header_subtitle_font(),
                theme.getAudioplayer_tracklist_header_subtitle_fontsize());

        // The visible label and the spoken description come from different localised keys.
        themeButton(holder.getClearButton(),
                StringUtils.getNamedLocalisableString("audioplayer_clear_all_label"),
                StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_clear_all_button"),
                theme.getAudioplayer_headerview_controls_clearallbutton_textcolor(),
                theme.getAudioplayer_headerview_controls_clearallbutton_font(),
                theme.getAudioplayer_headerview_controls_clearallbutton_fontsize());

        // The download icon and the check icon take the theme's off and on images respectively.
        // The library decides which of them is shown.
        themeImageView(holder.getDownloadIcon(),
                null,
                theme.getAudioplayer_tracklist_header_downloadbutton_image(),
                theme.getAudioplayer_tracklist_header_downloadbutton_tintcolor());

        themeImageView(holder.getCheckIcon(),
                null,
                theme.getAudioplayer_tracklist_header_downloadbutton_onimage(),
                theme.getAudioplayer_tracklist_header_downloadbutton_ontintcolor());

    }

    @Override
    public void onHistoryHeaderCreated (HistoryHeaderViewHolder holder) {
        BoltTheme theme = App.getTheme();
        holder.itemView.setContentDescription(StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_header_history"));

        holder.getContainer().setBackgroundColor(theme.getAudioplayer_tracklist_header_backgroundcolor());
        holder.getSeparator().setBackgroundColor(theme.getAudioplayer_headerview_separatorcolor());

        // Uses the same title styling and minimum size of 12 as the queue header; only the
        // localised key differs.
        themeTextView(holder.getTitle(),
                StringUtils.getNamedLocalisableString("audioplayer_header_title_history"),
                theme.getAudioplayer_tracklist_header_title_textcolor(),
                theme.getAudioplayer_tracklist_header_title_font(),
                theme.audioplayer_tracklist_header_title_fontstyle,
                12);
    }

    @Override
    public Drawable getFallbackAudioViewHolderImage () {
        return App.getTheme().getAudioplayer_tracklist_cell_default_image();
    }

    @Override
    public String getQueuedHeaderSubtitle (int numberOfTracks, String totalDuration) {
        // Returns an empty subtitle for zero or negative counts, so no format strings are looked
        // up in that case.
        if (numberOfTracks < 1) { return ""; }

        // Builds a plural-aware key from the count. If the plural lookup for 3 yields a suffix
        // such as other, the key becomes audioplayer_number_of_tracks_other, and that localised
        // pattern is formatted with 3 as its only argument.
        String trackCount = String.format(
                StringUtils.getNamedLocalisableString(
                        String.format("audioplayer_number_of_tracks_%s",
                        StringUtils.getLocalisableQuantityString(R.plurals.plural_rule, numberOfTracks))),
                numberOfTracks);

        // The up-next pattern receives two arguments in order: the count text built above, then
        // the duration string exactly as the caller passed it.
        return String.format(
                StringUtils.getNamedLocalisableString("audioplayer_header_subtitle_up_next"),
                trackCount,
                totalDuration);
    }

    @Override
    public void onEmptyQueueCreated (AudioItemAdapter.EmptyQueueHolder holder) {
        BoltTheme theme = App.getTheme();

        // Markdown links in the localised message become clickable spans whose callback routes
        // through handleUrl with the holder's context. LinkMovementMethod is what lets those spans
        // receive taps.
        themeTextView(holder.getMessage(),
                MarkdownLinkParser.spannedStringFromMarkdownString(
                        StringUtils.getNamedLocalisableString("audioplayer_no_tracks_up_next_title"), url -> handleUrl(holder.itemView.getContext(), url)),
                LinkMovementMethod.getInstance(),
                theme.getAudioplayer_tracklist_notracks_title_textcolor(),
                theme.getAudioplayer_tracklist_notracks_title_font(),
                theme.getAudioplayer_tracklist_notracks_title_fontsize());
    }

    @Override
    public void onPlaybackRateUpdated (MaterialButton playbackRateButton, float speed) {
        // The speed float is the format argument for the playback-rate description.
        playbackRateButton.setContentDescription(StringUtils.getLocalisableString(R.string.pugpig_audioplayer_description_control_playback_rate, speed));
    }

    @Override
    public void onActionsPopupCreated (AudioActionsPopupWindow popup) {
        // The popup and the bottom sheet share their button styling through onPopupActionCreated.
        onPopupActionCreated(popup);
    }

    @Override
    public void onActionsBottomSheetCreated (AudioActionsBottomSheet sheet) {
        // Shared action styling runs first; the header and the two extra buttons are styled only
        // for the bottom sheet.
        onPopupActionCreated(sheet);

        BoltTheme theme = App.getTheme();
        int backgroundcolor = theme.getAudioplayer_actions_button_backgroundcolor();
        int textcolor = theme.getAudioplayer_actions_button_textcolor();
        Typeface font = theme.getAudioplayer_actions_button_font();

        themeTextView(sheet.getHeaderTitle(),
                theme.getAudioplayer_actions_header_title_textcolor(),
                theme.getAudioplayer_actions_header_title_font(),
                theme.getAudioplayer_actions_header_title_fontsize());

        themeTextView(sheet.getHeaderSubtitle(),
                theme.getAudioplayer_actions_header_subtitle_textcolor(),
                theme.getAudioplayer_actions_header_subtitle_font(),
                theme.getAudioplayer_actions_header_subtitle_fontsize());

        themeTextView(sheet.getHeaderDuration(),
                theme.getAudioplayer_actions_header_duration_textcolor(),
                theme.getAudioplayer_actions_header_duration_font(),
                theme.getAudioplayer_actions_header_duration_fontsize());

        Drawable headerIcon = theme.getAudioplayer_actions_header_icon();
        // Without a theme icon, the layout's header icon is left in place.
        if (headerIcon != null) {
            sheet.getHeaderIcon().setImageDrawable(headerIcon);
        }

        themeMaterialButton(sheet.getShareButton(),
                StringUtils.getNamedLocalisableString("audioplayer_share_url"),
                theme.getAudioplayer_actions_shareurl_icon(),
                textcolor,
                backgroundcolor,
                font);

        themeMaterialButton(sheet.getUrlButton(),
                StringUtils.getNamedLocalisableString("audioplayer_go_to_parent"),
                theme.getAudioplayer_actions_gotoparent_icon(),
                textcolor,
                backgroundcolor,
                font);
    }

    /**
     * Styles the buttons common to every AudioActions container. All of them share one text
     * colour, background colour and font read from the theme.
     */
    public void onPopupActionCreated (AudioActions actions) {
        BoltTheme theme = App.getTheme();
        // Colours the container behind the buttons separately from the buttons' own background
        // tint.
        actions.getContentView().setBackgroundColor(theme.getAudioplayer_actions_backgroundcolor());

        int backgroundcolor = theme.getAudioplayer_actions_button_backgroundcolor();
        int textcolor = theme.getAudioplayer_actions_button_textcolor();
        Typeface font = theme.getAudioplayer_actions_button_font();

        themeMaterialButton(actions.getPlayNowButton(),
                StringUtils.getNamedLocalisableString("audioplayer_play_article_now"),
                theme.getAudioplayer_actions_playnow_icon(),
                textcolor,
                backgroundcolor,
                font);

        themeMaterialButton(actions.getPlayNextButton(),
                StringUtils.getNamedLocalisableString("audioplayer_play_article_next"),
                theme.getAudioplayer_actions_playnext_icon(),
                textcolor,
                backgroundcolor,
                font);

        themeMaterialButton(actions.getAddToQueueButton(),
                StringUtils.getNamedLocalisableString("audioplayer_add_article_to_queue"),
                theme.getAudioplayer_actions_addtoqueue_icon(),
                textcolor,
                backgroundcolor,
                font);

        themeMaterialButton(actions.getAddToQueueButton(),
                StringUtils.getNamedLocalisableString("audioplayer_add_article_to_queue"),
                theme.getAudioplayer_actions_addtoqueue_icon(),
                textcolor,
                backgroundcolor,
                font);

        themeMaterialButton(actions.getGoToQueueButton(),
                StringUtils.getNamedLocalisableString("audioplayer_go_to_queue"),
                theme.getAudioplayer_actions_gotoqueue_icon(),
                textcolor,
                backgroundcolor,
                font);
    }

    @Override
    public void onOpenAudioPlayer (Context context) {
        // Opens the full player screen from whatever context the library passes.
        context.startActivity(new Intent(context, AudioPlayerActivity.class));
    }

    @Override
    public PendingIntent getAudioNotificationPendingIntent () {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // creates a new one. Notifications still holding the old one can no longer send it.
        return PendingIntent.getActivity(
                App.getContext(), 0, new Intent(App.getContext(), AudioPlayerActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    @Override
    public AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText () {
        // The returned object looks up each string when its method is called, so the text follows
        // the localisation in force at that moment.
        return new AudioPlayerFragment.AlertDialogText() {
            @Override
            public String message () { return StringUtils.getNamedLocalisableString("audioplayer_clear_all_alert_title"); }

            @Override
            public String positive () {
                return StringUtils.getNamedLocalisableString("audioplayer_clear_all_alert_confirm");
            }

            @Override
            public String negative () {
                return StringUtils.getNamedLocalisableString("audioplayer_clear_all_alert_cancel");
            }
        };
    }

    @Override
    public AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText () {
        // Positive keeps the queue and negative clears it, so the dialog's buttons map onto those
        // two choices.
        return new AudioPlayerFragment.AlertDialogText() {
            @Override
            public String message () { return StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_alert_message"); }

            @Override
            public String positive () { return StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_alert_keep_queue"); }

            @Override
            public String negative () { return StringUtils.getNamedLocalisableString("pugpig_audioplayer_description_tracklist_cell_alert_clear_queue"); }
        };
    }

    @Override
    public void retrieveBitmapFromUri (String uri, Size size, RunnableWith<Bitmap> completion) {
        // The bundle's drawable is unwrapped to its bitmap. A null drawable yields a null bitmap,
        // so the completion must accept null.
        BoltBundle.activeBundle.getBitmapDrawable(uri, size, drawable -> completion.run(drawable != null ? drawable.getBitmap() : null));
    }

    /**
     * Passes the URL to the app's deep link handling.
     * @param context Context on which to base the new activity.
     * @param url URL which was clicked.
     */
    @Override
    public void handleUrl (Context context, String url) {
        // Uri.parse does not validate the string, so malformed text reaches handleDeepLink
        // unchanged.
        App.handleDeepLink(context, Uri.parse(url), false);
    }


    /**
     * Unlike the text-view helpers, this one sets text and description as given, with no copy of
     * text into the description. The size is set explicitly in scaled pixels.
     */
    private void themeButton (Button button, String text, String description, int textColor, Typeface font, float size) {
        button.setText(text);
        button.setContentDescription(description);
        button.setTextColor(textColor);
        button.setTypeface(font);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * The colour filter is applied even when no theme image is given, so the layout's drawable is
     * tinted too.
     */
    private void themeImageButton (ImageButton button, String description, Drawable image, int color) {
        button.setContentDescription(description);
        if (image != null) {
            button.setImageDrawable(image);
        }
        button.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
    }

    /**
     * Uses one colour for both text and icon. The float size sets the text in sp, and its
     * truncated int sets the icon in dp, so 14.5 gives 14.5 sp text and a 14 dp icon.
     */
    private void themeMaterialButton (MaterialButton button, String text, int color, Typeface font, float size) {
        button.setText(text);
        button.setTextColor(color);
        button.setTypeface(font);
        button.setTextSize(size);
        button.setIconSize(Display.dpToPixels((int)size));
        button.setIconTint(ColorStateList.valueOf(color));
    }

    /**
     * Sets no text, so the library stays in charge of the label, such as a playback speed. Only
     * the text style and outline colour change.
     */
    private void themeMaterialButton (MaterialButton button, int textColor, Typeface font, float size, ColorStateList outlineColor) {
        button.setTextColor(textColor);
        button.setTypeface(font);
        button.setTextSize(size);
        button.setStrokeColor(outlineColor);
    }

    /**
     * The icon tint is set before the icon. When the theme has no icon, the layout's icon keeps
     * its own tint.
     */
    private void themeMaterialButton (MaterialButton button, String text, Drawable icon, int textColor, int backgroundColor, Typeface font) {
        button.setText(text);
        if (icon != null) {
            button.setIconTint(ColorStateList.valueOf(textColor));
            button.setIcon(icon);
        }
        button.setTextColor(textColor);
        // A single-colour tint list gives the button the same background in every state, including
        // pressed and disabled.
        button.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        button.setTypeface(font);
    }

    /**
     * Chains to the description-and-image overload first, then tints whatever drawable the view
     * ends up with.
     */
    private void themeImageView (ImageView imageView, CharSequence description, Drawable image, int color) {
        themeImageView(imageView, description, image);
        imageView.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
    }

    private void themeImageView (ImageView imageView, CharSequence description, Drawable image) {
        themeImageView(imageView, description);
        // A null theme image keeps the current drawable rather than clearing it.
        if (image != null) {
            imageView.setImageDrawable(image);
        }
    }

    /**
     * End of the image chain. A null description clears any existing one.
     */
    private void themeImageView (ImageView imageView, CharSequence description) {
        imageView.setContentDescription(description);
    }

    /**
     * The movement method is set after the text and styling, so clickable spans in the text
     * receive taps.
     */
    private void themeTextView (TextView textView, CharSequence text, MovementMethod movementMethod, int color, Typeface font, float size) {
        themeTextView(textView, text, color, font, size);
        textView.setMovementMethod(movementMethod);
    }

    /**
     * The font style transforms the text before it is set. Its apply step runs after the base
     * styling, so any size it sets overrides the setTextSize(minimumSize) call.
     */
    private void themeTextView (TextView textView, String text, int color, Typeface font, BoltTheme.FontStyle fontStyle, int minimumSize) {
        themeTextView(textView, fontStyle.transform(text), color, font, minimumSize);
        fontStyle.apply(textView, minimumSize);
    }

    /**
     * Text is set before styling so that the description fallback below sees the new text.
     */
    private void themeTextView (TextView textView, CharSequence text, int color, Typeface font, float size) {
        textView.setText(text);
        themeTextView(textView, color, font, size);
    }

    /**
     * End of the text chain. It sets colour, font and size in sp without touching the text.
     */
    private void themeTextView (TextView textView, int color, Typeface font, float size) {
        textView.setTextColor(color);
        textView.setTypeface(font);
        textView.setTextSize(size);
        // The text is copied into the description only when none exists, so a description set
        // earlier is kept. A description copied here is not updated by later text changes.
        if (TextUtils.isEmpty(textView.getContentDescription())) {
            textView.setContentDescription(textView.getText());
        }
    }
}
