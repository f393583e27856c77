package cc.steam.sw.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Zooms a list item's thumbnail into the detail container and back. The expanded view is shown
 * and scaled and moved from the thumbnail's rectangle to its own place; closing runs the same
 * animation backwards, then hides the expanded view and reports onThumbed.
 */
public class ZoomTutorial {
    private static final int DURATION = 300;

    private final View mContainer;
    private final View mExpandedView;
    private View mThumbView;
    /** The thumbnail's place relative to the expanded view, as translation and scale. */
    private float mStartX;
    private float mStartY;
    private float mScaleX;
    private float mScaleY;
    private Animator mCurrentAnimator;
    private OnZoomListener mListener;

    public ZoomTutorial(View container, View expandedView) {
        mContainer = container;
        mExpandedView = expandedView;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        mListener = listener;
    }

    public void zoomImageFromThumb(View thumbView) {
        mThumbView = thumbView;
        // The expanded view fills the container; one already laid out gives its own place.
        View target = mExpandedView.getWidth() > 0 && mExpandedView.getHeight() > 0 ? mExpandedView : mContainer;
        int[] thumb = new int[2];
        int[] end = new int[2];
        thumbView.getLocationInWindow(thumb);
        target.getLocationInWindow(end);
        mStartX = thumb[0] - end[0];
        mStartY = thumb[1] - end[1];
        mScaleX = target.getWidth() > 0 ? (float) thumbView.getWidth() / target.getWidth() : 0f;
        mScaleY = target.getHeight() > 0 ? (float) thumbView.getHeight() / target.getHeight() : 0f;

        thumbView.setAlpha(0f);
        mExpandedView.setPivotX(0f);
        mExpandedView.setPivotY(0f);
        mExpandedView.setTranslationX(mStartX);
        mExpandedView.setTranslationY(mStartY);
        mExpandedView.setScaleX(mScaleX);
        mExpandedView.setScaleY(mScaleY);
        mExpandedView.setVisibility(View.VISIBLE);
        animate(0f, 0f, 1f, 1f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == mCurrentAnimator) {
                    mCurrentAnimator = null;
                    if (mListener != null) {
                        mListener.onExpanded();
                    }
                }
            }
        });
    }

    /**
     * Shrinks the expanded view back onto the thumbnail it was opened from. The position is the
     * item's list position; the thumbnail's place was kept when zooming in, so it is not needed.
     */
    public void closeZoomAnim(int position) {
        animate(mStartX, mStartY, mScaleX, mScaleY, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != mCurrentAnimator) {
                    return;
                }
                mCurrentAnimator = null;
                mExpandedView.setVisibility(View.GONE);
                mExpandedView.setTranslationX(0f);
                mExpandedView.setTranslationY(0f);
                mExpandedView.setScaleX(1f);
                mExpandedView.setScaleY(1f);
                if (mThumbView != null) {
                    mThumbView.setAlpha(1f);
                }
                if (mListener != null) {
                    mListener.onThumbed();
                }
            }
        });
    }

    /** Animates from the current values; a running zoom is cancelled without reporting. */
    private void animate(float x, float y, float scaleX, float scaleY, AnimatorListenerAdapter end) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mExpandedView, View.TRANSLATION_X, x))
                .with(ObjectAnimator.ofFloat(mExpandedView, View.TRANSLATION_Y, y))
                .with(ObjectAnimator.ofFloat(mExpandedView, View.SCALE_X, scaleX))
                .with(ObjectAnimator.ofFloat(mExpandedView, View.SCALE_Y, scaleY));
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(end);
        Animator old = mCurrentAnimator;
        mCurrentAnimator = set;
        if (old != null) {
            old.cancel();
        }
        set.start();
    }

    public interface OnZoomListener {
        void onExpanded();

        void onThumbed();
    }
}
