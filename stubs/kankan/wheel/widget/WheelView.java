// Stand-in for WheelView of the kankan android-wheel library: a vertical picker showing the visible
// items around the current one (highlighted). Dragging or tapping a row changes the current item
// and notifies the listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float lastY, downY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (36 * density);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Only an ArrayWheelAdapter is accepted here, while the library's setViewAdapter takes any
     * WheelViewAdapter.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        adapter = viewAdapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
            l.onChanged(this, old, index);
        }
    }

    private void moveBy(int rows) {
        if (adapter != null) {
            setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + rows)));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(visibleItems * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = (getHeight() - itemHeight) / 2;
        paint.setColor(0x22000000);
        canvas.drawRect(0, top, getWidth(), top + itemHeight, paint);
        if (adapter == null) {
            return;
        }
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index >= 0 && index < adapter.getItemsCount()) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
                        top + i * itemHeight + (itemHeight - paint.ascent() - paint.descent()) / 2, paint);
            }
        }
    }

    /**
     * Each whole row of drag moves the current item by one and notifies the listeners at once,
     * with no fling, smooth scroll or cyclic wrap; the library's WheelView animates its scrolling
     * and supports flinging and cyclic wheels.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = downY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            int rows = (int) ((event.getY() - lastY) / itemHeight);
            if (rows != 0) {
                lastY += rows * itemHeight;
                moveBy(-rows);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (Math.abs(event.getY() - downY) < itemHeight / 2) {
                moveBy(Math.round((event.getY() - getHeight() / 2f) / itemHeight));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
