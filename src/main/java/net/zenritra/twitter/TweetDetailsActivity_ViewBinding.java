/*
 * Connects TweetDetailsActivity's toolbar, tweet text, quote container and retweet button fields
 * to its layout. It wires debounced clicks to showRetweetDialog and toggleFavorite, and unbind
 * clears the fields and detaches both click listeners.
 */
package net.zenritra.twitter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TweetDetailsActivity_ViewBinding implements Unbinder {
  private TweetDetailsActivity target;

  /**
   * Both button views are kept so unbind can detach their listeners later.
   */
  private View retweetButtonView;
  private View favoriteButtonView;

  public TweetDetailsActivity_ViewBinding(final TweetDetailsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tweetTextView = Utils.findRequiredViewAsType(source, R.id.tweet_text, "field 'tweetTextView'", TextView.class);
    target.quoteStatusContainer = Utils.findRequiredViewAsType(source, R.id.quote_status_container, "field 'quoteStatusContainer'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.retweet_button, "field 'retweetButton' and method 'showRetweetDialog'");
    // The retweet view is stored as an ImageButton; the favorite view is only wired to a handler
    // and not stored in the activity.
    target.retweetButton = Utils.castView(view, R.id.retweet_button, "field 'retweetButton'", ImageButton.class);
    retweetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showRetweetDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.favorite_button, "method 'toggleFavorite'");
    favoriteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toggleFavorite();
      }
    });
  }

  @Override
  public void unbind() {
    TweetDetailsActivity target = this.target;
    // A second unbind throws, because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tweetTextView = null;
    target.quoteStatusContainer = null;
    target.retweetButton = null;

    retweetButtonView.setOnClickListener(null);
    retweetButtonView = null;
    favoriteButtonView.setOnClickListener(null);
    favoriteButtonView = null;
  }
}
