/*
 * Binds ProgressFooterView's progressBar to the footer_progress_bar view under source and clears
 * it on unbind. The lookup fails if that view is missing or is not a ProgressBar.
 */
package net.zenritra.twitter.view;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class ProgressFooterView_ViewBinding implements Unbinder {
    private ProgressFooterView target;

    public ProgressFooterView_ViewBinding(ProgressFooterView target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.footer_progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ProgressFooterView target = this.target;
        // A cleared target marks the binding as spent, so unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
    }
}
