/*
 * Gives callers access to the main screen's AppBarLayout.
 */
package net.zenritra.twitter;

import com.google.android.material.appbar.AppBarLayout;

public interface MainActivityListener {
    AppBarLayout getAppBarLayout();
}
