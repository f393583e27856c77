// Stand-in for XListView of the huewu PinterestLikeAdapterView library: a list with a
// pull-to-refresh header row (position 0) and a load-more footer.
package com.huewu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.internal.PLA_AdapterView;

public class XListView extends PLA_AdapterView<ListAdapter> {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private IXListViewListener listener;
    private boolean pullLoad, refreshing, loading;
    private float lastY = -1, downY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, threshold / 4, 0, threshold / 4);
        footer.setOnClickListener(v -> startLoadMore());
        addFooterView(footer, null, false);
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    /**
     * When disabled, the footer stays visible and says there is nothing more, and a tap on it does
     * nothing; the library's XListView hides the footer instead.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        updateFooter();
    }

    /**
     * The header collapses at once to its minimal height, where the library's XListView scrolls it
     * back with an animation.
     */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        updateFooter();
    }

    private void updateFooter() {
        footer.setText(loading ? "正在加载..." : pullLoad ? "查看更多" : "没有更多了");
    }

    private void startLoadMore() {
        if (pullLoad && !loading && listener != null) {
            loading = true;
            updateFooter();
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = Math.max(1, height);
        header.setText(refreshing ? "正在刷新..." : height > threshold ? "松开刷新" : "下拉刷新");
        header.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = downY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            int height = header.getLayoutParams().height;
            if (!refreshing && getFirstVisiblePosition() == 0 && (height > 1 || dy > 0)) {
                setHeaderHeight(height + (int) (dy / 2));
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!refreshing) {
                refreshing = header.getLayoutParams().height > threshold && listener != null;
                setHeaderHeight(refreshing ? threshold : 0);
                if (refreshing) {
                    listener.onRefresh();
                }
            }
            if (lastY < downY && getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
            lastY = -1;
            break;
        }
        return super.onTouchEvent(ev);
    }
}
