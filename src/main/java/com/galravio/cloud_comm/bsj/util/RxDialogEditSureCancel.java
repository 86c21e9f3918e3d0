/*
 * The constructor inflates dialog_edit_sure_cancel and keeps its four views. Callers read the
 * typed text through getEditText() and attach their own click handlers to the sure and cancel
 * views. The class adds no handlers itself, so dismissing on a click is up to those handlers.
 */
package com.galravio.cloud_comm.bsj.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.galravio.cloud_comm.R;

/**
 * A dialog with a title, one text field and sure / cancel buttons; the caller sets the
 * button listeners.
 */
public class RxDialogEditSureCancel extends Dialog {
    private final TextView mTvTitle;
    private final EditText mEditText;
    private final TextView mTvSure;
    private final TextView mTvCancel;

    public RxDialogEditSureCancel(Context context, int themeResId) {
        super(context, themeResId);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.dialog_edit_sure_cancel);
        mTvTitle = (TextView) findViewById(R.id.rxedit_dialog_title_tv);
        mEditText = (EditText) findViewById(R.id.rxedit_dialog_et);
        mTvSure = (TextView) findViewById(R.id.rxedit_dialog_sure_tv);
        mTvCancel = (TextView) findViewById(R.id.rxedit_dialog_cancel_tv);
    }

    /**
     * This String overload writes the layout's title view instead of going to
     * Dialog.setTitle(CharSequence).
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getSureView() {
        return mTvSure;
    }

    public TextView getCancelView() {
        return mTvCancel;
    }
}
