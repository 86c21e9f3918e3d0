/*
 * mSlideOffset and mState are the shared state. setPanelState and touch drags write them, panelTop
 * turns them into the panel's top during layout, and drawChild turns the offset into a tint over
 * the main content. mSlideRange is set only in onMeasure, so offsets mean pixels only after a
 * measure pass. onInterceptTouchEvent takes a gesture only once it began on the drag view and
 * moved past the touch slop, so taps still reach the children. onTouchEvent then maps finger
 * travel to the offset, and on release settle() goes through setPanelState. Children after the
 * second are neither measured nor laid out.
 */
package com.galravio.cloud_comm.bsj.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galravio.cloud_comm.R;

/**
 * A layout with two children: the main content (first child) and a panel (second child) that
 * slides up over it. Collapsed, only umanoPanelHeight of the panel shows at the bottom; expanded,
 * the panel fills the layout; anchored, it stops at the anchor point (0..1 of its slide range).
 * The panel is dragged by its drag view (setDragView); on release it stays at the nearest of
 * collapsed, anchor and expanded. The listener hears every move (slide offset 0 = collapsed,
 * 1 = expanded) and every state reached.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    /** Told of the panel's moves and of each state it comes to. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelHidden(View panel);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);
    }

    /**
     * Pixels of the panel left showing when collapsed.
     */
    private int mPanelHeight;
    /**
     * 0 turns the tint off; otherwise this colour's alpha is the tint reached at full expansion.
     */
    private int mCoveredFadeColor;
    private boolean mOverlayed;
    private float mAnchorPoint = 1f;
    private PanelState mState = PanelState.COLLAPSED;
    /**
     * Fraction 0..1 of mSlideRange the panel has moved up from collapsed.
     */
    private float mSlideOffset;
    /**
     * For example, a panel measured at 800 px with mPanelHeight 136 gives 664 px of travel.
     */
    private int mSlideRange;
    private int mDragViewResId;
    private View mDragView;
    private PanelSlideListener mListener;

    /**
     * Pixels the finger must move before onInterceptTouchEvent treats the gesture as a drag.
     */
    private final int mTouchSlop;
    private float mDownY;
    /**
     * Moves are measured from the offset and y at ACTION_DOWN rather than step by step, so
     * rounding does not build up.
     */
    private float mDownOffset;
    private boolean mTracking;
    private boolean mDragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        mPanelHeight = ta.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_umanoPanelHeight,
                (int) (68 * context.getResources().getDisplayMetrics().density));
        ta.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setCoveredFadeColor(int color) {
        mCoveredFadeColor = color;
        invalidate();
    }

    public void setDragView(int dragViewResId) {
        mDragViewResId = dragViewResId;
        // May be null if the view is not inflated yet; isOnDragView retries the lookup by id.
        mDragView = findViewById(dragViewResId);
    }

    /** true: the panel lies over the main content; false: the main content ends above the collapsed panel. */
    public void setOverlayed(boolean overlayed) {
        mOverlayed = overlayed;
        // The main child's height depends on this flag in onMeasure.
        requestLayout();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public void setAnchorPoint(float anchorPoint) {
        // Not range-checked, and the panel does not move until the next setPanelState or settle().
        mAnchorPoint = anchorPoint;
    }

    public void setPanelState(PanelState state) {
        // DRAGGING is set only by touch handling.
        if (state == PanelState.DRAGGING) {
            return;
        }
        // HIDDEN and COLLAPSED both give offset 0; they differ only in panelTop.
        float target = state == PanelState.EXPANDED ? 1f
                : state == PanelState.ANCHORED ? mAnchorPoint
                : 0f;
        boolean moved = target != mSlideOffset;
        boolean changed = state != mState;
        mSlideOffset = target;
        mState = state;
        requestLayout();
        // A slide is reported only when the offset changes. A state callback also fires when only
        // the offset changed, for example re-setting ANCHORED after a new anchor point.
        if (moved) {
            dispatchSlide();
        }
        if (changed || moved) {
            dispatchState();
        }
    }

    private View panel() {
        // The layout needs at least two children; with fewer, getChildAt returns null and measure
        // and layout fail.
        return getChildAt(1);
    }

    private void dispatchSlide() {
        if (mListener != null) {
            mListener.onPanelSlide(panel(), mSlideOffset);
        }
    }

    private void dispatchState() {
        if (mListener == null) {
            return;
        }
        switch (mState) {
            case EXPANDED:
                mListener.onPanelExpanded(panel());
                break;
            case COLLAPSED:
                mListener.onPanelCollapsed(panel());
                break;
            case ANCHORED:
                mListener.onPanelAnchored(panel());
                break;
            case HIDDEN:
                mListener.onPanelHidden(panel());
                break;
            // DRAGGING has no state callback; drag progress goes through onPanelSlide.
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        View main = getChildAt(0);
        // Not overlayed, the main content stops above the collapsed strip: a height of 1920 with
        // mPanelHeight 136 gives 1784.
        int mainHeight = mOverlayed ? height : height - mPanelHeight;
        main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));

        View panel = panel();
        int lpHeight = panel.getLayoutParams().height;
        // WRAP_CONTENT lets the panel grow up to the layout height, MATCH_PARENT fills it exactly,
        // and a fixed pixel height is used as given.
        int panelSpec = lpHeight == LayoutParams.WRAP_CONTENT
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                : lpHeight == LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), panelSpec);
        // If the panel is no taller than mPanelHeight, the range is 0 or less and onTouchEvent
        // refuses drags.
        mSlideRange = panel.getMeasuredHeight() - mPanelHeight;
    }

    private int panelTop() {
        if (mState == PanelState.HIDDEN) {
            // Hidden puts the panel's top at the bottom edge, so it is fully off screen.
            return getMeasuredHeight();
        }
        // For example, height 1920, mPanelHeight 136, range 664 and offset 0.5 give a top of 1920
        // - 136 - 332 = 1452.
        return getMeasuredHeight() - mPanelHeight - (int) (mSlideOffset * mSlideRange);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        View panel = panel();
        int top = panelTop();
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The tint is drawn right after the main child and before the panel, so it covers only the
        // main content.
        if (child == getChildAt(0) && mCoveredFadeColor != 0 && mSlideOffset > 0) {
            // The colour's alpha is scaled by the offset, for example 200 at offset 0.5 gives 100,
            // then recombined with the colour's RGB.
            int alpha = (int) (Color.alpha(mCoveredFadeColor) * mSlideOffset);
            canvas.drawColor((alpha << 24) | (mCoveredFadeColor & 0xffffff));
        }
        return result;
    }

    private boolean isOnDragView(MotionEvent ev) {
        // setDragView may run before the children are inflated, so the lookup is retried here.
        if (mDragView == null && mDragViewResId != 0) {
            mDragView = findViewById(mDragViewResId);
        }
        // With no drag view, the whole panel acts as the handle.
        View drag = mDragView != null ? mDragView : panel();
        Rect rect = new Rect();
        drag.getDrawingRect(rect);
        // Converts the drag view's rect into this layout's coordinates, which the event
        // coordinates use.
        offsetDescendantRectToMyCoords(drag, rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onTouchEvent receives no ACTION_DOWN after an interception, so the down state
                // recorded here is the one later moves are measured from.
                mTracking = isOnDragView(ev);
                mDragging = false;
                mDownY = ev.getY();
                mDownOffset = mSlideOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                mTracking = false;
                break;
        }
        // Returning true steals the rest of the gesture from the child and sends the later events
        // to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = isOnDragView(ev);
                mDragging = false;
                mDownY = ev.getY();
                mDownOffset = mSlideOffset;
                // Claiming the down only on the drag view lets other touches fall through when no
                // child handles them.
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking || mSlideRange <= 0) {
                    return false;
                }
                mDragging = true;
                // Moving the finger up raises the offset: with range 664 and a down offset of 0,
                // moving up 332 px gives 0.5.
                float offset = mDownOffset + (mDownY - ev.getY()) / mSlideRange;
                offset = Math.max(0f, Math.min(1f, offset));
                if (offset != mSlideOffset) {
                    mSlideOffset = offset;
                    mState = PanelState.DRAGGING;
                    requestLayout();
                    dispatchSlide();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that moved the panel leaves the state as DRAGGING, so a tap does
                // not settle.
                if (mDragging && mState == PanelState.DRAGGING) {
                    settle();
                }
                mTracking = false;
                mDragging = false;
                return true;
            default:
                return mTracking;
        }
    }

    /** After a drag the panel goes to the nearest of collapsed, anchor and expanded. */
    private void settle() {
        float toCollapsed = mSlideOffset;
        float toAnchor = Math.abs(mSlideOffset - mAnchorPoint);
        float toExpanded = 1f - mSlideOffset;
        // The anchor wins ties. With the default anchor of 1, any release at offset 0.5 or more
        // settles as ANCHORED at offset 1 rather than EXPANDED.
        if (toAnchor <= toCollapsed && toAnchor <= toExpanded) {
            setPanelState(PanelState.ANCHORED);
        } else if (toCollapsed < toExpanded) {
            setPanelState(PanelState.COLLAPSED);
        } else {
            setPanelState(PanelState.EXPANDED);
        }
    }
}
