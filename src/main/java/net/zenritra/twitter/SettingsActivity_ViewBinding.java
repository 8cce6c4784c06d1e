/*
 * Binds SettingsActivity's toolbar by id and routes taps on the clear-caches and
 * open-source-licenses rows to their handlers through debounced listeners. Both rows are kept in
 * fields so unbind can detach their listeners. unbind nulls the toolbar and both view fields and
 * throws if called a second time.
 */
package net.zenritra.twitter;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    private View clearTimelineCachesView;
    private View openSourceLicensesView;

    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup, so a layout without this id fails here instead of leaving the toolbar
        // null.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.clear_timeline_caches, "method 'onClearTimelineCachesClick'");
        clearTimelineCachesView = view;
        // ButterKnife's debouncing listener ignores rapid repeat taps, so one quick double tap
        // does not open two confirmation dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearTimelineCachesClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.open_source_licenses, "method 'showOpenLicensesDialog'");
        openSourceLicensesView = view;
        // The same debouncing applies to the licenses row, so a double tap shows one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showOpenLicensesDialog();
            }
        });
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;

        // Detaching the listeners drops the views' references back to the Activity.
        clearTimelineCachesView.setOnClickListener(null);
        clearTimelineCachesView = null;
        openSourceLicensesView.setOnClickListener(null);
        openSourceLicensesView = null;
    }
}
