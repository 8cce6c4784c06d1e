/*
 * Connects an AboutAppFragment to its inflated layout, and ButterKnife.bind creates one of these
 * per bind. The constructor looks up the version text view and wires the review and close views to
 * the fragment's handlers. unbind reverses each of those steps. The two stored views exist only so
 * unbind can detach the listeners set on them.
 */
package net.zenritra.twitter.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class AboutAppFragment_ViewBinding implements Unbinder {
    private AboutAppFragment target;

    private View reviewView;
    private View closeButtonView;

    public AboutAppFragment_ViewBinding(final AboutAppFragment target, View source) {
        this.target = target;

        View view;
        // A required lookup throws if the id is absent from the layout, so a missing view fails at
        // bind time with a message naming the field, not later as a null.
        target.versionNameView = Utils.findRequiredViewAsType(source, R.id.version_name,
                "field 'versionNameView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.about_app_review,
                "method 'openPlayStore'");
        reviewView = view;
        // ButterKnife's debouncing listener filters clicks that arrive in quick succession, so a
        // fast double tap opens the store once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openPlayStore();
            }
        });
        view = Utils.findRequiredView(source, R.id.close_button,
                "method 'onCloseButtonClick'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        AboutAppFragment target = this.target;
        // target is nulled by the first call, so a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.versionNameView = null;

        reviewView.setOnClickListener(null);
        reviewView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
