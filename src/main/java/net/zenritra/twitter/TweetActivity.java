/*
 * Runs the compose screen that writes and posts a status update, optionally with images, a reply
 * target and the device location. onCreate sends the user to sign-in when no account exists;
 * otherwise it builds the API client, prefills the editor from the launching intent and sets the
 * send button's state. The mediaPaths list is shared by the preview strip, the character counter
 * and the send path, so every change to it is followed by a preview refresh and a recount.
 * updateStatus may first ask for location permission, and a grant re-enters updateStatus. The
 * request runs on an IO thread, and its result returns to the main thread either to finish the
 * screen or to re-enable the button.
 */
package net.zenritra.twitter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.twitter.twittertext.TwitterTextParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.fragment.dialog.SelectTweetAccountFragment;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.DeviceUtils;
import net.zenritra.twitter.utils.LocationUtils;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.UserCacheUtils;
import net.zenritra.twitter.utils.manager.UserManager;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.GeoLocation;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.User;

/**
 * Handles clicks on the location toggle through onClick and receives the account picked in the
 * selector dialog through onAccountSelected.
 */
public class TweetActivity extends AppCompatActivity
        implements View.OnClickListener, SelectTweetAccountFragment.OnSelectAccountListener {

    /**
     * The bound view fields are filled by ButterKnife.bind in onCreate, so they are null before
     * setContentView runs.
     */
    @BindView(R.id.root_view)
    View rootView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tweet_button)
    View tweetButton;

    @BindView(R.id.tweet_button_label)
    TextView tweetButtonLabelView;

    @BindView(R.id.progress_tweet_button)
    ProgressBar tweetButtonProgressBar;

    @BindView(R.id.left_count)
    TextView leftCountView;

    @BindView(R.id.current_account_container)
    View currentAccountContainer;

    @BindView(R.id.other_account_icon)
    ImageView otherAccountIcon;

    @BindView(R.id.edit_tweet)
    EditText tweetEditView;

    /**
     * Holds pending send requests so onDestroy can unsubscribe them and stop results from reaching
     * a destroyed screen.
     */
    private CompositeSubscription subscriptions;
    /**
     * Replaced in onAccountSelected, so the next send goes out from the chosen account rather than
     * the current one.
     */
    private TwitterAPIClient apiClient;

    /**
     * When true, updateStatus fetches the device location before sending and needs both Play
     * services and the fine location permission.
     */
    private boolean locationEnabled = false;
    /**
     * Attachment file paths in display order; an index here equals the preview position passed to
     * removeMediaAt, and an empty list means a text-only send.
     */
    private List<String> mediaPaths = new ArrayList<>();
    /**
     * Set only from a send_internal intent; its id becomes the in-reply-to id of the update.
     */
    private Status replyToStatus;

    /**
     * The status travels as a Serializable extra; handleIncomingIntent reads it back and prefills
     * the reply prefix.
     */
    public static Intent createReplyIntent(Context context, Status toStatus) {
        Intent intent = new Intent(context, TweetActivity.class);
        intent.setAction("send_internal");
        intent.putExtra("reply_to_status", toStatus);
        return intent;
    }

    /**
     * Passes false, so the cursor ends up after the supplied text.
     */
    public static Intent createTextIntent(Context context, String content) {
        return createTextIntentWithCursor(context, content, false);
    }

    /**
     * With cursorOnTop true the cursor goes to position 0, leaving the content after the point
     * where the user types.
     */
    public static Intent createTextIntentWithCursor(
            Context context, String content, boolean cursorOnTop) {
        Intent intent = new Intent(context, TweetActivity.class);
        intent.setAction("send_internal");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra("cursor_top", cursorOnTop);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the content view is inflated, or the views would take the
        // default theme.
        setTheme(ThemeUtils.getEditThemeRes(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet);
        ButterKnife.bind(this);

        // With no accounts, sign-in takes over; the return skips setup, so apiClient and
        // subscriptions stay null, which is why onDestroy checks subscriptions for null.
        if (TwitterUtils.getAccountCount(this) == 0) {
            startActivity(new Intent(this, TwitterOAuthActivity.class));
            finish();
            return;
        }

        apiClient = new TwitterAPIClient(this);
        subscriptions = new CompositeSubscription();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_back);
            // mutate gives this icon its own state, so the accent tint does not spread to other
            // users of the same drawable.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.accent));
            actionBar.setHomeAsUpIndicator(drawable);
        }

        findViewById(R.id.location_button).setOnClickListener(this);

        updateAccountInfo(UserManager.getInstance(this).getUserId());

        // The intent is read after the account header is set up, so prefilled text sits under the
        // hint chosen above.
        handleIncomingIntent();

        // Covers the case where no text was prefilled: the button then starts unclickable unless
        // an attachment arrived.
        updateCharacterCount();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Does nothing with fewer than two accounts; it is called only for shared or viewed intents,
     * so a send_internal launch stays on the current account.
     */
    private void setupAccountSwitcher() {
        if (TwitterUtils.getAccountCount(this) < 2) {
            return;
        }
        otherAccountIcon.setVisibility(View.VISIBLE);
        currentAccountContainer.setOnClickListener(
                v -> showAccountSelector(v)
                );
    }

    private void showAccountSelector(View view) {
        // The current index is passed so the dialog knows which account is active now.
        SelectTweetAccountFragment dialogFragment =
                SelectTweetAccountFragment.newInstance(TwitterUtils.getCurrentUserIndex(this));
        dialogFragment.show(getSupportFragmentManager(), SelectTweetAccountFragment.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != subscriptions) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Builds a client for the account at index and refreshes the header from that account's token
     * user id.
     */
    @Override
    public void onAccountSelected(int index) {
        Twitter twitter = TwitterUtils.getTwitter(this, index);
        apiClient = new TwitterAPIClient(twitter);

        updateAccountInfo(TwitterUtils.getAccessToken(this, index).getUserId());
    }

    /**
     * Fills the header from the cached user; on a cache miss only the hint changes, taken from the
     * current access token's screen name, and name, screen name and icon keep their earlier
     * values.
     */
    private void updateAccountInfo(long userId) {
        User user = UserCacheUtils.loadCachedUser(this, userId);

        if (null != user) {
            TextView accountName = (TextView) findViewById(R.id.account_name);
            accountName.setText(user.getName());

            TextView accountScreenName = (TextView) findViewById(R.id.account_screen_name);
            accountScreenName.setText(getString(R.string.screen_name_format, user.getScreenName()));

            ImageView accountIcon = (ImageView) findViewById(R.id.account_icon);
            Glide.with(this)
                    .load(user.getBiggerProfileImageURL())
                    .dontAnimate()
                    .into(accountIcon);

            tweetEditView.setHint(getResources()
                    .getString(R.string.what_is_happening, user.getScreenName()));
        } else {
            tweetEditView.setHint(getResources().getString(
                    R.string.what_is_happening, TwitterUtils.getCurrentAccessToken(this).getScreenName()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 100 comes from openGallery; if no path comes back nothing is added, but the
        // previews and count are still refreshed.
        switch (requestCode) {
            case 100:
                String picturePath = GalleryActivityResultUtils.getPicturePath(this, resultCode, intent);
                if (null != picturePath) {
                    mediaPaths.add(picturePath);
                }
                refreshMediaPreviews();
                updateCharacterCount();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request 200 is the storage permission for the gallery; a grant repeats openGallery.
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    // A true rationale means the user can still be asked, so a short notice is
                    // enough; false usually means asking is blocked, so the snackbar offers a
                    // Settings action.
                    boolean shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (shouldShowRequestPermission) {
                        Snackbar.make(rootView,
                                R.string.tweet_failed_open_gallery, Snackbar.LENGTH_SHORT)
                                .show();
                    } else {
                        Snackbar.make(rootView,
                                R.string.tweet_failed_open_gallery_permission, Snackbar.LENGTH_LONG)
                                .setAction(R.string.settings, v -> openStoragePermissionSettings(v))
                                .show();
                    }
                }
                break;
            // Request 201 is the location permission asked for by updateStatus; a grant repeats
            // the send.
            case 201:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateStatus();
                } else {
                    boolean shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (shouldShowRequestPermission) {
                        Snackbar.make(rootView,
                                R.string.tweet_failed_get_location, Snackbar.LENGTH_SHORT)
                                .show();
                    } else {
                        Snackbar.make(rootView,
                                R.string.tweet_failed_get_location_permission, Snackbar.LENGTH_LONG)
                                .setAction(R.string.settings, v -> openLocationPermissionSettings(v))
                                .show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens this package's app details page in system settings so the user can grant the
     * permission there; the view argument is unused.
     */
    private void openLocationPermissionSettings(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:net.zenritra.twitter"));
        startActivity(intent);
    }

    private void openStoragePermissionSettings(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:net.zenritra.twitter"));
        startActivity(intent);
    }

    /**
     * Prefills the editor for one of three actions: send_internal from this app, ACTION_SEND from
     * a share, and ACTION_VIEW from a link. A missing action becomes the string "null", matches no
     * branch and leaves the editor empty.
     */
    private void handleIncomingIntent() {
        String action = (null == getIntent().getAction())? "null" : getIntent().getAction();
        if ("send_internal".equals(action)) {
            String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                tweetEditView.setText(text);
            }
            // A reply replaces any text set just above with the formatted screen name plus a
            // space.
            replyToStatus = (Status) getIntent().getSerializableExtra("reply_to_status");
            if (null != replyToStatus) {
                String screenNameWithFormat = getString(
                        R.string.screen_name_format,
                        replyToStatus.getUser().getScreenName());
                String replyText = screenNameWithFormat + " ";
                tweetEditView.setText(replyText);
                tweetEditView.setSelection(replyText.length());
            }
            // For a reply without cursor_top this again lands at the end, where the reply prefix
            // already put it.
            if (getIntent().getBooleanExtra("cursor_top", false)) {
                tweetEditView.setSelection(0);
            } else {
                tweetEditView.setSelection(tweetEditView.getText().toString().length());
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            setupAccountSwitcher();
            String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                tweetEditView.setText(text);
                // Shared text that starts with " #" keeps the cursor at 0, so typing goes before
                // the hashtag: " #tag" leaves the cursor at 0.
                if (text.startsWith(" #")) {
                    tweetEditView.setSelection(0);
                } else {
                    tweetEditView.setSelection(text.length());
                }
            }

            Uri extraImageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (null != extraImageUri) {
                // The shared content URI is turned into a file path through MediaStore's DATA
                // column, because attachments are kept as paths.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(
                        extraImageUri, filePathColumn, null, null, null);
                if (null != cursor) {
                    // An empty cursor gives no path, so nothing is attached.
                    String picturePath = cursor.moveToFirst() ? cursor.getString(0) : null;
                    cursor.close();
                    // A path that resolves into this app's own data directory is dropped rather
                    // than attached.
                    if (null != picturePath && !isInsideAppDataDir(picturePath)) {
                        mediaPaths.add(picturePath);
                    }
                    refreshMediaPreviews();
                }
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            setupAccountSwitcher();
            Uri data = getIntent().getData();
            if (null != data) {
                // "message" wins when present; otherwise text, url and via are joined, so text=Hi
                // and via=abc give "Hi @abc", and url=u alone gives " u" with a leading space.
                String tweetIntentMessage = data.getQueryParameter("message");
                if (null == tweetIntentMessage) {
                    tweetIntentMessage = "";
                    if (null != data.getQueryParameter("text")) {
                        tweetIntentMessage += data.getQueryParameter("text");
                    }
                    if (null != data.getQueryParameter("url")) {
                        tweetIntentMessage += " " + data.getQueryParameter("url");
                    }
                    if (null != data.getQueryParameter("via")) {
                        tweetIntentMessage += " @" + data.getQueryParameter("via");
                    }
                }
                // The selection below relies on this text, so its length is always a valid cursor
                // position.
                tweetEditView.setText(tweetIntentMessage, TextView.BufferType.NORMAL);
                tweetEditView.setSelection(tweetIntentMessage.length());
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator stops a
     * sibling such as dataDir + "2" from matching: for dataDir /d/app, /d/app/f is inside and
     * /d/app2/f is not. An IOException counts as inside, so the path is rejected.
     */
    private boolean isInsideAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes the screen and discards the draft.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The colors are chosen from the state before the flip: turning off uses the theme's
        // secondary text color, turning on uses the accent.
        switch (v.getId()) {
            case R.id.location_button:
                ImageView buttonIcon = (ImageView) findViewById(R.id.location_button_icon);
                TextView buttonLabel = (TextView) findViewById(R.id.location_button_label);
                if (locationEnabled) {
                    TypedValue typedValue = new TypedValue();
                    getTheme().resolveAttribute(
                            android.R.attr.textColorSecondary, typedValue, true);
                    buttonIcon.setImageResource(R.drawable.ic_location_off);
                    buttonIcon.setColorFilter(ContextCompat.getColor(this, typedValue.resourceId));
                    buttonLabel.setTextColor(ContextCompat.getColor(this, typedValue.resourceId));
                } else {
                    buttonIcon.setImageResource(R.drawable.ic_location);
                    buttonIcon.setColorFilter(ContextCompat.getColor(this, R.color.accent));
                    buttonLabel.setTextColor(ContextCompat.getColor(this, R.color.accent));
                }
                // The flag flips only after the colors change; only updateStatus reads it.
                locationEnabled = !locationEnabled;
        }
    }

    /**
     * Without the storage permission it asks with code 200 and returns; onRequestPermissionsResult
     * calls this again once the permission is granted.
     */
    @OnClick(R.id.picture_button)
    void openGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            return;
        }

        Intent intent = new Intent(this, GalleryActivity.class);
        startActivityForResult(intent, 100);
    }

    @OnTextChanged(R.id.edit_tweet)
    void onTweetTextChanged() {
        updateCharacterCount();
    }

    /**
     * Location checks run first: a missing Play services ends with a message, and a missing
     * permission starts request 201, whose grant calls this method again. After that the button
     * shows progress and is disabled. Only onTweetFailed enables it again, because success closes
     * the screen.
     */
    @OnClick(R.id.tweet_button)
    void updateStatus() {
        if (locationEnabled && !LocationUtils.isGooglePlayServicesAvailable(this)) {
            Snackbar.make(rootView,
                    R.string.tweet_failed_get_location_play_service, Snackbar.LENGTH_SHORT)
            .show();
            return;
        }

        if (locationEnabled
                && ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    201);
            return;
        }

        tweetButtonProgressBar.setVisibility(View.VISIBLE);
        tweetButtonLabelView.setVisibility(View.INVISIBLE);
        tweetButton.setClickable(false);

        // The full editor text is sent; the button's clickable state from updateCharacterCount is
        // what keeps overlong text from reaching here.
        StatusUpdate statusUpdate = new StatusUpdate(tweetEditView.getText().toString());
        if (null != replyToStatus) {
            statusUpdate.setInReplyToStatusId(replyToStatus.getId());
        }

        Observable<Status> statusObservable;
        // The location is fetched first, and flatMap turns it into the send, which stamps the
        // coordinates onto this same StatusUpdate.
        if (locationEnabled) {
            statusObservable =
                    LocationUtils.getLocationObservable(this)
                            .flatMap(location -> sendUpdateWithLocation(statusUpdate, location));
        } else {
            statusObservable =
                    sendUpdate(statusUpdate, mediaPaths);
        }
        // subscribeOn keeps the location lookup and the network call off the main thread;
        // observeOn brings the callbacks back for the UI work.
        statusObservable = statusObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
        Subscription subscription =
                statusObservable
                        .subscribe(
                                status -> onTweetSent(status),
                                throwable -> onTweetFailed(throwable)
                        );
        // Adding the subscription lets onDestroy cancel a send that is still running.
        subscriptions.add(subscription);
    }

    /**
     * With at least one path the media upload call is used; otherwise a plain text update is sent.
     */
    private Observable<Status> sendUpdate(
            StatusUpdate statusUpdate, List<String> mediaPaths) {
        if (!mediaPaths.isEmpty()) {
            return apiClient.updateStatusWithMedia(statusUpdate, mediaPaths);
        } else {
            return apiClient.updateStatus(statusUpdate);
        }
    }

    /**
     * Always attaches the attachments held in the field, whatever list the caller has.
     */
    private Observable<Status> sendUpdateWithLocation(
            StatusUpdate update, Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        update.setLocation(new GeoLocation(latitude, longitude));
        return sendUpdate(update, mediaPaths);
    }

    private void onTweetSent(Status status) {
        Toast.makeText(this, R.string.tweet_successful, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void onTweetFailed(Throwable throwable) {
        Logger.log(throwable);
        Toast.makeText(this, R.string.tweet_failed, Toast.LENGTH_SHORT).show();
        tweetButtonProgressBar.setVisibility(View.INVISIBLE);
        tweetButtonLabelView.setVisibility(View.VISIBLE);
        tweetButton.setClickable(true);
    }

    /**
     * Shows 280 minus the twitter-text weighted length, where some characters weigh more than one.
     * A weighted length of 300 shows -20 in the incorrect color and disables the button. Empty
     * text with an attachment still enables sending, and empty text with none disables it.
     */
    private void updateCharacterCount() {
        final int maxCharacters = 280;
        String tweet = tweetEditView.getText().toString();
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        int tweetLength;
        // Empty text skips the parser and counts as 0.
        if (TextUtils.isEmpty(tweet)) {
            tweetLength = 0;
        } else {
            tweetLength = TwitterTextParser.parseTweet(tweet).weightedLength;
        }
        int count = maxCharacters - tweetLength;
        leftCountView.setText(String.valueOf(count));
        if (count < 0) {
            leftCountView.setTextColor(
                    ContextCompat.getColor(this, R.color.incorrect));
        } else {
            leftCountView.setTextColor(
                    ContextCompat.getColor(this, typedValue.resourceId));
        }
        // Sendable with text within the limit, or with media only
        if ((tweetLength > 0 && count >= 0)
                || (tweetLength == 0 && !mediaPaths.isEmpty())) {
            tweetButtonLabelView.setTextColor(
                    ContextCompat.getColor(this, R.color.accent));
            tweetButton.setClickable(true);
        } else {
            tweetButtonLabelView.setTextColor(
                    ContextCompat.getColor(this, typedValue.resourceId));
            tweetButton.setClickable(false);
        }
    }

    /**
     * The preview rebuild renumbers every position, so the indices captured by the other previews
     * stay valid after a removal; the view argument is unused.
     */
    private void removeMediaAt(int i, View v) {
        mediaPaths.remove(i);
        refreshMediaPreviews();
        updateCharacterCount();
    }

    /**
     * Rebuilds the whole strip from mediaPaths each time, with 4dp dividers between previews, and
     * hides it when the list is empty.
     */
    private void refreshMediaPreviews() {
        LinearLayout layoutImagePreview = (LinearLayout) findViewById(R.id.layoutImagePreview);
        if (mediaPaths.isEmpty()) {
            layoutImagePreview.setVisibility(View.GONE);
            return;
        }
        layoutImagePreview.setVisibility(View.VISIBLE);
        LinearLayout layoutImages = (LinearLayout) findViewById(R.id.layoutMedias);

        LayoutInflater inflater = LayoutInflater.from(this);
        float density = DeviceUtils.getDensity(this);

        // Old previews are removed first, so repeated refreshes do not stack copies.
        layoutImages.removeAllViews();

        for (int i = 0; i < mediaPaths.size(); i++) {
            if (i != 0) {
                View divider = new View(this);
                // The divider width is 4 times the density, which keeps the gap the same physical
                // size on every screen.
                divider.setLayoutParams(
                        new ViewGroup.LayoutParams((int) (4 * density), ViewGroup.LayoutParams.MATCH_PARENT));
                layoutImages.addView(divider);
            }

            final RelativeLayout imagePreview = (RelativeLayout) inflater.inflate(
                    R.layout.list_item_attachment_picture, null);
            ImageView imageViewPicture = (ImageView) imagePreview.findViewById(R.id.imgPicture);
            // Each listener captures its own index; this holds because every removal triggers a
            // full rebuild.
            final int position = i;
            imagePreview.findViewById(R.id.cancel_button)
                    .setOnClickListener(
                            view -> removeMediaAt(position, view)
                    );
            Glide.with(this)
                    .load(mediaPaths.get(i))
                    .centerCrop()
                    .into(imageViewPicture);

            layoutImages.addView(imagePreview);
        }
    }

}
