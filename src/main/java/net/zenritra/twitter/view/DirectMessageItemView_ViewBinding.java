/*
 * Connects the annotated fields of a DirectMessageItemView to the views with matching ids under
 * source, and clears them again. The constructor looks up each id with findRequiredViewAsType,
 * which fails when a view is missing or has the wrong type and names the field in its message.
 * unbind nulls every field and can run only once.
 */
package net.zenritra.twitter.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class DirectMessageItemView_ViewBinding implements Unbinder {
    private DirectMessageItemView target;

    public DirectMessageItemView_ViewBinding(DirectMessageItemView target, View source) {
        this.target = target;

        // account_icon must be a SelectableImageView, matching the field's declared type, not just
        // any ImageView.
        target.imgAccount = Utils.findRequiredViewAsType(source, R.id.account_icon, "field 'imgAccount'", SelectableImageView.class);
        target.imgOfficial = Utils.findRequiredViewAsType(source, R.id.imgOfficial, "field 'imgOfficial'", ImageView.class);
        target.imgProtected = Utils.findRequiredViewAsType(source, R.id.imgProtected, "field 'imgProtected'", ImageView.class);
        target.txtAccountName = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'txtAccountName'", TextView.class);
        target.txtAccountId = Utils.findRequiredViewAsType(source, R.id.account_screen_name, "field 'txtAccountId'", TextView.class);
        target.txtText = Utils.findRequiredViewAsType(source, R.id.txtText, "field 'txtText'", TextView.class);
        target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
    }

    @Override
    public void unbind() {
        DirectMessageItemView target = this.target;
        // target serves as the bound flag. Clearing it before the fields makes a second unbind
        // throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgAccount = null;
        target.imgOfficial = null;
        target.imgProtected = null;
        target.txtAccountName = null;
        target.txtAccountId = null;
        target.txtText = null;
        target.txtTime = null;
    }
}
