/*
 * Image view that draws the theme's selectableItemBackground drawable over its image whenever it
 * is clickable. The constructor resolves the drawable once. The overrides then forward state
 * changes, touch hotspot, size and jump requests to it, so its pressed feedback follows the view.
 */
package net.zenritra.twitter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectableImageView extends AppCompatImageView {
    private final Drawable selectionDrawable;

    public SelectableImageView(Context context) {
        this(context, null);
    }

    public SelectableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        selectionDrawable = a.getDrawable(0);
        a.recycle();

        if (selectionDrawable != null) {
            // Lets the drawable's animations invalidate this view; verifyDrawable accepts it for
            // the same reason.
            selectionDrawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Drawn after the image so the feedback sits on top of it.
        if (isClickable()) selectionDrawable.draw(canvas);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        selectionDrawable.setHotspot(x, y);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        selectionDrawable.setState(getDrawableState());
        // Redraws so the new pressed or focused state shows at once.
        invalidate();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        selectionDrawable.jumpToCurrentState();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The feedback drawable always covers the whole view.
        selectionDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == selectionDrawable;
    }
}
