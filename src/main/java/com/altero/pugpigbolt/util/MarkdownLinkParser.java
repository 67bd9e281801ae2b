package com.altero.pugpigbolt.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownLinkParser {
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]*)\\]\\(([^)\\s]*)\\)");

    /**
     * Turns each markdown link "[text](url)" into the text with a clickable span that calls
     * onLink with the url. Other text stays as it is; null gives an empty string. The view
     * showing the result needs a LinkMovementMethod for the clicks.
     */
    public static CharSequence spannedStringFromMarkdownString(String markdown, IRunnableWith<String> onLink) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (markdown == null) {
            return builder;
        }
        Matcher matcher = LINK.matcher(markdown);
        int last = 0;
        while (matcher.find()) {
            builder.append(markdown, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(1));
            String url = matcher.group(2);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    onLink.run(url);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(markdown, last, markdown.length());
        return builder;
    }
}
