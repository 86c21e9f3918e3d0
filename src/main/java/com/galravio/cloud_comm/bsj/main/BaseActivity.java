package com.galravio.cloud_comm.bsj.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.xutils.x;

/**
 * Base of the screens: xUtils view injection in onCreate, the title bar set up by init (every
 * content view is placed under the title bar of layout base_activity; the bar stays hidden
 * until init), the shared loading spinner and the screen change animations.
 */
public class BaseActivity extends FragmentActivity {
    /** The spinner of the title bar of the screen that called init last. */
    protected static ImageView mIvProgress;
    protected ImageView mIvBack;
    protected ImageView mIvNote;
    protected TextView mTvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection applies @ContentView through setContentView, then fills the @ViewInject
        // fields. Subclasses must call super.onCreate before using those fields or calling init.
        x.view().inject(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The screen layout always goes inside activity_base_content, so findViewById finds the
        // title bar views and the screen's own views in one tree.
        View base = getLayoutInflater().inflate(R.layout.base_activity, null);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) base.findViewById(R.id.activity_base_content), true);
        super.setContentView(base);
    }

    @Override
    public void setContentView(View view) {
        // A view given directly fills the content area in both directions.
        View base = getLayoutInflater().inflate(R.layout.base_activity, null);
        ((ViewGroup) base.findViewById(R.id.activity_base_content)).addView(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(base);
    }

    /**
     * Sets up the title bar: back button (finishes the screen), title, the right text (hidden
     * when null or "") and the note button (hidden when its listener is null).
     */
    public void init(boolean showBack, String title, String rightText, View.OnClickListener noteListener) {
        // init needs the content view already set, or these lookups find nothing.
        findViewById(R.id.activity_base_title_bar).setVisibility(View.VISIBLE);
        mIvBack = (ImageView) findViewById(R.id.activity_base_back1_iv);
        mIvNote = (ImageView) findViewById(R.id.activity_base_note1_iv);
        mTvRight = (TextView) findViewById(R.id.activity_base_right1_tv);
        // The shared spinner now points at this screen's view.
        mIvProgress = (ImageView) findViewById(R.id.activity_base_progress1_iv);
        ((TextView) findViewById(R.id.activity_base_title1_tv)).setText(title);
        if (showBack) {
            mIvBack.setVisibility(View.VISIBLE);
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The transition is set right after finish so that it applies to this close.
                    finish();
                    showBackwardAnim();
                }
            });
        } else {
            mIvBack.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(rightText)) {
            mTvRight.setVisibility(View.GONE);
        } else {
            mTvRight.setText(rightText);
            mTvRight.setVisibility(View.VISIBLE);
        }
        if (noteListener == null) {
            mIvNote.setVisibility(View.GONE);
        } else {
            mIvNote.setVisibility(View.VISIBLE);
            mIvNote.setOnClickListener(noteListener);
        }
        mIvProgress.setVisibility(View.GONE);
    }

    /** Shows the title bar spinner. */
    public void showProgressBar() {
        mIvProgress.setVisibility(View.VISIBLE);
        // This acts on the static spinner, which is this screen's only until another screen calls
        // init.
        mIvProgress.startAnimation(CommonUtil.getRotateAnimation(this));
    }

    /** Hides the title bar spinner (of whichever screen called init last). */
    public static void disMissProgressBar() {
        // The spinner is null until the first init.
        if (mIvProgress != null) {
            mIvProgress.clearAnimation();
            mIvProgress.setVisibility(View.GONE);
        }
    }

    /** Going deeper: the new screen comes in from the right. */
    public void showForwardAnim() {
        overridePendingTransition(R.anim.base_slide_in_right, R.anim.base_slide_out_left);
    }

    /** Going back: the previous screen comes in from the left. */
    public void showBackwardAnim() {
        overridePendingTransition(R.anim.base_slide_in_left, R.anim.base_slide_out_right);
    }

    /** Looks up an invite code (older platform); CompanyMonitorActivity does the work. */
    public void requestInvite(String invite) {
    }
}
