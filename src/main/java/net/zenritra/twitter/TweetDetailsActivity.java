/*
 * Shows one tweet in full and lets the user like, retweet or quote, reply, share, delete, copy or
 * open its link, and see its quoted tweets, media and place. onCreate takes the tweet either as a
 * serialized Status plus id from an explicit intent or as an id parsed from a VIEW link; it shows
 * a progress bar until some tweet is bound, and in both cases starts loadStatus to fetch a fresh
 * copy. Every network call runs on the io scheduler, delivers on the main thread and is held in
 * one CompositeSubscription that onDestroy unsubscribes. Results reach bindStatus through
 * onStatusLoaded or onFavoriteSuccess, which also store the tweet and push it to
 * StatusAdapterManager. Quoted tweets and media are added only while their containers are empty,
 * so later rebinds keep the views built first.
 */
package net.zenritra.twitter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.legacy.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenritra.twitter.dialog.DeleteTweetDialog;
import net.zenritra.twitter.model.immutable.MediaUrl;
import net.zenritra.twitter.model.utils.MediaUrlUtils;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.DeviceUtils;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.StatusTextSpannableUtils;
import net.zenritra.twitter.utils.StringUtils;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.TwitterUrlUtils;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.URLSpanNoUnderline;
import net.zenritra.twitter.utils.ads.AdUtils;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;
import net.zenritra.twitter.utils.manager.UserManager;
import net.zenritra.twitter.view.TweetVideoThumbnailView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.GeoLocation;
import twitter4j.HashtagEntity;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 * Registered as the click listener for the account, map, conversation, retweets, reply, share and
 * delete views in onCreate, so all of them arrive in onClick.
 */
public class TweetDetailsActivity extends DrawerBaseActivity implements View.OnClickListener {

    private TwitterAPIClient apiClient;
    private UserManager userManager;
    /**
     * The tweet as last received, possibly a retweet wrapper around the tweet actually shown. It
     * is null until one is passed in or loaded, which is why the menu items and the retweet and
     * favorite handlers check it first.
     */
    private Status status;
    /**
     * Id used for liking, retweeting and the first reload. It is -1 when the status_id extra is
     * missing, and stays 0 when a VIEW link has fewer than three path segments.
     */
    private long statusId;

    /**
     * Owns every Rx subscription started here; onDestroy unsubscribes it so no callback runs after
     * the activity is gone.
     */
    private CompositeSubscription subscriptions;

    /**
     * Created only when ads are enabled, so onPause, onResume and onDestroy check it for null
     * before forwarding the lifecycle call.
     */
    private AdView adView;
    private LinearLayout adContainer;
    /**
     * Filled in onCreate; its resourceId supplies the tint of an inactive retweet or favorite
     * button.
     */
    private TypedValue secondaryTextColor = new TypedValue();
    private TypedValue hintTextColor = new TypedValue();

    /**
     * Puts both the serialized tweet and its id into the intent, so onCreate can draw at once and
     * still refresh from the network. The status must not be null, because its id is read here.
     */
    public static Intent createIntent(Context context, Status status) {
        Intent intent = new Intent(context, TweetDetailsActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("status_id", status.getId());
        return intent;
    }

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tweet_text)
    TextView tweetTextView;
    @BindView(R.id.quote_status_container)
    ViewGroup quoteStatusContainer;
    @BindView(R.id.retweet_button)
    ImageButton retweetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_details);
        ButterKnife.bind(this);

        // Both attributes are resolved once, with references followed. Later, the secondary
        // colour's resourceId is passed to ContextCompat.getColor for the inactive button tint.
        getTheme().resolveAttribute(android.R.attr.textColorSecondary, secondaryTextColor, true);
        getTheme().resolveAttribute(android.R.attr.textColorHint, hintTextColor, true);

        apiClient = new TwitterAPIClient(this);
        userManager = UserManager.getInstance(this);
        subscriptions = new CompositeSubscription();

        // A VIEW intent carries a tweet link rather than a Status. For the path
        // /someone/status/123 the segments are [someone, status, 123], so the id is taken from
        // index 2.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            findViewById(R.id.scrollView).setVisibility(View.GONE);
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

            // the status id is the third path segment
            List<String> pathSegments = getIntent().getData().getPathSegments();
            if (pathSegments.size() > 2) {
                statusId = Long.parseLong(pathSegments.get(2));
            }
        } else {
            // Explicit intents from createIntent or createIntentById. Only the first one carries a
            // Status, so the scroll view is shown straight away only when one arrived.
            status = (Status) getIntent().getSerializableExtra("status");
            statusId = getIntent().getLongExtra("status_id", -1);

            if (status == null) {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        }

        // The ad container stays in the layout but is hidden when ads are disabled, so no empty
        // strip remains.
        adContainer = ((LinearLayout) findViewById(R.id.layoutAd));
        if (AdUtils.isAdsEnabled(this)) {
            // requesting and configuring ad view
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.BANNER);
            adContainer.addView(adView);
            adView.loadAd(AdUtils.createAdRequest());
        } else {
            adContainer.setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.tweet);
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this::onNavigateBack);

        // Each of these views is dispatched by id inside onClick.
        findViewById(R.id.btnAccount).setOnClickListener(this);
        findViewById(R.id.btnMap).setOnClickListener(this);
        findViewById(R.id.btnConversation).setOnClickListener(this);
        findViewById(R.id.btnRetweets).setOnClickListener(this);
        findViewById(R.id.btnReply).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);

        // A passed-in tweet is drawn immediately so the screen is not blank, and loadStatus then
        // replaces it with current counts and flags. Without one, only the load runs and the
        // progress bar stays until it returns.
        if (status != null) {
            bindStatus(status);

            loadStatus(statusId);
        } else {
            loadStatus(statusId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tweet_details, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing first stops pending network callbacks from touching views while the
        // activity is being torn down.
        subscriptions.unsubscribe();

        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Both items build the tweet link from the status field; onPrepareOptionsMenu hides them while
     * it is null. The clipboard service is checked for null before the link is copied, and every
     * item still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_copy_link:
                final String statusUrl = TwitterUrlUtils.getStatusUrl(status);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Tweet URL", statusUrl);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                break;
            case R.id.action_open_on_other_app:
                String tweetNewUrl = TwitterUrlUtils.getStatusUrl(status);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetNewUrl));
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause the AdView.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-run through invalidateOptionsMenu in onStatusLoaded, so the items appear once a tweet
        // has loaded.
        menu.findItem(R.id.action_copy_link).setVisible(status != null);
        menu.findItem(R.id.action_open_on_other_app).setVisible(status != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Picks the title, message and positive label from the tweet's current retweeted flag, so one
     * dialog serves both retweet and undo. The positive button runs toggleRetweet through
     * onRetweetConfirmed, and the neutral button opens the quote composer.
     */
    @OnClick(R.id.retweet_button)
    void showRetweetDialog() {
        if (status == null) {
            return;
        }

        int title = status.isRetweeted() ? R.string.dialog_undo_retweet_title : R.string.dialog_retweet_title;
        int message = status.isRetweeted() ? R.string.dialog_undo_retweet_message : R.string.dialog_retweet_message;
        int positive = status.isRetweeted() ? R.string.undo : R.string.dialog_retweet_positive_button;
        new AlertDialog.Builder(this, ThemeUtils.getDialogThemeRes(this))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, this::onRetweetConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.dialog_retweet_neutral_button, this::onQuoteTweet)
                .setCancelable(true)
                .show();
    }

    /**
     * Chooses unlike or like from the current favorited flag and sends statusId. The returned
     * tweet is bound by onFavoriteSuccess, and a failure goes to onFavoriteError.
     */
    @OnClick(R.id.favorite_button)
    void toggleFavorite() {
        if (status == null) {
            return;
        }

        Observable<Status> observable = status.isFavorited() ? apiClient.destroyFavorite(statusId) : apiClient.createFavorite(statusId);
        Subscription subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFavoriteSuccess, this::onFavoriteError);
        subscriptions.add(subscription);
    }

    private void onRetweetConfirmed(DialogInterface dialog, int which) {
        toggleRetweet();
    }

    /**
     * Opens the composer with text made of a leading space followed by the tweet's link.
     */
    private void onQuoteTweet(DialogInterface dialog, int which) {
        startActivity(TweetActivity.createTextIntentWithCursor(this, " " + TwitterUrlUtils.getStatusUrl(status), true));
    }

    /**
     * Both the returned tweet and, for a retweet, its inner tweet are pushed to
     * StatusAdapterManager, so list entries holding either copy pick up the new favorite state
     * before the screen is redrawn.
     */
    private void onFavoriteSuccess(Status status) {
        this.status = status;
        StatusAdapterManager.getInstance().updateStatus(status);
        if (status.isRetweet()) {
            StatusAdapterManager.getInstance().updateStatus(status.getRetweetedStatus());
        }
        bindStatus(status);
    }

    /**
     * The status field is unchanged after a failure, so a true favorited flag means an unlike was
     * tried and selects that error message.
     */
    private void onFavoriteError(Throwable throwable) {
        Logger.log(throwable);
        Toast.makeText(this, status.isFavorited() ? R.string.error_destroy_like_failed : R.string.error_like_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * The retweet flag is the state before the toggle, so true means an undo has just succeeded.
     * An undo removes the returned tweet's id from the lists and restores the neutral tint; a new
     * retweet gets the retweet colour. The tweet is then reloaded: after undoing a retweet of
     * another user's tweet by statusId, otherwise by the id of the tweet wrapped inside the
     * returned one.
     */
    private void onRetweetSuccess(boolean retweet, Status status) {
        if (retweet) {
            StatusAdapterManager.getInstance().removeStatus(status.getId());
            retweetButton.setColorFilter(ContextCompat.getColor(this, secondaryTextColor.resourceId));
        } else {
            retweetButton.setColorFilter(ContextCompat.getColor(this, R.color.retweet));
        }
        if (retweet && this.status.getUser().getId() != userManager.getUserId()) {
            loadStatus(statusId);
        } else {
            loadStatus(status.getRetweetedStatus().getId());
        }
    }

    /**
     * Like onFavoriteError, the message is chosen from the unchanged flag, so it names the action
     * that was attempted.
     */
    private void onRetweetError(Throwable throwable) {
        Logger.log(throwable);
        Toast.makeText(this, status.isRetweeted() ? R.string.error_undo_retweet_failed : R.string.error_retweet_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Also invalidates the options menu, which is what makes the copy and open items visible after
     * the first load.
     */
    private void onStatusLoaded(Status status) {
        this.status = status;
        StatusAdapterManager.getInstance().updateStatus(status);
        if (status.isRetweet()) {
            StatusAdapterManager.getInstance().updateStatus(status.getRetweetedStatus());
        }
        bindStatus(status);
        invalidateOptionsMenu();
    }

    /**
     * Only an HTTP 404 is treated as a deleted tweet: the user is told and the id is removed from
     * the lists. Other errors are only logged, so if nothing was bound yet the progress bar stays
     * on screen.
     */
    private void onStatusLoadError(long statusId, Throwable throwable) {
        Logger.log(throwable);
        if (((TwitterException) throwable).getStatusCode() == 404) {
            Toast.makeText(this, R.string.error_tweet_deleted, Toast.LENGTH_SHORT).show();
            StatusAdapterManager.getInstance().removeStatus(statusId);
        }
    }

    /**
     * Replaces each URLSpan with a URLSpanNoUnderline over the same start and end, with flags 0.
     * getSpans returns an array, so removing spans inside the loop does not disturb the iteration.
     */
    public static void replaceUrlSpans(Spannable spannable) {
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
    }

    /**
     * For a retweet the inner tweet is drawn; only the local parameter is reassigned, so the
     * status field keeps the wrapper. The method ends by showing the scroll view and hiding the
     * progress bar, which also ends the loading state set in onCreate.
     */
    private void bindStatus(Status status) {
        // showing retweeted tweet
        if (status.isRetweet()) {
            status = status.getRetweetedStatus();
        }

        if (status.getUser().isVerified()) {
            findViewById(R.id.imgOfficial).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imgOfficial).setVisibility(View.GONE);
        }
        if (status.getUser().isProtected()) {
            findViewById(R.id.imgProtected).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imgProtected).setVisibility(View.GONE);
        }

        // name
        ((TextView) findViewById(R.id.account_name)).setText(status.getUser().getName());

        // screen name
        ((TextView) findViewById(R.id.account_screen_name)).setText(getString(R.string.screen_name_format, status.getUser().getScreenName()));

        // profile image
        ImageView profileImage = (ImageView) findViewById(R.id.account_icon);
        Glide.with(this)
                .load(status.getUser().getBiggerProfileImageURL())
                .dontAnimate()
                .into(profileImage);

        // text
        Spannable textSpannable = StatusTextSpannableUtils.buildSpannableText(this, status, new StatusTextSpannableUtils.OnTweetLinkClickListener() {
            @Override
            public void onHashtagClick(HashtagEntity hashtag) {
                Intent intent = SearchResultActivity.createIntent(TweetDetailsActivity.this, hashtag.getText());
                startActivity(intent);
            }

            @Override
            public void onUserMentionClick(UserMentionEntity user) {
                Intent intent = UserDetailsActivity.createIntentForMention(TweetDetailsActivity.this, user);
                startActivity(intent);
            }

            @Override
            public void onUrlClick(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        tweetTextView.setText(textSpannable);
        // Without LinkMovementMethod the clickable spans in the tweet text would not react to
        // taps.
        tweetTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // datetime
        TextView txtDate = (TextView) findViewById(R.id.txtDate);
        // Uses the device's default time zone and locale. Calendar months count from zero, hence
        // the +1: a tweet from 5 March gives MONTH 2, shown as 3.
        Calendar cal = Calendar.getInstance();
        cal.setTime(status.getCreatedAt());
        String dateString = getResources().getString(R.string.date_format, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        // The source may carry an HTML link; Html.fromHtml turns it into a URLSpan.
        dateString += " via " + status.getSource();
        txtDate.setText(Html.fromHtml(dateString));
        txtDate.setMovementMethod(LinkMovementMethod.getInstance());
        // The cast relies on setMovementMethod having run first, since that makes the TextView
        // hold its text as a Spannable.
        replaceUrlSpans((Spannable) txtDate.getText());

        if (status.getGeoLocation() != null) {
            findViewById(R.id.layoutMap).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutMap).setVisibility(View.GONE);
        }

        // twitter4j reports -1 when the tweet is not a reply, so the conversation row appears only
        // for replies.
        if (status.getInReplyToStatusId() != -1) {
            findViewById(R.id.layoutConversation).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutConversation).setVisibility(View.GONE);
        }

        // Quoted tweets are fetched only on the first bind; later rebinds after a like or reload
        // keep the cards already built and skip further requests.
        if (quoteStatusContainer.getChildCount() == 0) {
            bindQuotedStatuses(status);
        }

        // The media row is hidden whenever the list is empty, but children are added only on the
        // first bind. Images get a thumbnail that opens the preview, type 2 an inline player, type
        // 3 a thumbnail that opens the URL elsewhere; any other type adds nothing.
        List<MediaUrl> mediaUrls = MediaUrlUtils.getMediaUrls(status);
        LinearLayout mediasLayout = (LinearLayout) findViewById(R.id.layoutMedias);
        mediasLayout.setVisibility(mediaUrls.isEmpty() ? View.GONE : View.VISIBLE);
        if (mediasLayout.getChildCount() == 0) {
            for (MediaUrl mediaUrl : mediaUrls) {
                if (mediaUrl.isImage()) {
                    addPhotoMedia(mediaUrl);
                } else if (mediaUrl.getType() == 2) {
                    addVideoMedia(mediaUrl);
                } else if (mediaUrl.getType() == 3) {
                    addVideoThumbnail(mediaUrl);
                }
            }
        }

        // retweet and favorite counts
        NumberFormat nf = NumberFormat.getNumberInstance();
        TextView txtRetweetsValue = (TextView) findViewById(R.id.txtRetweetsValue);
        txtRetweetsValue.setText(nf.format(status.getRetweetCount()));
        TextView txtFavoritesValue = (TextView) findViewById(R.id.txtFavoritesValue);
        txtFavoritesValue.setText(nf.format(status.getFavoriteCount()));

        // The tints follow the shown tweet's flags, so a reload or a favorite result always resets
        // both buttons.
        if (status.isRetweeted()) {
            retweetButton.setColorFilter(ContextCompat.getColor(this, R.color.retweet));
        } else {
            retweetButton.setColorFilter(ContextCompat.getColor(this, secondaryTextColor.resourceId));
        }
        if (status.isFavorited()) {
            ((ImageButton) findViewById(R.id.favorite_button)).setColorFilter(ContextCompat.getColor(this, R.color.favorite));
        } else {
            ((ImageButton) findViewById(R.id.favorite_button)).setColorFilter(ContextCompat.getColor(this, secondaryTextColor.resourceId));
        }
        // Hidden when the signed-in account is not the author of the shown tweet.
        if (TwitterUtils.getCurrentAccessToken(this).getUserId() != status.getUser().getId()) {
            findViewById(R.id.delete_button).setVisibility(View.GONE);
        }

        findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Each URL entity whose expanded URL parses as a tweet id becomes one card; other links are
     * skipped. Cards after the first are preceded by an 8 dp spacer, for example 16 px at density
     * 2.0. Each card starts with its body hidden and its own request running, and tapping it opens
     * that tweet by id. The container is hidden when no card was added.
     */
    private void bindQuotedStatuses(Status status) {
        LayoutInflater inflater = LayoutInflater.from(this);
        URLEntity[] urlEntities = status.getURLEntities();
        for (URLEntity urlEntity : urlEntities) {
            final Long id = TwitterUrlUtils.parseStatusId(urlEntity.getExpandedURL());
            if (id == null) {
                continue;
            }
            if (quoteStatusContainer.getChildCount() != 0) {
                float density = DeviceUtils.getDensity(this);
                View space = new View(this);
                int spaceHeightInPixel = (int) (8f * density);
                space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeightInPixel));
                quoteStatusContainer.addView(space);
            }
            final RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.list_item_quote_tweet, null);
            relativeLayout.findViewById(R.id.layoutQuoteTweet).setVisibility(View.GONE);

            relativeLayout.setOnClickListener(v -> openStatusById(id, v));

            Subscription subscription = apiClient
                    .getStatus(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(quotedStatus -> bindQuoteTweet(relativeLayout, quotedStatus), throwable -> showQuoteError(relativeLayout, throwable));
            subscriptions.add(subscription);
            quoteStatusContainer.addView(relativeLayout);
        }

        quoteStatusContainer.setVisibility(quoteStatusContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the card's progress bar, fills in the author, relative time and text of the quoted
     * tweet, and only then reveals the body, so a half-filled card is never shown.
     */
    private void bindQuoteTweet(RelativeLayout layout, Status status) {
        layout.findViewById(R.id.progressBarQuoteTweet).setVisibility(View.GONE);

        Glide.with(this)
                .load(status.getUser().getBiggerProfileImageURL())
                .into(((ImageView) layout.findViewById(R.id.account_icon)));
        ((TextView) layout.findViewById(R.id.account_name)).setText(status.getUser().getName());
        ((TextView) layout.findViewById(R.id.account_screen_name)).setText(getString(R.string.screen_name_format, status.getUser().getScreenName()));
        ((TextView) layout.findViewById(R.id.txtTime)).setText(StringUtils.getRelativeTimeString(this, status.getCreatedAt()));

        Spannable text = StatusTextSpannableUtils.toSpannable(this, status);
        ((TextView) layout.findViewById(R.id.txtText)).setText(text);

        layout.findViewById(R.id.layoutQuoteTweet).setVisibility(View.VISIBLE);
    }

    /**
     * The body stays hidden on failure and the empty view takes its place in the card.
     */
    private static void showQuoteError(RelativeLayout layout, Throwable throwable) {
        Logger.log(throwable);
        layout.findViewById(R.id.progressBarQuoteTweet).setVisibility(View.GONE);
        layout.findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    /**
     * The direction is captured before the request so onRetweetSuccess knows what happened even if
     * the field changes meanwhile. Undo passes the whole Status, while a new retweet passes only
     * statusId.
     */
    private void toggleRetweet() {
        final boolean retweet = status.isRetweeted();
        Observable<Status> observable = retweet ? apiClient.destroyRetweet(status) : apiClient.retweet(statusId);
        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> onRetweetSuccess(retweet, status), this::onRetweetError);
        subscriptions.add(subscription);
    }

    /**
     * The id is passed on to the error handler so a 404 can remove that tweet from the lists.
     */
    private void loadStatus(long statusId) {
        subscriptions.add(apiClient.getStatus(statusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStatusLoaded, throwable -> onStatusLoadError(statusId, throwable)));
    }

    /**
     * Adds nothing when the media has no video info. The box is the screen width minus 16 dp on
     * each side, with height keeping the video's aspect: a 1080 px screen at density 3 gives 984
     * px, and a 1280×720 video gives 984 / 1280 × 720 = 553.5, cut to 553. The video is not loaded
     * until the play button is tapped.
     */
    private void addVideoMedia(MediaUrl mediaUrl) {
        final MediaUrl.VideoInfo videoInfo = mediaUrl.getVideoInfo();
        if (videoInfo == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        Point point = DeviceUtils.getDisplaySize(this);
        float density = DeviceUtils.getDensity(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutMedias);
        if (layout.getChildCount() != 0) {
            // add spacer
            Space space = new Space(this);
            int spaceHeightInPixel = (int) (8f * density);
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeightInPixel));
            layout.addView(space);
        }

        final Uri videoUri = Uri.parse(mediaUrl.getUrl());

        RelativeLayout videoLayout = (RelativeLayout) inflater.inflate(R.layout.tweet_detail_video_view, null);
        ViewGroup.LayoutParams videoLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int videoLayoutWidth = (int) (point.x - (16f * 2f * density));
        int videoLayoutHeight = (int) (((float) videoLayoutWidth / videoInfo.getWidth()) * videoInfo.getHeight());
        videoLayoutParams.width = videoLayoutWidth;
        videoLayoutParams.height = videoLayoutHeight;
        videoLayout.setLayoutParams(videoLayoutParams);

        // init preview image view
        ImageView imgPreview = (ImageView) videoLayout.findViewById(R.id.imgPreview);
        Glide.with(this)
                .load(mediaUrl.getThumbnailUrl())
                .into(imgPreview);

        // init video view
        final VideoView videoView = (VideoView) videoLayout.findViewById(R.id.videoView);
        videoView.setOnCompletionListener(mp -> replayVideo(videoView, mp));

        // btnPlay
        final View btnPlay = videoLayout.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(v -> startVideoPlayback(videoView, videoUri, btnPlay, v));

        layout.addView(videoLayout);
    }

    /**
     * Static, so it holds no reference to the activity. Sets the URI to start loading, hides the
     * play button, and starts playback only once the player reports it is prepared.
     */
    private static void startVideoPlayback(VideoView videoView, Uri videoUri, View btnPlay, View v) {
        videoView.setVisibility(View.VISIBLE);

        // start loading and playing the video
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();

        btnPlay.setVisibility(View.GONE);
        videoView.setOnPreparedListener(mp -> playVideo(videoView, mp));
    }

    private static void playVideo(VideoView videoView, MediaPlayer mp) {
        videoView.start();
    }

    /**
     * Installed as the completion listener, so the video rewinds to 0 and plays again in a loop.
     */
    private static void replayVideo(VideoView videoView, MediaPlayer mp) {
        videoView.seekTo(0);
        videoView.start();
    }

    /**
     * The thumbnail is loaded with Glide, and a tap opens the full-screen preview through
     * openImagePreview.
     */
    private void addPhotoMedia(MediaUrl mediaUrl) {
        LayoutInflater inflater = LayoutInflater.from(this);
        float density = DeviceUtils.getDensity(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutMedias);
        if (layout.getChildCount() != 0) {
            // add spacer
            Space space = new Space(this);
            int spaceHeightInPixel = (int) (8f * density);
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeightInPixel));
            layout.addView(space);
        }

        RelativeLayout photoLayout = (RelativeLayout) inflater.inflate(R.layout.tweet_detail_photo_thumbnail, null);
        ImageView imgThumbnail = (ImageView) photoLayout.findViewById(R.id.imgThumbnail);

        Glide.with(this)
                .load(mediaUrl.getThumbnailUrl())
                .into(imgThumbnail);

        photoLayout.setOnClickListener(v -> openImagePreview(mediaUrl, v));
        layout.addView(photoLayout);
    }

    /**
     * Collects the URL of every image in the shown tweet, the inner one for a retweet, and the
     * index of the tapped one. With three images and the second tapped, position is 1. If none
     * match, position stays 0; with duplicate URLs the last match wins.
     */
    private void openImagePreview(MediaUrl mediaUrl, View v) {
        List<MediaUrl> mediaUrls = status.isRetweet() ? MediaUrlUtils.getImageMediaUrls(status.getRetweetedStatus()) : MediaUrlUtils.getImageMediaUrls(status);

        int position = 0;
        List<String> photoUrls = new ArrayList<>();
        for (MediaUrl url : mediaUrls) {
            photoUrls.add(url.getUrl());

            if (mediaUrl.getUrl().equals(url.getUrl())) {
                position = mediaUrls.indexOf(url);
            }
        }

        startActivity(ImagePreviewActivity.createIntent(this, photoUrls, position));
    }

    /**
     * The thumbnail uses a fixed 16:9 box: 984 px wide gives 984 / 16 × 9 = 553.5, cut to 553. A
     * tap opens the media URL in another app.
     */
    private void addVideoThumbnail(MediaUrl mediaUrl) {
        Point point = DeviceUtils.getDisplaySize(this);
        float density = DeviceUtils.getDensity(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutMedias);
        if (layout.getChildCount() != 0) {
            // add spacer
            View space = new View(this);
            int spaceHeightInPixel = (int) (8f * density);
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeightInPixel));
            layout.addView(space);
        }

        TweetVideoThumbnailView videoThumbnailView = new TweetVideoThumbnailView(this);
        ViewGroup.LayoutParams videoLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int videoLayoutWidth = (int) (point.x - (16f * 2f * density));
        int videoLayoutHeight = (int) (((float) videoLayoutWidth / 16) * 9);
        videoLayoutParams.width = videoLayoutWidth;
        videoLayoutParams.height = videoLayoutHeight;
        videoThumbnailView.setLayoutParams(videoLayoutParams);
        videoThumbnailView.setThumbnailUrl(mediaUrl.getThumbnailUrl());

        videoThumbnailView.setOnClickListener(v -> openMediaUrl(mediaUrl, v));

        layout.addView(videoThumbnailView);
    }

    private void openMediaUrl(MediaUrl mediaUrl, View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl.getUrl()));
        startActivity(intent);
    }

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    /**
     * Carries only the id, so onCreate shows the progress bar and waits for loadStatus before
     * drawing.
     */
    public static Intent createIntentById(Context context, long statusId) {
        Intent intent = new Intent(context, TweetDetailsActivity.class);
        intent.putExtra("status_id", statusId);
        return intent;
    }

    private void openStatusById(Long id, View v) {
        startActivity(createIntentById(this, id));
    }

    /**
     * Most actions target the shown tweet, the inner one for a retweet, while delete and the
     * shared link use the status field itself. The map case builds a geo URI at zoom 12: latitude
     * 35.0 and longitude 139.0 give geo:35.0,139.0?q=35.0,139.0&z=12.
     */
    @Override
    public void onClick(View v) {
        Status statusToPass = status.isRetweet() ? status.getRetweetedStatus() : status;
        switch (v.getId()) {
            case R.id.delete_button:
                DeleteTweetDialog dialog = new DeleteTweetDialog(this, status);
                // The screen closes once the delete dialog reports that the tweet was deleted.
                dialog.setOnDeletedListener(this::finish);
                dialog.show();
                break;
            case R.id.btnAccount:
                startActivity(UserDetailsActivity.createIntentForUser(this, statusToPass.getUser()));
                break;
            case R.id.btnRetweets:
                startActivity(UserListActivity.createRetweetedByIntent(this, statusToPass.getId()));
                break;
            case R.id.btnReply:
                startActivity(TweetActivity.createReplyIntent(this, statusToPass));
                break;
            case R.id.btnConversation:
                startActivity(TweetListActivity.newConversationIntent(this, statusToPass.getId()));
                break;
            case R.id.btnMap:
                GeoLocation geoLocation = statusToPass.getGeoLocation();
                findViewById(R.id.layoutMap).setVisibility(View.VISIBLE);

                double geoLatitude = geoLocation.getLatitude();
                double geoLongitude = geoLocation.getLongitude();

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + geoLatitude + "," + geoLongitude + "?q=" + geoLatitude + "," + geoLongitude + "&z=" + 12)));
                break;
            case R.id.btnShare:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_format, statusToPass.getUser().getScreenName(), TwitterUrlUtils.getStatusUrl(status)));

                startActivity(shareIntent);
                break;
        }
    }
}
