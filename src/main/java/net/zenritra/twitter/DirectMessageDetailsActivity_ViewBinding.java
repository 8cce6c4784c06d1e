/*
 * Connects DirectMessageDetailsActivity's bound fields and its send-button click to views found
 * under a given root view, and clears those links again in unbind.
 */
package net.zenritra.twitter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DirectMessageDetailsActivity_ViewBinding implements Unbinder {

  private DirectMessageDetailsActivity target;
  private View sendButtonView;

  public DirectMessageDetailsActivity_ViewBinding(DirectMessageDetailsActivity target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted field description if the layout lacks the id or
    // the view has a different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyView'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    View view;
    // The send button's view is kept in sendButtonView so that unbind can detach its click
    // listener later.
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'sendMessage'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", ImageButton.class);
    sendButtonView = view;
    // Routes clicks to sendMessage through ButterKnife's debouncing click listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sendMessage();
      }
    });
  }

  @Override
  public void unbind() {
    DirectMessageDetailsActivity target = this.target;
    // A second call throws, because the first call has already cleared target.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.emptyView = null;
    target.editText = null;
    target.sendButton = null;

    // Detaching the listener stops further clicks from calling into the unbound activity.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
