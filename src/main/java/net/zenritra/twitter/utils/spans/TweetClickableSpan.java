/*
 * Base for clickable spans in tweet text that keeps the inherited link styling but turns off the
 * underline.
 */
package net.zenritra.twitter.utils.spans;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TweetClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        ds.setUnderlineText(false);
    }
}
