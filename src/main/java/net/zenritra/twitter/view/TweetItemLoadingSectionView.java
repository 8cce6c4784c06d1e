/*
 * Loading section that shows either a show-more control or a progress bar. Each of the two methods
 * makes one visible and hides the other.
 */
package net.zenritra.twitter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zenritra.twitter.R;

public class TweetItemLoadingSectionView extends FrameLayout {
    @BindView(R.id.show_more_tweets) View showMoreTweetView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;

    public TweetItemLoadingSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits for onFinishInflate because the children come from the XML that declares
        // this view; before then the ids cannot be found.
        ButterKnife.bind(this);
    }

    public void showLoadMore() {
        showMoreTweetView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void showProgress() {
        showMoreTweetView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }
}
