package net.zenritra.twitter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zenritra.twitter.R;

/**
 * Root of the progress_footer layout: the last row of a list, showing a progress bar while the
 * next page loads.
 */
public class ProgressFooterView extends FrameLayout {
    @BindView(R.id.footer_progress_bar) ProgressBar progressBar;

    public ProgressFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children exist only after inflation finishes, so binding waits until then.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }
}
