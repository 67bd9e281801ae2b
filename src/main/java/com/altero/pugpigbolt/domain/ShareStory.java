package com.altero.pugpigbolt.domain;

import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shares a story through the system chooser and adds a dated story to the calendar.
 */
public class ShareStory {

    /** Sends the story's title and URL as text through the chooser. */
    public void shareItem(Story story) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, story.getTitle())
                .putExtra(Intent.EXTRA_TEXT, story.getTitle() + "\n" + story.getAbsoluteUrl());
        start(Intent.createChooser(send, story.getTitle()));
    }

    /** Opens the calendar's new-event screen with the title and the story's "date" as its start. */
    public void addToCalendar(Story story) {
        String date = story.json.optString("date");
        if (TextUtils.isEmpty(date)) return;
        try {
            // "Z" and "+01:00" offsets written as "+0000" and "+0100" for the Z pattern letter
            String rfc822 = date.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            long begin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(rfc822).getTime();
            start(new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, story.getTitle())
                    .putExtra(CalendarContract.Events.DESCRIPTION, story.getAbsoluteUrl())
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin));
        } catch (ParseException e) {
            App.getLog().w("Story date not ISO-8601: %s", date);
        }
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }
}
