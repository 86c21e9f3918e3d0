package com.galravio.cloud_comm.bsj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a "上拉查看更多" footer: when the list comes to rest with its end in view it
 * reports the first visible position and asks its callback for the next page. setDissFooter()
 * removes the footer once there is nothing more to load, and with it the load-more calls, until
 * an adapter with rows is set.
 */
public class MyPullUpListView extends ListView implements AbsListView.OnScrollListener {

    /** Asked for the next page when the list is scrolled to its end. */
    public interface MyPullUpListViewCallBack {
        void scrollBottomState();
    }

    /** Told the first visible position whenever the list comes to rest. */
    public interface MyPullSelection {
        void scrollSelection(int Position);
    }

    private final TextView footer;
    private boolean footerShown = true;
    private MyPullUpListViewCallBack callBack;
    private MyPullSelection selection;

    public MyPullUpListView(Context context) {
        this(context, null);
    }

    public MyPullUpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setText("上拉查看更多");
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        // Added before any adapter and not selectable, so tapping it selects no row.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setMyPullUpListViewCallBack(MyPullUpListViewCallBack callBack) {
        this.callBack = callBack;
    }

    public void setMyPullSelection(MyPullSelection selection) {
        this.selection = selection;
    }

    /** New rows bring the footer back, so a new query can page again. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null or empty adapter leaves the footer off, so a query with no rows does not page.
        if (!footerShown && adapter != null && !adapter.isEmpty()) {
            // Added before super.setAdapter, which wraps the adapter with the footers present at
            // that moment.
            addFooterView(footer, null, false);
            footerShown = true;
        }
        super.setAdapter(adapter);
    }

    /** 去掉上拉查看更多: removes the footer; no more load-more calls until new rows come. */
    public void setDissFooter() {
        if (footerShown) {
            removeFooterView(footer);
            footerShown = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling stops, so a fling asks once and not on every frame.
        if (scrollState != SCROLL_STATE_IDLE) {
            return;
        }
        if (selection != null) {
            selection.scrollSelection(getFirstVisiblePosition());
        }
        // getCount() includes the footer, so count - 1 is the footer row: the call fires once the
        // footer is in view. footerShown stops the calls after setDissFooter.
        if (footerShown && callBack != null && getLastVisiblePosition() == getCount() - 1) {
            callBack.scrollBottomState();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
