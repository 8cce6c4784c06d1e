/*
 * Binds the show-more view and progress bar of a TweetItemLoadingSectionView to their ids under
 * source, and nulls both on unbind.
 */
package net.zenritra.twitter.view;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class TweetItemLoadingSectionView_ViewBinding implements Unbinder {
    private TweetItemLoadingSectionView target;

    public TweetItemLoadingSectionView_ViewBinding(TweetItemLoadingSectionView target, View source) {
        this.target = target;

        // show_more_tweets is accepted as any View, while progress_bar must be a ProgressBar or
        // the lookup fails.
        target.showMoreTweetView = Utils.findRequiredView(source, R.id.show_more_tweets, "field 'showMoreTweetView'");
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        TweetItemLoadingSectionView target = this.target;
        // target is cleared before the fields are nulled, so a repeat unbind throws instead of
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.showMoreTweetView = null;
        target.progressBar = null;
    }
}
