package net.zenritra.twitter.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A URLSpan that keeps the link color and click handling but draws no underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
