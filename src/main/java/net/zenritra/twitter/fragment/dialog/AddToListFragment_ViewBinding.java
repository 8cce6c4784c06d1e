/*
 * Sets AddToListFragment's seven view fields from its inflated layout and wires the cancel button
 * to onCancelButtonClick. unbind nulls those fields and detaches the listener. Every lookup is
 * required, so a layout missing any of these ids fails at bind time with a message naming the
 * field.
 */
package net.zenritra.twitter.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class AddToListFragment_ViewBinding implements Unbinder {
    private AddToListFragment target;

    private View cancelButtonView;

    public AddToListFragment_ViewBinding(final AddToListFragment target, View source) {
        this.target = target;

        View view;
        target.listContainer = Utils.findRequiredView(source, R.id.list_container,
                "field 'listContainer'");
        target.listLayout = Utils.findRequiredViewAsType(source, R.id.list,
                "field 'listLayout'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar,
                "field 'progressBar'", ProgressBar.class);
        target.failedView = Utils.findRequiredViewAsType(source, R.id.txtFailed,
                "field 'failedView'", TextView.class);
        target.lineButton = Utils.findRequiredView(source, R.id.lineBtn, "field 'lineButton'");
        target.spaceBottom = Utils.findRequiredView(source, R.id.spaceBottom,
                "field 'spaceBottom'");
        // The cancel view is both a field and a click target, so it is found once, then cast to
        // Button for the field, and the error message names both uses.
        view = Utils.findRequiredView(source, R.id.cancel_button,
                "field 'cancelButton' and method 'onCancelButtonClick'");
        target.cancelButton = Utils.castView(view, R.id.cancel_button, "field 'cancelButton'",
                Button.class);
        cancelButtonView = view;
        // The debouncing listener filters rapid repeat taps before onCancelButtonClick is called.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied to a local before the field is nulled, so the fragment's fields can
        // still be cleared below; a second call throws.
        AddToListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listContainer = null;
        target.listLayout = null;
        target.progressBar = null;
        target.failedView = null;
        target.lineButton = null;
        target.spaceBottom = null;
        target.cancelButton = null;

        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
