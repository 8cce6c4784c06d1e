/*
 * Looks up each child view of a TweetItemView by id and stores it in that view's matching field,
 * then clears those fields again on unbind.
 */
package net.zenritra.twitter.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class TweetItemView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings have already been
   * released.
   */
  private TweetItemView target;

  /**
   * Searches source for each id. Every lookup is required, so a missing id, or a view of a
   * different class than the field, fails here, and the error message names the quoted field.
   * Views typed as plain View use findRequiredView, which skips the class check.
   */
  public TweetItemView_ViewBinding(TweetItemView target, View source) {
    this.target = target;

    target.retweetedUserNameView = Utils.findRequiredViewAsType(source, R.id.txtRetweetedBy, "field 'retweetedUserNameView'", TextView.class);
    target.userIconView = Utils.findRequiredViewAsType(source, R.id.account_icon, "field 'userIconView'", SelectableImageView.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.imgIndicator, "field 'indicatorView'", ImageView.class);
    target.officialIconView = Utils.findRequiredViewAsType(source, R.id.imgOfficial, "field 'officialIconView'", ImageView.class);
    target.protectedIconView = Utils.findRequiredViewAsType(source, R.id.imgProtected, "field 'protectedIconView'", ImageView.class);
    target.userNameView = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'userNameView'", TextView.class);
    target.userIdView = Utils.findRequiredViewAsType(source, R.id.account_screen_name, "field 'userIdView'", TextView.class);
    target.tweetTextView = Utils.findRequiredViewAsType(source, R.id.txtText, "field 'tweetTextView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'timeView'", TextView.class);
    target.mediasScrollView = Utils.findRequiredViewAsType(source, R.id.scrollMedias, "field 'mediasScrollView'", LockableHorizontalScrollView.class);
    target.mediasContainer = Utils.findRequiredViewAsType(source, R.id.layoutMedias, "field 'mediasContainer'", LinearLayout.class);
    target.shortcutSeparateLine = Utils.findRequiredView(source, R.id.lineShortcut, "field 'shortcutSeparateLine'");
    target.shortcutContainer = Utils.findRequiredView(source, R.id.layoutShortcut, "field 'shortcutContainer'");
    target.replyButton = Utils.findRequiredView(source, R.id.btnReply, "field 'replyButton'");
    target.retweetButton = Utils.findRequiredView(source, R.id.btnRetweet, "field 'retweetButton'");
    target.favoriteButton = Utils.findRequiredView(source, R.id.btnFavorite, "field 'favoriteButton'");
    target.shareButton = Utils.findRequiredView(source, R.id.btnShare, "field 'shareButton'");
    target.retweetButtonIconView = Utils.findRequiredViewAsType(source, R.id.imgRetweet, "field 'retweetButtonIconView'", ImageView.class);
    target.favoriteButtonIconView = Utils.findRequiredViewAsType(source, R.id.imgFavorite, "field 'favoriteButtonIconView'", ImageView.class);
    target.retweetCountView = Utils.findRequiredViewAsType(source, R.id.txtRetweet, "field 'retweetCountView'", TextView.class);
    target.favoriteCountView = Utils.findRequiredViewAsType(source, R.id.txtFavorite, "field 'favoriteCountView'", TextView.class);
    target.noShortcutSpaceView = Utils.findRequiredView(source, R.id.spaceNoShortcut, "field 'noShortcutSpaceView'");
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled before the views are cleared, so a
    // second unbind call hits the check and throws instead of running twice.
    TweetItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each reference leaves the row's views unreachable through the target's fields,
    // which stay null until the view is bound again.
    target.retweetedUserNameView = null;
    target.userIconView = null;
    target.indicatorView = null;
    target.officialIconView = null;
    target.protectedIconView = null;
    target.userNameView = null;
    target.userIdView = null;
    target.tweetTextView = null;
    target.timeView = null;
    target.mediasScrollView = null;
    target.mediasContainer = null;
    target.shortcutSeparateLine = null;
    target.shortcutContainer = null;
    target.replyButton = null;
    target.retweetButton = null;
    target.favoriteButton = null;
    target.shareButton = null;
    target.retweetButtonIconView = null;
    target.favoriteButtonIconView = null;
    target.retweetCountView = null;
    target.favoriteCountView = null;
    target.noShortcutSpaceView = null;
  }
}
