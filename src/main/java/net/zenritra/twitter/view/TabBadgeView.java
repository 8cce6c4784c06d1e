/*
 * Tab label with a badge indicator. The constructor inflates tab_bagde into this view and binds
 * the text and badge children, and the two setters forward to them.
 */
package net.zenritra.twitter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zenritra.twitter.R;

public class TabBadgeView extends RelativeLayout {
    @BindView(android.R.id.text1) TextView textView;
    @BindView(R.id.badge) View badgeView;

    public TabBadgeView(Context context) {
        this(context, null);
    }

    public TabBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.tab_bagde, this);
        // Must follow the inflate, because the bound ids exist only among the inflated children.
        ButterKnife.bind(this);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
