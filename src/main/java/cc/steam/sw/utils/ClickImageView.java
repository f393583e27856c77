/*
 * An ImageView that shrinks to 90% size while touched and springs back on release or cancel, and
 * reports a click when the finger lifts inside the view. init builds two 200 ms linear scale
 * animators once, in the constructor. onTouchEvent does not change the scale itself: it posts a
 * runnable that ends the opposite animator before starting its own, so the two never run at the
 * same time. onSizeChanged stores the padded size and the position in the parent, which
 * innerImageView uses for its bounds test.
 */
package cc.steam.sw.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class ClickImageView extends ImageView {
    private int mHeight;
    private int mWidth;
    private float mX;
    private float mY;

    /**
     * Null until setClickListener is called; onTouchEvent checks for null before calling it.
     */
    private ClickListener listener;
    /**
     * Created during construction, so it is bound to the constructing thread's looper. Posted
     * animation changes run there after the current touch event has been handled.
     */
    private Handler mHandler = new Handler();

    /**
     * Built once in init and reused for every touch: shrink goes from scale 1.0 to 0.9 on both
     * axes, and restore goes from 0.9 back to 1.0.
     */
    private Animator shrinkAnim;
    private Animator restoreAnim;

    public ClickImageView(Context context,AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    @SuppressLint("NewApi")
    @TargetApi(11)
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size without padding: a view 120 px high with 10 px top and 10 px bottom padding gives
        // 100.
        mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        //getX()和getY()是shu据动画滑动的XY坐标
        mX = getX();
        mY = getY();
    }

    @SuppressLint("NewApi")
    @TargetApi(11)
    private void init(){
        //初始化缩小动画
        PropertyValuesHolder shrinkX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f);
        PropertyValuesHolder shrinkY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f);
        // The "scaleX" and "scaleY" names are resolved to this view's setScaleX and setScaleY, so
        // the animation scales the whole view around its pivot.
        shrinkAnim = ObjectAnimator.ofPropertyValuesHolder(this, shrinkX,shrinkY);
        shrinkAnim.setDuration(200);
        shrinkAnim.setInterpolator(new LinearInterpolator());

        //初始化还原动画
        PropertyValuesHolder restoreX = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f);
        PropertyValuesHolder restoreY = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f);
        restoreAnim = ObjectAnimator.ofPropertyValuesHolder(this, restoreX,restoreY);
        restoreAnim.setDuration(200);
        restoreAnim.setInterpolator(new LinearInterpolator());
    }

    @TargetApi(11)
    public void setClickListener(ClickListener clickListener){
        this.listener = clickListener;
    }

    @TargetApi(11)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so multi-touch pointer actions match none of the cases and are
        // only consumed.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ending restore first jumps the view to its final scale of 1.0, so shrink
                        // always starts from full size.
                        restoreAnim.end();
                        shrinkAnim.start();
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        shrinkAnim.end();
                        restoreAnim.start();
                    }
                });

                // Event coordinates are relative to this view and the test includes the padding
                // and both edges. In a 200 px wide view, a release at x=200 clicks and one at
                // x=210 does not. The listener runs right away, before the posted restore
                // animation.
                float x = event.getX();
                float y = event.getY();
                if(null != listener && x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight()){
                    listener.onClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move event posts the shrink again, so the view stays small even while the
                // finger is outside its bounds.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        restoreAnim.end();
                        shrinkAnim.start();
                    }
                });
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is restored like a release but never calls the listener.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        shrinkAnim.end();
                        restoreAnim.start();
                    }
                });
                break;
        }
        // Every event is consumed and super.onTouchEvent is never called, so this view receives
        // the rest of each gesture and the plain View click handling never fires.
        return true;
    }


    /**
     * The point must be in the parent's coordinates, because the test compares it with the
     * position and padded size stored in onSizeChanged. Points on the edges count as inside.
     */
    protected boolean innerImageView(float x, float y){
        // Ensure the touch event's are inside the image view
        if (x < mX || x > mX+ mWidth || y < mY || y > mY + mHeight)
        {
            return false;
        }
        return true;
    }

    public interface ClickListener{
        void onClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
