package cc.steam.sw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its measured width in the proportion of the picture size given
 * by setImageWidth/setImageHeight; without a size it measures like a plain ImageView.
 */
public class ScaleImageView extends ImageView {
    private int mImageWidth;
    private int mImageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageWidth(int width) {
        if (mImageWidth != width) {
            mImageWidth = width;
            requestLayout();
        }
    }

    public void setImageHeight(int height) {
        if (mImageHeight != height) {
            mImageHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mImageWidth <= 0 || mImageHeight <= 0 || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(width, (int) ((long) width * mImageHeight / mImageWidth));
    }
}
