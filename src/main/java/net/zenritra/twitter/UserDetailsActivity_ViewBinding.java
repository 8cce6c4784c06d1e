/*
 * Wires UserDetailsActivity to its layout. The constructor looks up each required view by id into
 * the activity's fields, attaches debounced click listeners that call onFollowButtonClick or
 * openTweetsList, and reads the header image height from the dimension resources. The three
 * clickable views are also kept in this binder's own fields, so that unbind can detach their
 * listeners after clearing the activity's fields. unbind may run only once, and a second call
 * throws because target is then null.
 */
package net.zenritra.twitter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserDetailsActivity_ViewBinding implements Unbinder {
  private UserDetailsActivity target;

  /**
   * Held only so that unbind can remove the click listeners from these views.
   */
  private View followButtonView;
  private View tweetCountContainerView;
  private View showMoreTweetsView;

  public UserDetailsActivity_ViewBinding(UserDetailsActivity target, View source) {
    this.target = target;

    // Reused for each view that gets a listener, since those lookups hold a plain View before it
    // is cast or given a listener.
    View view;
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbar_container, "field 'toolbarContainer'", ViewGroup.class);
    target.statusBarScrimView = Utils.findRequiredView(source, R.id.status_bar_scrim, "field 'statusBarScrimView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.headerImageContainer = Utils.findRequiredViewAsType(source, R.id.header_image_container, "field 'headerImageContainer'", ViewGroup.class);
    target.headerImageView = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'headerImageView'", ImageView.class);
    target.userNameView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userNameView'", TextView.class);
    target.userScreenNameView = Utils.findRequiredViewAsType(source, R.id.user_screen_name, "field 'userScreenNameView'", TextView.class);
    // The follow button is both a bound field and a click target. It is found once, cast to Button
    // for the field, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.follow_button, "field 'followButton' and method 'onFollowButtonClick'");
    target.followButton = Utils.castView(view, R.id.follow_button, "field 'followButton'", Button.class);
    followButtonView = view;
    // DebouncingOnClickListener drops further clicks that arrive before the first one has been
    // handled, so a fast double tap calls onFollowButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFollowButtonClick();
      }
    });
    target.adBannerContainer = Utils.findRequiredViewAsType(source, R.id.layoutAd, "field 'adBannerContainer'", LinearLayout.class);
    target.recentTweetsContainer = Utils.findRequiredViewAsType(source, R.id.recent_tweets_container, "field 'recentTweetsContainer'", LinearLayout.class);
    target.recentTweetsProgressContainer = Utils.findRequiredView(source, R.id.recent_tweets_progress_container, "field 'recentTweetsProgressContainer'");
    target.recentTweetsErrorContainer = Utils.findRequiredView(source, R.id.recent_tweets_error_container, "field 'recentTweetsErrorContainer'");
    // The tweet count and the show-more view both open the same tweets list, and neither is stored
    // in an activity field.
    view = Utils.findRequiredView(source, R.id.tweet_count_container, "method 'openTweetsList'");
    tweetCountContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openTweetsList();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_more_tweets, "method 'openTweetsList'");
    showMoreTweetsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openTweetsList();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimension returns the size as a float in pixels for this device, already converted from
    // the resource's unit.
    target.headerImageHeight = res.getDimension(R.dimen.user_details_header_image_height);
  }

  @Override
  public void unbind() {
    UserDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.toolbarContainer = null;
    target.statusBarScrimView = null;
    target.toolbar = null;
    target.scrollView = null;
    target.headerImageContainer = null;
    target.headerImageView = null;
    target.userNameView = null;
    target.userScreenNameView = null;
    target.followButton = null;
    target.adBannerContainer = null;
    target.recentTweetsContainer = null;
    target.recentTweetsProgressContainer = null;
    target.recentTweetsErrorContainer = null;

    // Removing the listeners drops the views' references to the anonymous listeners, each of which
    // holds the activity as target.
    followButtonView.setOnClickListener(null);
    followButtonView = null;
    tweetCountContainerView.setOnClickListener(null);
    tweetCountContainerView = null;
    showMoreTweetsView.setOnClickListener(null);
    showMoreTweetsView = null;
  }
}
