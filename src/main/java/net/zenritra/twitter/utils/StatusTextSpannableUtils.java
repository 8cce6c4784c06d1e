/*
 * Turns a tweet's text into a SpannableString whose mentions, hashtags and links are coloured and,
 * optionally, clickable. Retweets are unwrapped first, so the original tweet's text and entities
 * are used. replaceEntityUrls then swaps each entity URL for its display URL, and all span
 * positions are found in that rewritten text. Click spans are added only when a listener is given;
 * colour spans are always added.
 */
package net.zenritra.twitter.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.spans.TweetClickableSpan;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

public class StatusTextSpannableUtils {

    /**
     * Returns the retweeted status for a retweet, else the status itself; every lookup in
     * buildSpannableText reads this result.
     */
    private static Status unwrapRetweet(Status status) {
        if (status.isRetweet()) {
            return status.getRetweetedStatus();
        }
        return status;
    }

    /**
     * Media links also report through onUrlClick, with the entity's short URL rather than its
     * display text.
     */
    public interface OnTweetLinkClickListener {
        void onHashtagClick(HashtagEntity entity);

        void onUserMentionClick(UserMentionEntity entity);

        void onUrlClick(String url);
    }

    public static SpannableString toSpannable(Context context, Status status) {
        // With no listener, the result carries colour spans only and nothing is clickable.
        return buildSpannableText(context, status, null);
    }

    public static SpannableString buildSpannableText(final Context context, Status status, final OnTweetLinkClickListener callback) {
        Status displayedStatus = unwrapRetweet(status);

        // The offsets found below refer to this rewritten text, which is also the spannable's
        // content, so they line up.
        String text = replaceEntityUrls(displayedStatus);

        final SpannableString spannableString = new SpannableString(text);

        for (final UserMentionEntity entity : displayedStatus.getUserMentionEntities()) {
            // The screen name is inserted into a format string resource and compiled as a pattern.
            // find runs once, so only the first match in the text is styled, even if the name
            // appears more than once.
            Pattern pattern = Pattern.compile(context.getString(R.string.screen_name_format, entity.getScreenName()));
            Matcher matcher = pattern.matcher(spannableString);
            if (matcher.find()) {
                if (callback != null) {
                    spannableString.setSpan(new TweetClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            callback.onUserMentionClick(entity);
                        }
                    }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.accent)),
                        matcher.start(),
                        matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        for (final HashtagEntity entity : displayedStatus.getHashtagEntities()) {
            // As with mentions, only the first match of the formatted hashtag is styled. Mentions
            // and hashtags take the accent colour; links take the primary colour.
            Pattern pattern = Pattern.compile(context.getString(R.string.hashtag_format, entity.getText()));
            Matcher matcher = pattern.matcher(spannableString);
            if (matcher.find()) {
                if (callback != null) {
                    spannableString.setSpan(new TweetClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            callback.onHashtagClick(entity);
                        }
                    }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.accent)),
                        matcher.start(),
                        matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        for (final URLEntity e : displayedStatus.getURLEntities()) {
            // Only the first occurrence of the display URL is styled. end is computed before the
            // -1 check but used only when the URL was found; an 11-character display URL at index
            // 4 gets spans covering 4 to 15.
            int start = text.indexOf(e.getDisplayURL());
            int end = start + e.getDisplayURL().length();

            if (start != -1) {
                if (callback != null) {

                    spannableString.setSpan(new TweetClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            // Hands back the entity's short URL, not the display text shown in the
                            // view.
                            callback.onUrlClick(e.getURL());
                        }
                    },
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Media entities are located and styled the same way as URL entities.
        for (final MediaEntity e : displayedStatus.getMediaEntities()) {
            int start = text.indexOf(e.getDisplayURL());
            int end = start + e.getDisplayURL().length();

            if (start != -1) {
                if (callback != null) {

                    spannableString.setSpan(new TweetClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            callback.onUrlClick(e.getURL());
                        }
                    },
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return spannableString;
    }


    /**
     * Every occurrence of each entity URL, matched as literal text, is replaced by its display URL, also
     * taken as literal text. URL entities are handled before media entities.
     */
    private static String replaceEntityUrls(Status status) {

        String text = status.getText();

        for (URLEntity e : status.getURLEntities()) {
            // LITERAL and quoteReplacement keep characters such as '?', '.' or '$' in the URLs
            // from being read as regex syntax or group references.
            text = Pattern
                    .compile(e.getURL(), Pattern.LITERAL)
                    .matcher(text)
                    .replaceAll(Matcher.quoteReplacement(e.getDisplayURL()));
        }

        for (MediaEntity e : status.getMediaEntities()) {
            text = Pattern
                    .compile(e.getURL(), Pattern.LITERAL)
                    .matcher(text)
                    .replaceAll(Matcher.quoteReplacement(e.getDisplayURL()));
        }
        return text;
    }
}
