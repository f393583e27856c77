/*
 * Turns vertical drags into header or footer pulls. onInterceptTouchEvent watches a gesture until
 * startPull sees a move past the slop toward an end that canPull allows, then takes the gesture.
 * onTouchEvent then shifts the header's top margin by 0.4 of the finger's travel. Letting go past
 * the full header or footer height enters the refreshing state and calls the matching listener;
 * anything shorter snaps back to the hidden rest of minus the header height. Either end being
 * REFRESHING blocks new pulls until onHeaderRefreshComplete resets both.
 */
package cc.steam.sw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.steam.sw.R;

/**
 * Vertical layout around one AdapterView or ScrollView: pulling down at the top shows the header
 * (refresh_header) and asks for a refresh, pulling up at the bottom shows the footer
 * (refresh_footer) and asks for the next page. The header sits above the content with a negative
 * top margin; a pull moves that margin, which moves the content and the footer with it.
 * The content (the first AdapterView or ScrollView inside) must be in a match_parent high child;
 * header and footer layouts have fixed heights.
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * setState label states: PULL while the pull is short of its threshold, RELEASE once letting
     * go would load, REFRESHING while the load runs.
     */
    private static final int PULL = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    private final View mHeaderView;
    private final View mFooterView;
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;
    private View mContent;
    private int mHeaderState = PULL;
    private int mFooterState = PULL;
    /** 1 while the header is being pulled, -1 while the footer is, 0 otherwise. */
    private int mPulling;
    private float mDownY;
    private float mLastY;
    /**
     * setFooterViewVisibile offers pulling up only while mPageSize > mCurrPage; both start at 1,
     * so the footer starts hidden.
     */
    private int mCurrPage = 1;
    private int mPageSize = 1;
    private boolean mEnablePullLoadMore = true;
    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterRefreshListener mFooterListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
        mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
        mHeaderHeight = mHeaderView.getLayoutParams().height;
        mFooterHeight = mFooterView.getLayoutParams().height;
        // Index 0 puts the header above the inflated children, and a margin of minus its height
        // keeps it just off the top edge.
        addView(mHeaderView, 0);
        setHeaderTopMargin(-mHeaderHeight);
        // While the footer is hidden, canPull refuses upward pulls, until setFooterViewVisibile
        // shows it.
        mFooterView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adding the footer here, after the XML children exist, places it below the content.
        // mContent becomes the first AdapterView or ScrollView in depth-first order, or null,
        // which blocks every pull.
        addView(mFooterView);
        mContent = findContent(this);
    }

    private static View findContent(View v) {
        if (v instanceof AdapterView || v instanceof ScrollView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findContent(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mLastY = mDownY;
                // Returning false below lets the children still receive this gesture.
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // True only once a pull starts; after that the move events go to onTouchEvent
                // instead of the children.
                return startPull(e.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down lets this view get the rest of a gesture that no child
                // consumed, such as a drag over an empty content area.
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = e.getY();
                if (mPulling == 0) {
                    // A pull can also start here, for gestures that reach onTouchEvent without
                    // being intercepted.
                    startPull(y);
                }
                if (mPulling != 0) {
                    // Damping example: a 100 px finger move changes the margin by 40 px, and the
                    // int cast drops each step's fraction.
                    movePull((int) ((y - mLastY) * 0.4f));
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int margin = getHeaderTopMargin();
                // Same thresholds as movePull's RELEASE: the header needs a margin of 0 or more.
                // With a 60 px header and a 50 px footer, a footer load needs -110 or less.
                if (mPulling == 1 && margin >= 0) {
                    headerRefreshing();
                    if (mHeaderListener != null) {
                        mHeaderListener.onHeaderRefresh(this);
                    }
                } else if (mPulling == -1 && margin <= -(mHeaderHeight + mFooterHeight)) {
                    footerRefreshing();
                    if (mFooterListener != null) {
                        mFooterListener.onFooterRefresh(this);
                    }
                } else if (mPulling != 0) {
                    // A short pull goes back to the hidden rest without calling a listener.
                    setHeaderTopMargin(-mHeaderHeight);
                }
                mPulling = 0;
                return true;
        }
        return super.onTouchEvent(e);
    }

    /** A move past the touch slop toward a pullable end starts pulling the header or the footer. */
    private boolean startPull(float y) {
        float dy = y - mDownY;
        // Example with a slop of 8: a 5 px move down is ignored, while 12 px down starts a header
        // pull if the content is at its top.
        if (Math.abs(dy) <= mTouchSlop || !canPull(dy)) {
            return false;
        }
        mPulling = dy > 0 ? 1 : -1;
        mLastY = y;
        return true;
    }

    /** True when the content is scrolled to its top (dy > 0) or to its end (dy < 0). */
    private boolean canPull(float dy) {
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mContent == null) {
            return false;
        }
        if (dy < 0 && (!mEnablePullLoadMore || mFooterView.getVisibility() != VISIBLE)) {
            return false;
        }
        if (mContent instanceof ScrollView) {
            ScrollView sv = (ScrollView) mContent;
            View child = sv.getChildAt(0);
            if (dy > 0) {
                return sv.getScrollY() == 0;
            }
            // A ScrollView is at its end when its child's bottom lies within the visible height;
            // with no child it counts as being at both ends.
            return child == null || child.getHeight() <= sv.getScrollY() + sv.getHeight();
        }
        AdapterView<?> av = (AdapterView<?>) mContent;
        int n = av.getChildCount();
        // With no visible rows the adapter view counts as being at both ends.
        if (n == 0) {
            return true;
        }
        if (dy > 0) {
            return av.getFirstVisiblePosition() == 0
                    && av.getChildAt(0).getTop() >= av.getPaddingTop();
        }
        // The end is reached when the last adapter item is showing and its bottom sits inside the
        // bottom padding.
        return av.getLastVisiblePosition() == av.getCount() - 1
                && av.getChildAt(n - 1).getBottom() <= av.getHeight() - av.getPaddingBottom();
    }

    private void movePull(int delta) {
        int margin = getHeaderTopMargin() + delta;
        if (mPulling == 1) {
            // A header pull can't lift the margin above the hidden rest, and has no limit
            // downward.
            margin = Math.max(margin, -mHeaderHeight);
            setHeaderTopMargin(margin);
            setState(mHeaderView, margin >= 0 ? RELEASE : PULL, true);
        } else {
            // A footer pull only moves the margin upward from the rest, so the header never shows;
            // there is no upward limit.
            margin = Math.min(margin, -mHeaderHeight);
            setHeaderTopMargin(margin);
            setState(mFooterView, margin <= -(mHeaderHeight + mFooterHeight) ? RELEASE : PULL, false);
        }
    }

    /** Shows the header in its refreshing state; the caller starts the load itself. */
    public void headerRefreshing() {
        // Margin 0 shows the whole header and pushes the content down by its height.
        setHeaderTopMargin(0);
        setState(mHeaderView, REFRESHING, true);
    }

    private void footerRefreshing() {
        // Lifts the content by the footer's height so the footer stays fully in view while
        // loading.
        setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
        setState(mFooterView, REFRESHING, false);
    }

    /** Ends a header or a footer refresh and hides both again. */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-mHeaderHeight);
        // Putting both states back to PULL lets canPull accept new pulls again.
        setState(mHeaderView, PULL, true);
        setState(mFooterView, PULL, false);
    }

    public void onFooterRefreshComplete() {
        // Footer and header completion share one reset.
        onHeaderRefreshComplete();
    }

    private void setState(View v, int state, boolean header) {
        if (header) {
            mHeaderState = state;
        } else {
            mFooterState = state;
        }
        ImageView arrow = (ImageView) v.findViewById(header ? R.id.pull_to_refresh_image : R.id.pull_to_load_image);
        View progress = v.findViewById(header ? R.id.pull_to_refresh_progress : R.id.pull_to_load_progress);
        TextView text = (TextView) v.findViewById(header ? R.id.pull_to_refresh_text : R.id.pull_to_load_text);
        arrow.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        // The arrow points the way the finger goes, and turns round once letting go would load.
        arrow.setImageResource(header == (state == RELEASE) ? R.drawable.refresh_arrow_up : R.drawable.refresh_arrow_down);
        if (header) {
            text.setText(state == PULL ? R.string.pull_to_refresh_pull_label
                    : state == RELEASE ? R.string.pull_to_refresh_release_label
                    : R.string.pull_to_refresh_refreshing_label);
        } else {
            text.setText(state == PULL ? R.string.pull_to_refresh_footer_pull_label
                    : state == RELEASE ? R.string.pull_to_refresh_footer_release_label
                    : R.string.pull_to_refresh_footer_refreshing_label);
        }
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int margin) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = margin;
        // Setting the params again requests a layout, which moves the content and the footer.
        mHeaderView.setLayoutParams(lp);
    }

    public void setCurrPage(int currPage) {
        mCurrPage = currPage;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    /** The footer, and with it pulling up, is offered only while another page may exist. */
    public void setFooterViewVisibile() {
        // Example: page size 3 and current page 1 shows it; both at 1 hides it.
        mFooterView.setVisibility(mPageSize > mCurrPage ? VISIBLE : GONE);
    }

    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        mEnablePullLoadMore = enable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mFooterListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
