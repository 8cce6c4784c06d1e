package net.zenritra.twitter.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.NumberFormat;

import net.zenritra.twitter.R;

/**
 * A dialog to display the progress of a long running operation, either as a
 * spinner or as a horizontal progress bar with a progress number and percent.
 * Values set before the dialog is created are applied in {@link #onCreate(Bundle)}.
 */
public class AppCompatProgressDialog extends AlertDialog {
    /**
     * Circular, spinning progress bar. This is the default.
     */
    private static final int STYLE_SPINNER = 0;

    /**
     * Horizontal progress bar.
     */
    private static final int STYLE_HORIZONTAL = 1;

    /**
     * Decides in onCreate which layout is inflated and whether the handler is created.
     */
    private int style = STYLE_SPINNER;

    private ProgressBar progressBar;
    private TextView progressNumberView;
    private TextView messageView;
    private TextView progressPercentView;
    private String progressNumberFormat;
    private NumberFormat progressPercentFormat;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private int max;
    /**
     * These hold values set while progressBar is null, and onCreate replays them. Increments
     * accumulate, so two calls of +5 replay as one +10.
     */
    private int pendingProgress;
    private int pendingSecondaryProgress;
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    /**
     * True between onStart and onStop.
     */
    private boolean shown;
    private CharSequence pendingMessage;
    private boolean indeterminate;

    /**
     * Only created in STYLE_HORIZONTAL, so in spinner style it stays null and sendUpdateMessage
     * does nothing.
     */
    private Handler handler;

    /**
     * %1d and %2d are minimum widths, not argument positions. Progress 3 of max 8 gives "3/ 8",
     * and 40 of 100 gives "40/100".
     */
    private void initFields() {
        // Progress number shown as "progress/max"
        progressNumberFormat = "%1d/%2d";

        // Percent without fraction digits, calculated as (progress / max).
        progressPercentFormat = NumberFormat.getPercentInstance();
        // With zero fraction digits the percent is rounded to a whole number.
        progressPercentFormat.setMaximumFractionDigits(0);
    }

    public AppCompatProgressDialog(Context context, int theme) {
        super(context, theme);
        initFields();
    }

    /**
     * Send an update message to our handler if the handler is being used in that style.
     */
    private void sendUpdateMessage() {
        // At most one update is queued. The handler reads the bar's current values when it runs,
        // so several changes before then need only one message.
        if (style == STYLE_HORIZONTAL && handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Before onCreate the message is only stored. In horizontal style it goes to super.setMessage, and in
     * spinner style it is written into this dialog's own message view.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (style == STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TypedArray a = getContext()
                .obtainStyledAttributes(
                        null,
                        R.styleable.AlertDialog,
                        R.attr.alertDialogStyle,
                        0);

        // The handler is created on the thread running onCreate. It is only sent messages after
        // progressBar and the text views below are assigned.
        if (style == STYLE_HORIZONTAL) {

            /* Updates the progress number and percent text views. */
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Values are read from the bar rather than the fields, so the text matches
                    // whatever the bar clamped them to.
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();

                    if (progressNumberFormat != null) {
                        progressNumberView.setText(String.format(progressNumberFormat, progress, max));
                    } else {
                        progressNumberView.setText("");
                    }
                    if (progressPercentFormat != null) {
                        // Progress 50 with max 200 gives 0.25, which the percent format shows as
                        // 25%.
                        double percent = (double) progress / (double) max;
                        String percentString = progressPercentFormat.format(percent);
                        SpannableString spannableString = new SpannableString(percentString);
                        StyleSpan span = new StyleSpan(Typeface.BOLD);
                        spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressPercentView.setText(spannableString);
                    } else {
                        progressPercentView.setText("");
                    }
                }
            };

            View view = inflater.inflate(R.layout.alert_dialog_progress, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            progressNumberView = (TextView) view.findViewById(R.id.progress_number);
            progressPercentView = (TextView) view.findViewById(R.id.progress_percent);
            setView(view);
        } else {
            View view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
            setView(view);
        }

        a.recycle();

        // These replay values stored while progressBar was null. Max goes first so later progress
        // is measured against it. Only positive values are replayed, so a stored zero or a net
        // negative increment is dropped.
        if (max > 0) {
            setMax(max);
        }
        if (pendingProgress > 0) {
            setProgress(pendingProgress);
        }
        if (pendingSecondaryProgress > 0) {
            setSecondaryProgress(pendingSecondaryProgress);
        }
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }

        // Applied even when false, since false is also a stored choice.
        setIndeterminate(indeterminate);
        // Fills the number and percent text once, before any progress change arrives.
        sendUpdateMessage();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    /**
     * Increments the progress bar by the specified amount.
     *
     * @param diff the amount by which the progress bar should be incremented
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendUpdateMessage();
        } else {
            pendingIncrement += diff;
        }
    }

    /**
     * Increments the secondary progress bar by the specified amount.
     *
     * @param diff the amount by which the secondary progress bar should be incremented
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            sendUpdateMessage();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    /**
     * Change the indeterminate mode for this dialog. In indeterminate
     * mode, the progress is ignored and the dialog shows an infinite
     * animation instead.
     *
     * @param indeterminate true to enable indeterminate mode, false otherwise
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    /**
     * Sets the maximum value of the progress bar.
     *
     * @param max the new upper range of the progress bar
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdateMessage();
        } else {
            this.max = max;
        }
    }

    /**
     * Set the current progress.
     *
     * @param value the current progress, a value between 0 and {@link #setMax(int)}
     */
    public void setProgress(int value) {
        // Like the other setters, this writes to the bar once onCreate has made it, so the value
        // that onCreate replays before onStart reaches the bar.
        if (progressBar != null) {
            progressBar.setProgress(value);
            sendUpdateMessage();
        } else {
            pendingProgress = value;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    /**
     * Sets the current secondary progress.
     *
     * @param secondaryProgress the current secondary progress, a value between 0 and
     *            {@link #setMax(int)}
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            sendUpdateMessage();
        } else {
            pendingSecondaryProgress = secondaryProgress;
        }
    }
}
