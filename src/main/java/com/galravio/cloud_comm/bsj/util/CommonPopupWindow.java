/*
 * Builder gathers the layout id, size, binding callback and touch mode. create inflates the
 * layout, measures it, settles the window size and applies background and touch settings. It hands
 * the inflated view to the callback last, so listeners are bound before the caller shows the
 * window.
 */
package com.galravio.cloud_comm.bsj.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow built from a layout through a Builder; the caller binds the inflated view in
 * ViewInterface.getChildView. A WRAP_CONTENT size is replaced by the measured size, so
 * getWidth()/getHeight() give the real size before the popup is shown.
 */
public class CommonPopupWindow extends PopupWindow {

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    /**
     * Private, so instances come only from Builder.create.
     */
    private CommonPopupWindow(View view, int width, int height) {
        super(view, width, height);
    }

    public static class Builder {
        private final Context context;
        /**
         * Starts at 0, which names no layout, so setView must be called before create.
         */
        private int layoutResId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private ViewInterface viewInterface;
        private boolean outsideTouchable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface viewInterface) {
            this.viewInterface = viewInterface;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public CommonPopupWindow create() {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            // UNSPECIFIED specs let the layout report its natural size, as it has no parent yet to
            // bound it.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = width == ViewGroup.LayoutParams.WRAP_CONTENT ? view.getMeasuredWidth() : width;
            int h = height == ViewGroup.LayoutParams.WRAP_CONTENT ? view.getMeasuredHeight() : height;
            CommonPopupWindow popupWindow = new CommonPopupWindow(view, w, h);
            // A transparent background; on older platform versions a PopupWindow needs a
            // background for outside taps and the back key to dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(outsideTouchable);
            // Focus follows the same flag, so one setting decides both outside-tap dismissal and
            // whether the popup takes key input such as back.
            popupWindow.setFocusable(outsideTouchable);
            if (viewInterface != null) {
                viewInterface.getChildView(view, layoutResId);
            }
            return popupWindow;
        }
    }
}
