/*
 * Runs the OAuth sign-in that adds a Twitter account. onCreate builds a client with the app's
 * consumer credentials and no access token, then fetches a request token, or restores one after
 * recreation, and opens its authorization URL in a Custom Tab. The browser returns through
 * onNewIntent with an oauth_verifier, which is exchanged for an access token on an IO thread.
 * handleAccessToken stores a new account and makes it current, or skips one already known, then
 * opens MainActivity. Any failure shows a toast and closes the screen, and all requests share one
 * CompositeSubscription that is cancelled in onDestroy.
 */
package net.zenritra.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.UserManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOAuthActivity extends AppCompatActivity {

  @BindView(R.id.toolbar) Toolbar toolbar;

  /**
   * Set by openAuthorizationPage and saved in onSaveInstanceState. onNewIntent exchanges the
   * verifier together with this token, so it has to be the token the browser page was opened for.
   */
  private RequestToken requestToken;
  private CompositeSubscription subscriptions;
  private TwitterAPIClient apiClient;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so that it applies to the views inflated afterwards.
    setTheme(ThemeUtils.getThemeRes(this));
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_twitter_oauth);
    ButterKnife.bind(this);

    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
    }

    subscriptions = new CompositeSubscription();

    Twitter twitter = new TwitterFactory().getInstance();
    twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
    // With no user token yet, the request-token call is made with the consumer credentials alone.
    twitter.setOAuthAccessToken(null);

    apiClient = new TwitterAPIClient(twitter);

    // The request token is restored from saved state. Fetching a new one would leave the verifier
    // coming back from the browser tied to the old token. A token still being fetched was saved as
    // null, so then a new one is fetched.
    if (savedInstanceState != null && savedInstanceState.getSerializable("request_token") != null) {
      requestToken = (RequestToken) savedInstanceState.getSerializable("request_token");
    } else {
      fetchRequestToken();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    subscriptions.unsubscribe();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Only intents that carry data with the expected scheme continue, and all others are ignored.
    if (intent == null || intent.getData() == null || !intent.getData().getScheme().equals("true")) return;

    String verifier = intent.getData().getQueryParameter("oauth_verifier");

    Subscription subscription = apiClient.getOAuthAccessToken(requestToken, verifier)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleAccessToken, this::onAccessTokenFailed);

    subscriptions.add(subscription);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putSerializable("request_token", requestToken);
  }

  private void handleAccessToken(AccessToken accessToken) {
    // Compares the user id with every stored account. A match means this user was already added,
    // so nothing is stored and MainActivity opens as usual.
    for (int i = 0; i < TwitterUtils.getAccountCount(this); ++i) {
      if (accessToken.getUserId() == TwitterUtils.getAccessToken(this, i).getUserId()) {
        Toast.makeText(this, R.string.twitter_oauth_message_account_already_registered, Toast.LENGTH_SHORT).show();
        openMainActivity();
        return;
      }
    }

    Toast.makeText(this, R.string.twitter_oauth_message_authorization_successful, Toast.LENGTH_SHORT).show();

    TwitterUtils.addAccessToken(this, accessToken);
    // Makes the last stored index, the count minus 1, the current account. With three accounts
    // after adding, that is index 2.
    TwitterUtils.setCurrentUserIndex(this, TwitterUtils.getAccountCount(this) - 1);
    // Clears the UserManager instance after the current account has changed and before
    // MainActivity opens.
    UserManager.clearInstance();
    openMainActivity();
  }

  private void onAccessTokenFailed(Throwable throwable) {
    Logger.log(throwable);

    Toast.makeText(this, R.string.twitter_oauth_message_authorization_failed, Toast.LENGTH_SHORT).show();

    // Both failure handlers close the screen instead of retrying, so sign-in has to be started
    // again.
    finish();
  }

  private void openAuthorizationPage(RequestToken token) {
    // Kept before the page opens so that the verifier returned by that page can be exchanged with
    // it.
    this.requestToken = token;

    new CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setToolbarColor(ContextCompat.getColor(this, R.color.primary))
            .setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left)
            .setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            .build()
            .launchUrl(this, Uri.parse(token.getAuthorizationURL()));
  }

  private void onRequestTokenFailed(Throwable throwable) {
    Logger.log(throwable);

    Toast.makeText(this, R.string.twitter_oauth_message_authorization_failed, Toast.LENGTH_SHORT).show();

    finish();
  }

  private void fetchRequestToken() {
    Subscription subscription = apiClient.getOAuthRequestToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::openAuthorizationPage, this::onRequestTokenFailed);

    subscriptions.add(subscription);
  }

  private void openMainActivity() {
    Intent i = new Intent(this, MainActivity.class);
    // If MainActivity is already in the task, CLEAR_TOP closes the activities above it, and finish
    // then removes this screen in either case.
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(i);
    finish();
  }
}
