/*
 * Looks up the five views of a ListDetailsActivity by id, casts them to their field types and
 * stores them in the target's fields; unbind sets those fields back to null. The target reference
 * is dropped on the first unbind, so a second call throws.
 */
package net.zenritra.twitter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ListDetailsActivity_ViewBinding implements Unbinder {
  private ListDetailsActivity target;

  public ListDetailsActivity_ViewBinding(ListDetailsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or of another type, so the layout must
    // hold all five.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    ListDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    // Once this is null, a finishing loadTweets task in ListDetailsActivity returns before
    // touching any view.
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.emptyView = null;
  }
}
