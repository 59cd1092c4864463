/*
 * Copies the TextView's text, swaps each URLSpan for a subclass that keeps its URL and range but
 * draws without underline, and sets the copy back.
 */
package com.teltario.newaa.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class TextViewUtil {

    /**
     * Draws the text's links without underline; they stay links (same URL, same click).
     */
    public static void stripUnderlines(TextView textView) {
        // The copy can take span changes even when getText returns text that cannot be changed.
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Start and end are read first, because a removed span has no position left.
            text.removeSpan(span);
            text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        textView.setText(text);
    }

    private static class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The base class applies the link colour and underline; only the underline is turned
            // off afterwards.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
