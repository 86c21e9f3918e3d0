package com.galravio.cloud_comm.bsj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll picker: shows a list of strings with the selected one large in the middle and its
 * neighbours above and below. Dragging up or down moves the selection one entry per row height;
 * on release the listener is told the selected text. setData selects the middle entry.
 */
public class PickerView extends View {

    /** Told the selected text after the user moved the picker. */
    public interface onSelectListener {
        void onSelect(String text);
    }

    private static final int SHOWN_EACH_SIDE = 2;

    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    private float mMoveLen;
    private float mLastDownY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    public void setData(List<String> datas) {
        // The caller's list is kept, not copied; datas must not be null.
        mDataList = datas;
        // Middle entry: 5 entries select index 2, 4 entries index 2, and an empty list 0.
        mCurrentSelected = datas.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /** Height of one row: the view shows the selected row and two rows on each side. */
    private float rowHeight() {
        // Five rows; a 250 px view has 50 px rows.
        return getHeight() / (2f * SHOWN_EACH_SIDE + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        // Height is 0 before layout, so nothing is drawn then.
        if (row <= 0) {
            return;
        }
        float centerY = getHeight() / 2f + mMoveLen;
        for (int i = -SHOWN_EACH_SIDE; i <= SHOWN_EACH_SIDE; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * row;
            // 1 at the centre, falling to 0 three rows away; with 50 px rows an entry one row off
            // gets 1 - 50/150 = 0.67.
            float scale = Math.max(0f, 1f - Math.abs(y - getHeight() / 2f) / (row * (SHOWN_EACH_SIDE + 1)));
            // Text runs from 0.4 to 0.8 of a row, and alpha below from 80 to 255.
            mPaint.setTextSize(row * (0.4f + 0.4f * scale));
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifts the baseline so the text is vertically centred on y.
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // The loops below let a fast move step several entries: with 50 px rows, mMoveLen
                // 130 goes to 80, 30, then -20. At the first or last entry the offset keeps
                // growing until release.
                float row = rowHeight();
                // Dragging down by half a row selects the previous entry, dragging up the next one.
                while (row > 0 && mMoveLen > row / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= row;
                }
                while (row > 0 && mMoveLen < -row / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                // Sent on every release, taps included, even when the selection did not change.
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Claims the whole gesture so MOVE and UP keep arriving.
        return true;
    }
}
