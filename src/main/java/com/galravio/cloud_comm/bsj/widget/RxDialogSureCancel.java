/*
 * The layout is built in code: a vertical LinearLayout holding the title, the message and a
 * horizontal row with cancel on the left and sure on the right. All spacing comes from a 16dp pad.
 * The class attaches no click handlers, so the caller's listeners decide everything, dismissal
 * included.
 */
package com.galravio.cloud_comm.bsj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog: a title, a message and 确定 / 取消 buttons; callers set the buttons'
 * click listeners through getSureView() and getCancelView().
 */
public class RxDialogSureCancel extends Dialog {

    private final TextView mTvTitle;
    private final TextView mTvContent;
    private final TextView mTvSure;
    private final TextView mTvCancel;

    public RxDialogSureCancel(Context context) {
        super(context);
        // Must come before setContentView. It removes the Dialog's own title bar so only mTvTitle
        // shows a title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels; at density 2.0 this gives 32.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(18);
        mTvTitle.setGravity(Gravity.CENTER);
        root.addView(mTvTitle);

        mTvContent = new TextView(context);
        mTvContent.setGravity(Gravity.CENTER);
        // Vertical padding only, to separate the message from the title above and the buttons
        // below.
        mTvContent.setPadding(0, pad, 0, pad);
        root.addView(mTvContent);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Added first, so cancel sits on the left of sure.
        mTvCancel = button(context, "取消", pad);
        mTvSure = button(context, "确定", pad);
        buttons.addView(mTvCancel);
        buttons.addView(mTvSure);
        root.addView(buttons);

        // MATCH_PARENT width gives the weighted buttons the full dialog width to split.
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Zero width with weight 1 makes the two buttons share the row equally. Their vertical padding
     * is half the pad, for example 16 px when pad is 32.
     */
    private static TextView button(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    /**
     * This String overload sets the text of mTvTitle, not the window title.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public TextView getSureView() {
        return mTvSure;
    }

    public TextView getCancelView() {
        return mTvCancel;
    }
}
