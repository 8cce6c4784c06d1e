/*
 * Binds TabBadgeView's text view to the platform text1 id and its badge to the badge id under
 * source, and nulls both on unbind.
 */
package net.zenritra.twitter.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class TabBadgeView_ViewBinding implements Unbinder {
    private TabBadgeView target;

    public TabBadgeView_ViewBinding(TabBadgeView target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'textView'", TextView.class);
        // The badge is looked up as a plain View, so any view type is accepted for it.
        target.badgeView = Utils.findRequiredView(source, R.id.badge, "field 'badgeView'");
    }

    @Override
    public void unbind() {
        TabBadgeView target = this.target;
        // Unbinding a second time throws, because target was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
        target.badgeView = null;
    }
}
