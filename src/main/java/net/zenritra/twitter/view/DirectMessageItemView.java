/*
 * Renders one direct message as a list row. The constructor inflates the row layout into this view
 * and binds its children. setMessage fills them from the message and its sender and builds
 * coloured text. setListener installs the row-click, long-click and avatar-click handlers, which
 * pass whichever message setMessage stored last to the caller's listener.
 */
package net.zenritra.twitter.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.StringUtils;
import net.zenritra.twitter.utils.prefs.SettingPrefs;

import twitter4j.DirectMessage;
import twitter4j.HashtagEntity;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.UserMentionEntity;

public class DirectMessageItemView extends LinearLayout {
    @BindView(R.id.account_icon)
    SelectableImageView imgAccount;
    @BindView(R.id.imgOfficial)
    ImageView imgOfficial;
    @BindView(R.id.imgProtected)
    ImageView imgProtected;
    @BindView(R.id.account_name) TextView txtAccountName;
    @BindView(R.id.account_screen_name) TextView txtAccountId;
    @BindView(R.id.txtText) TextView txtText;
    @BindView(R.id.txtTime) TextView txtTime;

    /**
     * Set by setMessage and read by every click handler, so clicks report the most recently shown
     * message.
     */
    private DirectMessage message;

    private DirectMessageItemClickListener listener;

    public DirectMessageItemView(Context context) {
        this(context, null);
    }

    public DirectMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.list_item_direct_message, this);
        // Binding must follow the inflate, because the annotated fields are looked up among the
        // children the inflate just added.
        ButterKnife.bind(this);
    }

    private void onMessageClick(View ignore) {
        listener.onMessageClicked(message);
    }

    private boolean onMessageLongClick(View ignore) {
        return listener.onMessageLongClicked(message);
    }

    /**
     * Avatar taps report the sender's User rather than the whole message.
     */
    private void onAccountClick(View ignore) {
        listener.onAccountClicked(message.getSender());
    }

    private void initClickListeners() {
        setOnClickListener(this::onMessageClick);
        setOnLongClickListener(this::onMessageLongClick);

        imgAccount.setOnClickListener(this::onAccountClick);
    }

    public void setListener(DirectMessageItemClickListener listener) {
        this.listener = listener;
        // Click handlers are installed only here, so the row ignores taps until a listener is set;
        // calling it again just replaces the listener the handlers read.
        initClickListeners();
    }

    public void setMessage(DirectMessage message) {
        this.message = message;
        User user = message.getSender();

        Glide.with(getContext())
                .load(user.getBiggerProfileImageURL())
                .dontAnimate()
                .into(imgAccount);
        imgOfficial.setVisibility(user.isVerified() ? VISIBLE : GONE);
        imgProtected.setVisibility(user.isProtected() ? VISIBLE : GONE);
        txtAccountName.setText(user.getName());
        txtAccountId.setText(getContext().getString(R.string.screen_name_format, user.getScreenName()));
        // The time is shown relative to now and is fixed when the row is bound, not refreshed
        // later.
        txtTime.setText(StringUtils.getRelativeTimeString(getContext(), message.getCreatedAt()));

        // URLs are swapped for their display form first, so the span positions found below refer
        // to the text that is actually shown. Each entity URL is compiled as a regex and every
        // occurrence is replaced.
        String text = message.getText();
        for (URLEntity e : message.getURLEntities()) {
            text = Pattern.compile(e.getURL())
                .matcher(text).replaceAll(e.getDisplayURL());
        }
        SpannableString span = new SpannableString(text);

        // set span
        for (UserMentionEntity entity : message.getUserMentionEntities()) {
            // Only the first occurrence of each mention is coloured with the accent colour; a name
            // mentioned twice gets one span.
            Matcher matcher = Pattern.compile("@" + entity.getScreenName()).matcher(span);
            if (matcher.find())
                span.setSpan(
                    new ForegroundColorSpan(
                        ContextCompat.getColor(
                            getContext(),
                            R.color.accent)),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Hashtags follow the same rule as mentions: the first match of "#" plus the tag text gets
        // the accent colour.
        for (HashtagEntity entity : message.getHashtagEntities()) {
            Matcher matcher = Pattern.compile("#" + entity.getText()).matcher(span);
            if (matcher.find())
                span.setSpan(
                    new ForegroundColorSpan(
                        ContextCompat.getColor(
                            getContext(),
                            R.color.accent)),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Display URLs are located by plain indexOf in the rewritten text. For a 12-character
        // display URL found at index 30, the span covers 30..42. When it is absent, start is -1
        // and no span is set.
        for (URLEntity entity : message.getURLEntities()) {
            int start = text.indexOf(entity.getDisplayURL());
            int end = start + entity.getDisplayURL().length();
            if (start != -1)
                span.setSpan(
                        new ForegroundColorSpan(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.primary)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Media entities get the same primary colour, but only URL entities were rewritten above.
        // A media link is coloured only where its display form already appears in the text.
        for (URLEntity entity : message.getMediaEntities()) {
            int start = text.indexOf(entity.getDisplayURL());
            int end = start + entity.getDisplayURL().length();
            if (start != -1)
                span.setSpan(
                        new ForegroundColorSpan(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.primary)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtText.setText(span);

        // setTextSize(float) treats these values as scaled pixels. With a preference of 14, the
        // name and body use 14 and the screen name and time use 12.
        int textSize = SettingPrefs.getTweetTextSize(getContext());
        txtAccountName.setTextSize(textSize);
        txtAccountName.setTextSize(textSize);
        txtAccountId.setTextSize(textSize-2);
        txtTime.setTextSize(textSize-2);
        txtText.setTextSize(textSize);
    }

    /**
     * onMessageLongClicked's return value is handed back as the long-click result, so returning
     * true marks the long click as consumed.
     */
    public interface DirectMessageItemClickListener {
        void onMessageClicked(DirectMessage message);
        boolean onMessageLongClicked(DirectMessage message);
        void onAccountClicked(User account);
    }
}
