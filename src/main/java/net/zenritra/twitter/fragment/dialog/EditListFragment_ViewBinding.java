/*
 * Binds EditListFragment's title, name, description and visibility views and wires OK and cancel
 * to onOkButtonClick and onCancelButtonClick. The constructor sets four fragment fields and keeps
 * the two button views so unbind can remove their listeners. unbind then nulls everything again.
 * onOkButtonClick reads the input layouts and radio group, and clicks can reach it only while
 * these fields are bound.
 */
package net.zenritra.twitter.fragment.dialog;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import net.zenritra.twitter.R;

public class EditListFragment_ViewBinding implements Unbinder {
    private EditListFragment target;

    private View cancelButtonView;
    private View okButtonView;

    public EditListFragment_ViewBinding(final EditListFragment target, View source) {
        this.target = target;

        View view;
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title,
                "field 'titleView'", TextView.class);
        // The view found must be a TextInputLayout; the typed lookup throws when the id is missing
        // or the class does not match.
        target.listNameInputLayout = Utils.findRequiredViewAsType(source, R.id.list_name_input_layout,
                "field 'listNameInputLayout'", TextInputLayout.class);
        target.descriptionInputLayout = Utils.findRequiredViewAsType(source,
                R.id.description_input_layout, "field 'descriptionInputLayout'", TextInputLayout.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group,
                "field 'radioGroup'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.ok_button,
                "method 'onOkButtonClick'");
        okButtonView = view;
        // The debouncing listener filters taps in quick succession, so a fast double tap on OK is
        // handled once rather than starting two saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOkButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button,
                "method 'onCancelButtonClick'");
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
        EditListFragment target = this.target;
        // target is already null after the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.listNameInputLayout = null;
        target.descriptionInputLayout = null;
        target.radioGroup = null;

        okButtonView.setOnClickListener(null);
        okButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
