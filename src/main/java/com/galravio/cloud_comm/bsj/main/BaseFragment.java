package com.galravio.cloud_comm.bsj.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.xutils.x;

/**
 * Base of the fragments: xUtils injection builds the view (@ContentView), the screen change
 * animations, and the logo sizing of the login pages.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection builds the view from @ContentView and fills the fields.
        return x.view().inject(this, inflater, container);
    }

    public void showForwardAnim() {
        // Only valid while the fragment is attached, since getActivity() is used.
        getActivity().overridePendingTransition(R.anim.base_slide_in_right, R.anim.base_slide_out_left);
    }

    public void showBackwardAnim() {
        getActivity().overridePendingTransition(R.anim.base_slide_in_left, R.anim.base_slide_out_right);
    }

    /**
     * Layout params for a logo: a third of the screen width, height by the image's aspect
     * (the bitmap given, else the view's drawable); the params object of the view's parent is
     * kept.
     */
    public ViewGroup.LayoutParams calImageLayoutParams(Context context, ImageView imageView, Bitmap bitmap) {
        int width = CommonUtil.getDisplayPx(context)[0] / 3;
        // With no size known, w and h stay 1 and the logo is square.
        int w = 1, h = 1;
        if (bitmap != null) {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        } else {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable.getIntrinsicWidth() > 0) {
                w = drawable.getIntrinsicWidth();
                h = drawable.getIntrinsicHeight();
            }
        }
        // The view's current params object is changed in place and returned, so the view must
        // already have layout params.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        // Multiplying before dividing keeps integer precision; for example, width 360 with a
        // 300x150 image gives 360 * 150 / 300 = 180.
        params.height = width * h / w;
        return params;
    }
}
