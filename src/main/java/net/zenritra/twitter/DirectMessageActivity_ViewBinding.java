/*
 * Fills the activity's four view fields by looking up each id in the source view.
 * findRequiredViewAsType fails at bind time if a view is missing or has the wrong type, so the
 * layout must contain all four. unbind clears the fields and drops the activity reference, and it
 * may be called only once.
 */
package net.zenritra.twitter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DirectMessageActivity_ViewBinding implements Unbinder {
    private DirectMessageActivity target;

    public DirectMessageActivity_ViewBinding(DirectMessageActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyView'", TextView.class);
    }

    @Override
    public void unbind() {
        DirectMessageActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first means this object no longer holds the activity once the
        // fields are cleared.
        this.target = null;

        target.toolbar = null;
        target.recyclerView = null;
        target.progressBar = null;
        target.emptyView = null;
    }
}
