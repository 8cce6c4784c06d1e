/*
 * Wires AddAccountFragment's add-account and cancel views to its two handlers. No fragment fields
 * are set, so unbind only detaches the listeners and clears this object's own references. Both
 * views are looked up once in the constructor and kept for that purpose.
 */
package net.zenritra.twitter.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class AddAccountFragment_ViewBinding implements Unbinder {
    private AddAccountFragment target;

    private View cancelButtonView;
    private View addAccountView;

    public AddAccountFragment_ViewBinding(final AddAccountFragment target, View source) {
        this.target = target;

        View view;
        // The lookup throws if the layout lacks this id, with a message naming the handler the
        // view was meant for.
        view = Utils.findRequiredView(source, R.id.navigation_add_account, "method 'onAddAccountClick'");
        addAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddAccountClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelButtonClick'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // No local copy of target is kept because there are no fragment fields to clear
        // afterwards; a second call still throws since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;


        addAccountView.setOnClickListener(null);
        addAccountView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
