/*
 * A black frame showing a video thumbnail image loaded by Glide, with the theme's touch-feedback
 * drawable drawn over it as foreground.
 */
package net.zenritra.twitter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import net.zenritra.twitter.R;

public class TweetVideoThumbnailView extends FrameLayout {

    @BindView(R.id.thumbnail_image)
    ImageView thumbnailImageView;

    public TweetVideoThumbnailView(Context context) {
        this(context, null);
    }

    public TweetVideoThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tweet_video_thumbnail, this);
        ButterKnife.bind(this);
        // Reads the theme's selectableItemBackground and recycles the TypedArray right after
        // taking the drawable, as the TypedArray contract requires.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable bg = a.getDrawable(0);
        a.recycle();
        setForeground(bg);
        // Black shows wherever the loaded image does not cover the frame.
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
    }

    /**
     * Loads asynchronously, so the image may appear after this returns.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        Glide.with(getContext())
                .load(thumbnailUrl)
                .into(thumbnailImageView);
    }
}
