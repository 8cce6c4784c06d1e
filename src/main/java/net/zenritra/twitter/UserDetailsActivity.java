package net.zenritra.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

import net.zenritra.twitter.fragment.dialog.AddToListFragment;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.ads.AdUtils;
import net.zenritra.twitter.utils.manager.UserManager;
import net.zenritra.twitter.view.TweetItemListenerAdapter;
import net.zenritra.twitter.view.TweetItemView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.Paging;
import twitter4j.Relationship;
import twitter4j.Status;
import twitter4j.User;
import twitter4j.UserMentionEntity;

/**
 * Profile screen: header image, icon, names and counts of one user, a follow button, and the
 * user's most recent tweets. The user comes in the "user" extra, or only as "user_id" and is then
 * loaded.
 */
public class UserDetailsActivity extends DrawerBaseActivity {

    private static final String EXTRA_USER = "user";
    private static final String EXTRA_USER_ID = "user_id";
    private static final int RECENT_TWEETS_COUNT = 5;

    // Assigned by UserDetailsActivity_ViewBinding.
    ViewGroup rootView;
    ViewGroup toolbarContainer;
    View statusBarScrimView;
    Toolbar toolbar;
    NestedScrollView scrollView;
    ViewGroup headerImageContainer;
    ImageView headerImageView;
    TextView userNameView;
    TextView userScreenNameView;
    Button followButton;
    LinearLayout adBannerContainer;
    LinearLayout recentTweetsContainer;
    View recentTweetsProgressContainer;
    View recentTweetsErrorContainer;
    float headerImageHeight;

    private TwitterAPIClient apiClient;
    private CompositeSubscription subscriptions;
    private AdView adView;

    private long userId;
    private long myUserId;
    /** Null until the user is loaded, when only an id came with the intent. */
    private User user;
    /** Null until the friendship is loaded; the follow button stays disabled until then. */
    private Boolean following;

    public static Intent createIntentForUser(Context context, User user) {
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra(EXTRA_USER, user);
        intent.putExtra(EXTRA_USER_ID, user.getId());
        return intent;
    }

    public static Intent createIntentForId(Context context, long userId) {
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    public static Intent createIntentForMention(Context context, UserMentionEntity mention) {
        return createIntentForId(context, mention.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        ButterKnife.bind(this);

        apiClient = new TwitterAPIClient(this);
        subscriptions = new CompositeSubscription();

        user = (User) getIntent().getSerializableExtra(EXTRA_USER);
        userId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
        myUserId = UserManager.getInstance(this).getUserId();
        if (userId == myUserId) {
            selectNavigationItem(2);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setTitle(null);
        }
        scrollView.setOnScrollChangeListener(this::onScrolled);
        onScrolled(scrollView, 0, 0, 0, 0);

        // When ads are off, the container is collapsed and adView stays null.
        if (AdUtils.isAdsEnabled(this)) {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.BANNER);
            adBannerContainer.addView(adView);
            adView.loadAd(AdUtils.createAdRequest());
        } else {
            adBannerContainer.setVisibility(View.GONE);
        }

        if (user != null) {
            bindUser(user);
        } else {
            subscriptions.add(apiClient.showUser(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::bindUser, this::onUserLoadFailed));
        }

        // The own profile has no follow button.
        if (userId != myUserId) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setEnabled(false);
            subscriptions.add(apiClient.showFriendship(myUserId, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFriendshipLoaded, Logger::log));
        }

        loadRecentTweets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add_to_list:
                AddToListFragment.newInstance(userId)
                        .show(getSupportFragmentManager(), AddToListFragment.class.getSimpleName());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar background and status bar scrim fade in while the header scrolls away, and the
     * user's name becomes the title once the toolbar is opaque. The header moves at half speed.
     */
    private void onScrolled(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        float range = Math.max(headerImageHeight - toolbarContainer.getHeight(), 1f);
        float ratio = Math.min(scrollY / range, 1f);
        toolbarContainer.getBackground().mutate().setAlpha((int) (255 * ratio));
        statusBarScrimView.setAlpha(ratio);
        headerImageContainer.setTranslationY(scrollY / 2f);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(ratio >= 1f && user != null ? user.getName() : null);
        }
    }

    private void bindUser(User user) {
        this.user = user;
        userNameView.setText(user.getName());
        userScreenNameView.setText(getString(R.string.screen_name_format, user.getScreenName()));
        Glide.with(this).load(user.getProfileBannerMobileURL()).into(headerImageView);
        Glide.with(this).load(user.getBiggerProfileImageURL()).circleCrop()
                .into((ImageView) findViewById(R.id.user_icon));

        NumberFormat format = NumberFormat.getInstance();
        ((TextView) findViewById(R.id.tweet_count)).setText(getString(
                R.string.user_details_tweet_count_format, format.format(user.getStatusesCount())));
        ((TextView) findViewById(R.id.following_count)).setText(getString(
                R.string.user_details_following_count_format, format.format(user.getFriendsCount())));
        ((TextView) findViewById(R.id.followers_count)).setText(getString(
                R.string.user_details_followers_count_format, format.format(user.getFollowersCount())));
        ((TextView) findViewById(R.id.likes_count)).setText(getString(
                R.string.user_details_likes_count_format, format.format(user.getFavouritesCount())));
    }

    private void onUserLoadFailed(Throwable throwable) {
        Logger.log(throwable);
        Toast.makeText(this, R.string.user_details_load_failed, Toast.LENGTH_SHORT).show();
    }

    private void onFriendshipLoaded(Relationship relationship) {
        setFollowing(relationship.isSourceFollowingTarget());
    }

    private void setFollowing(boolean following) {
        this.following = following;
        followButton.setText(following ? R.string.user_details_unfollow : R.string.user_details_follow);
        followButton.setEnabled(true);
    }

    /**
     * Follows or unfollows according to the loaded friendship. Ignored until it has loaded.
     */
    void onFollowButtonClick() {
        if (following == null) {
            return;
        }
        final boolean follow = !following;
        followButton.setEnabled(false);
        Observable<User> observable = follow
                ? apiClient.createFriendship(userId) : apiClient.destroyFriendship(userId);
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(u -> setFollowing(follow), this::onFollowFailed));
    }

    private void onFollowFailed(Throwable throwable) {
        Logger.log(throwable);
        Toast.makeText(this, R.string.user_details_follow_failed, Toast.LENGTH_SHORT).show();
        followButton.setEnabled(true);
    }

    void openTweetsList() {
        if (user == null) {
            return;
        }
        startActivity(TweetListActivity.newTweetsIntent(this, userId, user.getScreenName()));
    }

    private void loadRecentTweets() {
        recentTweetsProgressContainer.setVisibility(View.VISIBLE);
        recentTweetsErrorContainer.setVisibility(View.GONE);
        subscriptions.add(apiClient.getUserTimeline(userId, new Paging(1, RECENT_TWEETS_COUNT))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statuses -> onRecentTweetsLoaded(statuses), this::onRecentTweetsFailed));
    }

    private void onRecentTweetsLoaded(List<Status> statuses) {
        recentTweetsProgressContainer.setVisibility(View.GONE);
        recentTweetsContainer.removeAllViews();
        for (Status status : statuses) {
            TweetItemView itemView = new TweetItemView(this);
            // Read inside setStatus, so it has to be set first.
            itemView.setUserDetails(true);
            itemView.setStatus(status);
            itemView.setListener(tweetItemListener);
            recentTweetsContainer.addView(itemView);
        }
    }

    /**
     * Failures, including rate limits, show the error container in place of the tweets.
     */
    private void onRecentTweetsFailed(Throwable throwable) {
        Logger.log(throwable);
        recentTweetsProgressContainer.setVisibility(View.GONE);
        recentTweetsErrorContainer.setVisibility(View.VISIBLE);
    }

    private final TweetItemListenerAdapter tweetItemListener = new TweetItemListenerAdapter() {
        @Override
        public void onMediaClick(List<String> urls, int position) {
            startActivity(ImagePreviewActivity.createIntent(UserDetailsActivity.this, urls, position));
        }

        @Override
        public void onItemClick(Status status) {
            startActivity(TweetDetailsActivity.createIntent(UserDetailsActivity.this, status));
        }

        @Override
        public boolean onItemLongClick(Status status) {
            return false;
        }

        @Override
        public void onUserIconClick(User user) {
            startActivity(ImagePreviewActivity.createIntent(UserDetailsActivity.this,
                    Collections.singletonList(user.getOriginalProfileImageURL()), 0));
        }
    };
}
