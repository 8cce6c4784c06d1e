/*
 * Binds UserListActivity's four view fields. The constructor looks up each id under the source
 * view with ButterKnife's findRequiredViewAsType, which throws if a view is missing or has the
 * wrong type. unbind nulls all four fields and may run only once.
 */
package net.zenritra.twitter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserListActivity_ViewBinding implements Unbinder {
  private UserListActivity target;

  public UserListActivity_ViewBinding(UserListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    UserListActivity target = this.target;
    // The target is cleared on the first unbind, so a second call fails here rather than silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.emptyView = null;
  }
}
