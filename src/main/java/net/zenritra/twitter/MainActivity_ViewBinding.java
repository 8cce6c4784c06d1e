/*
 * Fills MainActivity's view fields from a source view and connects the tweet button's clicks to
 * startTweetActivity, then clears both in unbind. The constructor looks up each id as a required
 * view of the expected type. It keeps the tweet button view in a field so that unbind can remove
 * its listener later.
 */
package net.zenritra.twitter;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private MainActivity target;

  private View tweetButtonView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // A single lookup serves both the field and the click method, so the view is fetched once and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.tweet_button, "field 'tweetButton' and method 'startTweetActivity'");
    target.tweetButton = Utils.castView(view, R.id.tweet_button, "field 'tweetButton'", FloatingActionButton.class);
    tweetButtonView = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so one tap
    // opens one TweetActivity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startTweetActivity();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind a second time throws rather than clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.tweetButton = null;

    // Removing the listener drops the view's reference to the activity through the anonymous click
    // handler.
    tweetButtonView.setOnClickListener(null);
    tweetButtonView = null;
  }
}
