/*
 * Assigns the recycler view, progress bar and empty text view found by ID in the layout to the
 * trends fragment's fields, failing if any of them is absent.
 */
package net.zenritra.twitter.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class TrendsFragment_ViewBinding implements Unbinder {
  private TrendsFragment target;

  public TrendsFragment_ViewBinding(TrendsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.empty, "field 'errorView'", TextView.class);
  }

  @Override
  public void unbind() {
    TrendsFragment target = this.target;
    // A second unbind throws, because target is cleared before the fields are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.errorView = null;
  }
}
