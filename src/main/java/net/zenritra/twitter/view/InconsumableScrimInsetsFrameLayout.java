/*
 * Frame layout that records the system window insets it receives and paints a scrim drawable over
 * its children along chosen edges. The constructor reads the drawable and an edge bitmask from
 * styled attributes and registers applyInsets as the insets listener. applyInsets stores the
 * insets in a rect that draw reads, then decides whether drawing is needed. An optional listener
 * can observe the insets, and whether one is set decides if they are consumed.
 */
package net.zenritra.twitter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import net.zenritra.twitter.R;

public class InconsumableScrimInsetsFrameLayout extends FrameLayout {
    /**
     * Null when the attribute is unset; draw, attach and detach each check it before use.
     */
    private Drawable scrim;
    /**
     * Bit 0x1 is left, 0x2 top, 0x4 right and 0x8 bottom. The default 0xF enables all four edges,
     * and 0xA would paint only top and bottom.
     */
    private int scrimFlags;
    /**
     * Null until the first insets arrive, so draw paints no strips before then.
     */
    private Rect insets;

    /**
     * One rect is reused for every strip so draw allocates nothing per frame.
     */
    private Rect tempBounds = new Rect();

    private InterceptDispatchInsetsListener insetsListener;

    public InconsumableScrimInsetsFrameLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public InconsumableScrimInsetsFrameLayout(Context context, AttributeSet attrs,
                                              int defStyle){
        super(context, attrs, defStyle);

        TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.extraAttrIds,
                        defStyle,
                        R.style.Widget_TRUE_InconsumableScrimInsetsFrameLayout);

        scrim = a.getDrawable(R.styleable.extraAttrIds_insetForeground);

        scrimFlags = a.getInteger(R.styleable.extraAttrIds_scrimInsetEdges, 0xF);

        a.recycle();
        // Drawing starts disabled; applyInsets decides whether to enable it once insets arrive.
        setWillNotDraw(true);

        ViewCompat.setOnApplyWindowInsetsListener(
                this,
                (view, insets) -> applyInsets(view, insets));
    }

    private boolean hasLeftScrim(){
        return (scrimFlags & 0x1) != 0;
    }

    private boolean hasTopScrim(){
        return (scrimFlags & 0x2) != 0;
    }

    private boolean hasRightScrim(){
        return (scrimFlags & 0x4) != 0;
    }

    private boolean hasBottomScrim(){
        return (scrimFlags & 0x8) != 0;
    }

    private WindowInsetsCompat applyInsets(
            View view,
            WindowInsetsCompat insets)
    {
        // Allocated on the first pass and then overwritten in place on every later one.
        if(this.insets == null)
            this.insets = new Rect();
        this.insets.set(
                insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
        // Rect.isEmpty tests left >= right or top >= bottom on these four values. Drawing is
        // enabled only when that test fails and a scrim exists.
        setWillNotDraw(this.insets.isEmpty() || scrim == null);
        // Schedules a repaint on the next animation frame so the strips follow the new insets.
        ViewCompat.postInvalidateOnAnimation(this);

        // When a listener is set, it sees the insets first and the result of
        // consumeSystemWindowInsets() is returned. Otherwise the insets pass through unchanged.
        if(insetsListener != null){
            insetsListener.onInsetsIntercepted(insets);
            return insets.consumeSystemWindowInsets();
        }

        return insets;
    }

    /**
     * Scrims are painted over the children. Left and right strips run only between the top and
     * bottom insets, so corners are not painted twice. For 1080x1920 with top 63 and bottom 126,
     * the top and bottom strips are y = 0..63 and 1794..1920, and the side strips y = 63..1794.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();
        if(insets != null && scrim != null){
            int saveCount = canvas.save();
            // Translating by the scroll offset keeps the strips pinned to the visible edges when
            // the layout is scrolled.
            canvas.translate(getScrollX(), getScrollY());

            if(hasLeftScrim()){
                tempBounds.set(0, insets.top, insets.left, height - insets.bottom);
                scrim.setBounds(tempBounds);
                scrim.draw(canvas);
            }

            if(hasTopScrim()){
                tempBounds.set(0, 0, width, insets.top);
                scrim.setBounds(tempBounds);
                scrim.draw(canvas);
            }

            if(hasRightScrim()){
                tempBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
                scrim.setBounds(tempBounds);
                scrim.draw(canvas);
            }

            if(hasBottomScrim()){
                tempBounds.set(0, height - insets.bottom, width, height);
                scrim.setBounds(tempBounds);
                scrim.draw(canvas);
            }
            // Restoring undoes the translation, so later drawing on this canvas is not shifted.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback lets the drawable invalidate this view while it is attached. It is cleared
        // on detach so the drawable no longer refers to the view.
        if(scrim != null)
            scrim.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(scrim != null)
            scrim.setCallback(null);
    }

    /**
     * Passing null brings back pass-through insets; a non-null listener makes applyInsets consume
     * them.
     */
    public void setInterceptDispatchInsetsListener(InterceptDispatchInsetsListener listener) {
        insetsListener = listener;
    }

    public interface InterceptDispatchInsetsListener {
        void onInsetsIntercepted(WindowInsetsCompat insets);
    }
}
