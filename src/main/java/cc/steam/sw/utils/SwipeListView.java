package cc.steam.sw.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left to show a right pane of getRightViewWidth() pixels. The adapter
 * lays each row out as a horizontal LinearLayout: item_left as wide as the row, item_right that
 * wide beyond its right edge; sliding scrolls the row. One row is open at a time: a touch on
 * another row or a data change closes it.
 */
public class SwipeListView extends ListView {
    private final int mRightViewWidth;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mStartScroll;
    private View mTouchRow;
    private View mOpenRow;
    private boolean mSwiping;
    /** The rest of a gesture whose first touch only closed the open row. */
    private boolean mIgnore;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (mOpenRow != null) {
                        mOpenRow.scrollTo(0, 0);
                        mOpenRow = null;
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    slide(mOpenRow, 0);
                    mOpenRow = null;
                    mIgnore = true;
                    return true;
                }
                mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mIgnore) {
            mIgnore = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            return true;
        }
        if (!mSwiping && action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // The list stops tracking this gesture as a tap or a scroll.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        int scroll = Math.max(0, Math.min(mRightViewWidth, (int) (mStartScroll + mDownX - ev.getX())));
        if (action == MotionEvent.ACTION_MOVE) {
            mTouchRow.scrollTo(scroll, 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
            boolean open = scroll > mRightViewWidth / 2;
            slide(mTouchRow, open ? mRightViewWidth : 0);
            mOpenRow = open ? mTouchRow : null;
        }
        return true;
    }

    /** A mostly horizontal move past the touch slop on a row starts sliding that row. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mTouchRow == null || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        mSwiping = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void slide(View row, int scrollX) {
        ObjectAnimator.ofInt(row, "scrollX", scrollX).setDuration(200).start();
    }
}
