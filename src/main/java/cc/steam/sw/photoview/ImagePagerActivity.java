/*
 * Shows a full-screen, swipeable pager of pictures. onCreate reads the URL array and the start
 * index from the intent. An inline PagerAdapter inflates one page per URL and loads it through
 * AsyncImageLoader, and a page-change listener keeps the position label in step. Tapping any page
 * finishes the activity.
 */
package cc.steam.sw.photoview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.utils.AsyncImageLoader;

/**
 * Full-screen pager over the pictures in the extra "image_urls" (String[]), opened at
 * "image_index"; a tap closes it.
 */
public class ImagePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android throws if it is
        // requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_detail_pager);

        String[] urls = getIntent().getStringArrayExtra("image_urls");
        // A missing extra becomes an empty array, so getCount returns 0 and the pager shows no
        // pages instead of failing on null.
        final String[] images = urls == null ? new String[0] : urls;
        final TextView indicator = (TextView) findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the inflated View itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without attaching it. The addView below attaches the page, and
                // destroyItem removes that same view.
                View page = getLayoutInflater().inflate(R.layout.image_detail_fragment, container, false);
                AsyncImageLoader.getInstance().displayImage(images[position], (ImageView) page.findViewById(R.id.image));
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText(getString(R.string.viewpager_indicator, position + 1, images.length));
            }
        });
        // The index defaults to 0. ViewPager keeps the current item within 0 to count-1.
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        // Set directly so the label is right from the start, including index 0, where no page
        // change takes place. For index 2 of 5 pictures it passes 3 and 5.
        indicator.setText(getString(R.string.viewpager_indicator, index + 1, images.length));
    }
}
