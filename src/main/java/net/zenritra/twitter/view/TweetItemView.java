/*
 * Renders one tweet as a list row: the constructor inflates the row layout and binds its child
 * views, setStatus fills them from a twitter4j Status, and setListener routes touches to a
 * TweetItemClickListener. For a retweet, the header names the retweeter, while the author, time,
 * media, indicator and counts come from the retweeted status. Settings from SettingPrefs are read
 * on each setStatus call and decide inline media previews, the action-button row and text sizes.
 * The bound status and the listener live in fields, so the click handlers, wired once in
 * setListener, always act on the status bound most recently.
 */
package net.zenritra.twitter.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.R;
import net.zenritra.twitter.model.immutable.MediaUrl;
import net.zenritra.twitter.model.utils.MediaUrlUtils;
import net.zenritra.twitter.utils.DeviceUtils;
import net.zenritra.twitter.utils.StatusTextSpannableUtils;
import net.zenritra.twitter.utils.StringUtils;
import net.zenritra.twitter.utils.prefs.SettingPrefs;

import twitter4j.Status;
import twitter4j.User;

public class TweetItemView extends LinearLayout {

    /**
     * Callbacks for touches on the row. Retweet, favorite, item click and long click get the
     * status as bound, which may be a retweet wrapper. Reply, share and the user icon get the
     * displayed, retweeted-through status.
     */
    public interface TweetItemClickListener {
        void onMediaClick(List<String> urls, int position);

        void onShare(Status status);

        void onItemClick(Status status);

        void onRetweet(Status status);

        void onFavorite(Status status);

        boolean onItemLongClick(Status status);

        void onUserIconClick(User user);

        void onReply(Status status);
    }

    @BindView(R.id.txtRetweetedBy)
    TextView retweetedUserNameView;
    @BindView(R.id.account_icon)
    SelectableImageView userIconView;
    @BindView(R.id.imgIndicator)
    ImageView indicatorView;
    @BindView(R.id.imgOfficial)
    ImageView officialIconView;
    @BindView(R.id.imgProtected)
    ImageView protectedIconView;
    @BindView(R.id.account_name)
    TextView userNameView;
    @BindView(R.id.account_screen_name)
    TextView userIdView;
    @BindView(R.id.txtText)
    TextView tweetTextView;
    @BindView(R.id.txtTime)
    TextView timeView;
    @BindView(R.id.scrollMedias)
    LockableHorizontalScrollView mediasScrollView;
    @BindView(R.id.layoutMedias)
    LinearLayout mediasContainer;
    @BindView(R.id.lineShortcut)
    View shortcutSeparateLine;
    @BindView(R.id.layoutShortcut)
    View shortcutContainer;
    @BindView(R.id.btnReply)
    View replyButton;
    @BindView(R.id.btnRetweet)
    View retweetButton;
    @BindView(R.id.btnFavorite)
    View favoriteButton;
    @BindView(R.id.btnShare)
    View shareButton;
    @BindView(R.id.imgRetweet)
    ImageView retweetButtonIconView;
    @BindView(R.id.imgFavorite)
    ImageView favoriteButtonIconView;
    @BindView(R.id.txtRetweet)
    TextView retweetCountView;
    @BindView(R.id.txtFavorite)
    TextView favoriteCountView;
    @BindView(R.id.spaceNoShortcut)
    View noShortcutSpaceView;

    /**
     * The status exactly as passed to setStatus; for a retweet this is the wrapper whose user is
     * the retweeter.
     */
    private Status status;
    /**
     * The status whose content is shown: the retweeted status for a retweet, otherwise the same
     * object as status.
     */
    private Status displayedStatus;
    private TweetItemClickListener listener;
    /**
     * When true, setStatus leaves the action-button row hidden; it only takes effect on the next
     * setStatus call.
     */
    private boolean userDetails = false;

    public TweetItemView(Context context) {
        this(context, null);
    }

    public TweetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.list_item_tweet, this);
        ButterKnife.bind(this);
    }

    private void onItemClick(View v) {
        listener.onItemClick(status);
    }

    private boolean onItemLongClick(View v) {
        return listener.onItemLongClick(status);
    }

    private void onUserIconClick(View v) {
        listener.onUserIconClick(displayedStatus.getUser());
    }

    private void onReplyClick(View v) {
        listener.onReply(displayedStatus);
    }

    private void onRetweetClick(View v) {
        listener.onRetweet(status);
    }

    private void onFavoriteClick(View v) {
        listener.onFavorite(status);
    }

    private void onShareClick(View v) {
        listener.onShare(displayedStatus);
    }

    /**
     * The index sent to the listener is the clicked item's position in the list getImageMediaUrls
     * returns, falling back to 0 when it is absent. For example, with images a, b and c, a click
     * on b sends index 1.
     */
    private void onMediaClick(MediaUrl mediaUrl, View v) {
        if (listener != null) {
            List<MediaUrl> imageMediaUrls = MediaUrlUtils.getImageMediaUrls(displayedStatus);
            int index = Math.max(imageMediaUrls.indexOf(mediaUrl), 0);
            List<String> urls = new ArrayList<>();
            for (MediaUrl url : imageMediaUrls) {
                urls.add(url.getUrl());
            }
            listener.onMediaClick(urls, index);
        }
    }

    /**
     * Receives the bound status from setStatus, so a video tap behaves like a tap on the row
     * itself.
     */
    private void onVideoClick(Status status, View view) {
        if (listener != null) {
            listener.onItemClick(status);
        }
    }

    /**
     * The row and its buttons only react to touches after setListener has called this.
     */
    private void bindClickListeners() {
        setOnClickListener(this::onItemClick);
        setOnLongClickListener(this::onItemLongClick);
        userIconView.setOnClickListener(this::onUserIconClick);

        replyButton.setOnClickListener(this::onReplyClick);
        retweetButton.setOnClickListener(this::onRetweetClick);
        favoriteButton.setOnClickListener(this::onFavoriteClick);
        shareButton.setOnClickListener(this::onShareClick);
    }

    public void setListener(TweetItemClickListener listener) {
        this.listener = listener;
        bindClickListeners();
    }

    /**
     * Rebinds every child on each call, so a recycled row shows no leftovers. Call setUserDetails
     * and setListener before or after as needed: userDetails is read here, while clicks read the
     * fields later.
     */
    public void setStatus(Status status) {
        this.status = status;
        if (status.isRetweet()) {
            retweetedUserNameView.setVisibility(VISIBLE);
            retweetedUserNameView.setText(getResources().getString(R.string.retweeted_by_format, status.getUser().getName()));
        } else {
            retweetedUserNameView.setVisibility(GONE);
        }
        // From here on, user, time, indicator, media and counts are taken from displayedStatus.
        displayedStatus = status.isRetweet() ? status.getRetweetedStatus() : status;
        User user = displayedStatus.getUser();
        Glide.with(getContext())
                .load(user.getBiggerProfileImageURL())
                .dontAnimate()
                .into(userIconView);

        officialIconView.setVisibility(user.isVerified() ?
                VISIBLE : GONE);
        protectedIconView.setVisibility(user.isProtected() ?
                VISIBLE : GONE);
        userNameView.setText(user.getName());
        userIdView.setText(getContext().getString(R.string.screen_name_format, user.getScreenName()));
        timeView.setText(StringUtils.getRelativeTimeString(getContext(), displayedStatus.getCreatedAt()));
        // The combined icon appears when the tweet is favorited and either the wrapper or the
        // displayed status is marked retweeted by the user; otherwise the single favorite or
        // retweet icon, or none.
        if (displayedStatus.isFavorited() && (status.isRetweeted() || displayedStatus.isRetweeted())) {
            indicatorView.setImageResource(R.drawable.indicator_favorite_retweet);
            indicatorView.setVisibility(VISIBLE);
        } else if (displayedStatus.isFavorited()) {
            indicatorView.setImageResource(R.drawable.indicator_favorite);
            indicatorView.setVisibility(VISIBLE);
        } else if (status.isRetweeted() || displayedStatus.isRetweeted()) {
            indicatorView.setImageResource(R.drawable.indicator_retweet);
            indicatorView.setVisibility(VISIBLE);
        } else {
            indicatorView.setVisibility(GONE);
        }

        // The text is built from the status as bound, not from displayedStatus.
        SpannableString text = StatusTextSpannableUtils.toSpannable(getContext(), status);
        tweetTextView.setText(text);

        List<MediaUrl> urlList = MediaUrlUtils.getMediaUrls(displayedStatus);
        // The preview strip appears only when the tweet has media and inline previews are enabled;
        // otherwise it is hidden and emptied.
        if (!urlList.isEmpty() && SettingPrefs.isInlinePreview(getContext())) {
            mediasScrollView.setVisibility(VISIBLE);
            // A single item fills the width, so horizontal scrolling is only enabled for two or
            // more items.
            mediasScrollView.setScrollable(urlList.size() != 1);
            // Clears thumbnails from an earlier status before adding this one's.
            mediasContainer.removeAllViews();
            float density = DeviceUtils.getDensity(getContext());
            for (int i = 0; i < urlList.size(); i++) {
                MediaUrl mediaUrl = urlList.get(i);
                if (mediaUrl.isImage()) {
                    SelectableImageView imageView = new SelectableImageView(getContext());
                    if (urlList.size() != 1) {
                        // Sizes are dp times density, truncated to int. At density 1.5 each tile
                        // is 288 by 216 px, and every tile after the first gets a 6 px left
                        // margin.
                        LayoutParams layoutParams = new LayoutParams((int) (density * 192), (int) (density * 144));
                        if (i != 0) {
                            layoutParams.setMargins((int) (density * 4), 0, 0, 0);
                        }
                        imageView.setLayoutParams(layoutParams);
                    } else {
                        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (density * 144)));
                    }
                    Glide.with(getContext())
                            .load(mediaUrl.getThumbnailUrl())
                            .dontAnimate()
                            .into(imageView);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setOnClickListener(v -> onMediaClick(mediaUrl, v));
                    mediasContainer.addView(imageView);
                } else {
                    TweetVideoThumbnailView thumbnailView = new TweetVideoThumbnailView(getContext());
                    if (urlList.size() != 1) {
                        LayoutParams layoutParams = new LayoutParams((int) (density * 192), (int) (density * 144));
                        if (i != 0) {
                            layoutParams.setMargins((int) (density * 4), 0, 0, 0);
                        }
                        thumbnailView.setLayoutParams(layoutParams);
                    } else {
                        thumbnailView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (density * 144)));
                    }
                    thumbnailView.setThumbnailUrl(mediaUrl.getThumbnailUrl());
                    // Videos get a plain thumbnail whose tap goes to onVideoClick, not to the
                    // image viewer.
                    thumbnailView.setOnClickListener(v -> onVideoClick(status, v));
                    mediasContainer.addView(thumbnailView);
                }
            }

        } else {
            mediasScrollView.setVisibility(View.GONE);
            mediasContainer.removeAllViews();
        }

        // Showing the button row hides the indicator set above, so button colors then carry the
        // favorite and retweet state.
        if (SettingPrefs.isShowShortcut(getContext()) && !userDetails) {
            TypedValue typedValue = new TypedValue();
            // resolveAttribute with resolveRefs true fills resourceId with the theme's secondary
            // text color resource, used below for the inactive state.
            getContext().getTheme().resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
            indicatorView.setVisibility(GONE);
            shortcutSeparateLine.setVisibility(VISIBLE);
            shortcutContainer.setVisibility(VISIBLE);
            noShortcutSpaceView.setVisibility(GONE);

            // Unlike the indicator, only displayedStatus decides the retweet color here.
            if (displayedStatus.isRetweeted()) {
                retweetButtonIconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.retweet));
                retweetCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.retweet));
            } else {
                retweetButtonIconView.setColorFilter(ContextCompat.getColor(getContext(), typedValue.resourceId));
                retweetCountView.setTextColor(ContextCompat.getColor(getContext(), typedValue.resourceId));
            }
            retweetCountView.setText(String.valueOf(displayedStatus.getRetweetCount()));
            if (displayedStatus.isFavorited()) {
                favoriteButtonIconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.favorite));
                favoriteCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.favorite));
            } else {
                favoriteButtonIconView.setColorFilter(ContextCompat.getColor(getContext(), typedValue.resourceId));
                favoriteCountView.setTextColor(ContextCompat.getColor(getContext(), typedValue.resourceId));
            }
            favoriteCountView.setText(String.valueOf(displayedStatus.getFavoriteCount()));
        } else {
            shortcutSeparateLine.setVisibility(GONE);
            shortcutContainer.setVisibility(GONE);
            noShortcutSpaceView.setVisibility(VISIBLE);
        }

        int fontSize = SettingPrefs.getTweetTextSize(getContext());
        retweetedUserNameView.setTextSize(fontSize - 1);
        userNameView.setTextSize(fontSize);
        userNameView.setTextSize(fontSize);
        userIdView.setTextSize(fontSize - 2);
        timeView.setTextSize(fontSize - 2);
        tweetTextView.setTextSize(fontSize);
    }

    /**
     * Affects only the next setStatus call; it does not redraw the row.
     */
    public void setUserDetails(boolean enabled) {
        userDetails = enabled;
    }
}
