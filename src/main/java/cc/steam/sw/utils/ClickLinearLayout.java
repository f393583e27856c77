package cc.steam.sw.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that shrinks a little while pressed and reports a tap through ClickListener, like
 * ClickImageView. Only a release inside the view counts; a gesture taken over by a scrolling parent
 * (CANCEL) does not.
 */
public class ClickLinearLayout extends LinearLayout {
    private ClickListener listener;

    public ClickLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(ClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animate().scaleX(0.9f).scaleY(0.9f).setDuration(200);
                break;
            case MotionEvent.ACTION_UP:
                animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
                float x = event.getX();
                float y = event.getY();
                if (null != listener && x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight()) {
                    listener.onClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
                break;
        }
        return true;
    }

    public interface ClickListener {
        void onClick();
    }
}
