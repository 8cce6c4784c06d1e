/*
 * Connects TweetActivity's annotated fields and handlers to the views in its layout. The
 * constructor looks up each required view, stores it in the activity, and wires debounced clicks
 * to updateStatus and openGallery. It also adds a TextWatcher that forwards each text change to
 * onTweetTextChanged. unbind reverses all of this once, using the view references kept here.
 */
package net.zenritra.twitter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TweetActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; its null value marks that the bindings are gone.
   */
  private TweetActivity target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View tweetButtonView;

  private View tweetEditTextView;
  /**
   * Kept because removeTextChangedListener needs the very instance that was added.
   */
  private TextWatcher textWatcher;

  private View pictureButtonView;

  public TweetActivity_ViewBinding(final TweetActivity target, View source) {
    this.target = target;

    // A missing view fails here with the quoted description instead of leaving a null field.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tweet_button, "field 'tweetButton' and method 'updateStatus'");
    target.tweetButton = view;
    tweetButtonView = view;
    // Debouncing drops rapid repeated clicks, so a double tap starts one send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.updateStatus();
      }
    });
    target.tweetButtonLabelView = Utils.findRequiredViewAsType(source, R.id.tweet_button_label, "field 'tweetButtonLabelView'", TextView.class);
    target.tweetButtonProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_tweet_button, "field 'tweetButtonProgressBar'", ProgressBar.class);
    target.leftCountView = Utils.findRequiredViewAsType(source, R.id.left_count, "field 'leftCountView'", TextView.class);
    target.currentAccountContainer = Utils.findRequiredView(source, R.id.current_account_container, "field 'currentAccountContainer'");
    target.otherAccountIcon = Utils.findRequiredViewAsType(source, R.id.other_account_icon, "field 'otherAccountIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.edit_tweet, "field 'tweetEditView' and method 'onTweetTextChanged'");
    // castView checks that the edit_tweet view is an EditText before it is stored.
    target.tweetEditView = Utils.castView(view, R.id.edit_tweet, "field 'tweetEditView'", EditText.class);
    tweetEditTextView = view;
    textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      // Only onTextChanged forwards; the other two watcher callbacks do nothing.
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTweetTextChanged();
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    view = Utils.findRequiredView(source, R.id.picture_button, "method 'openGallery'");
    pictureButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openGallery();
      }
    });
  }

  @Override
  public void unbind() {
    TweetActivity target = this.target;
    // A second unbind throws, because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.toolbar = null;
    target.tweetButton = null;
    target.tweetButtonLabelView = null;
    target.tweetButtonProgressBar = null;
    target.leftCountView = null;
    target.currentAccountContainer = null;
    target.otherAccountIcon = null;
    target.tweetEditView = null;

    // Listeners are detached before the references are dropped, so the views no longer call into
    // the activity.
    tweetButtonView.setOnClickListener(null);
    tweetButtonView = null;
    ((TextView) tweetEditTextView).removeTextChangedListener(textWatcher);
    textWatcher = null;
    tweetEditTextView = null;
    pictureButtonView.setOnClickListener(null);
    pictureButtonView = null;
  }
}
