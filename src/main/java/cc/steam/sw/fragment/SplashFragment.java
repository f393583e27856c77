/*
 * Shows a three-page guide in a ViewPager. Each page's image is picked from one of two drawable
 * sets, whichever aspect ratio the screen is nearer to. Only the last page shows a button; it
 * shows AdvFragment and stores true through SWApplication.setSharedPreference. A back press
 * finishes the activity.
 */
package cc.steam.sw.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.utils.BitmapUtils;

import java.util.LinkedList;
import java.util.List;

public class SplashFragment extends BaseFragment implements View.OnClickListener {
    private static SplashFragment fragment;
    /**
     * Lazily made once and reused, so mItemList persists between view creations.
     */
    public static SplashFragment getFragment(){
        if(fragment==null){
            fragment = new SplashFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_splash, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        InitScrollView(contentView);
    }

    /**
     * Prebuilt pages served by ViewPageAdapter; cleared before refilling so a recreated view
     * doesn't add duplicate pages.
     */
    List<View> mItemList = new LinkedList<View>();

    /**
     * Builds pages 0, 1 and 2; only page 2 gets the button.
     */
    void InitScrollView(View contentView) {
        mItemList.clear();
        mItemList.add(getView(0, false));
        mItemList.add(getView(1, false));
        mItemList.add(getView(2, true));
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_main);
        viewPager.setAdapter(new ViewPageAdapter());
    }

    public View getView(int iPos, boolean isLast) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_launch, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Overwritten on every page build, so these fields hold the latest screen size.
        widthReal = dm.widthPixels;
        heightReal = dm.heightPixels;
        double iphone4s = 0.6;
        double iphone6 = 0.5625;
        // Integer math: 1080x1920 gives 10800000 / 1920 = 5625, so the ratio is 0.5625; 480x800
        // gives 6000, so 0.6. The division truncates before Math.round sees the value.
        double iOSratio = Math.round(widthReal * 10000 / heightReal) / 10000.0;
        double abs16 = Math.abs(iphone6 - iOSratio);
        double abs4 = Math.abs(iphone4s - iOSratio);
        String drawName;
        // Nearer 0.5625 selects "guide" plus the page index; a tie, or being nearer 0.6, selects
        // "guidetwo".
        if (abs16 < abs4) {
            drawName = String.format("guide%d", iPos);
        } else {
            drawName = String.format("guidetwo%d", iPos);
        }
        // The resource is looked up by name at runtime, so drawables with these names and indexes
        // 0 to 2 must exist in the package.
        int drawableid = getResources().getIdentifier(drawName, "drawable", getActivity().getPackageName());
        ((ImageView) view.findViewById(R.id.img_bg)).setImageBitmap(BitmapUtils.ReadBitMap(this, drawableid));
        // btn_touch gets this fragment as its click listener only on the last page; on the others
        // it is hidden.
        if (isLast) {
            view.findViewById(R.id.btn_touch).setOnClickListener(this);
            view.findViewById(R.id.btn_touch).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.btn_touch).setVisibility(View.GONE);
        }
        return view;
    }

    public int widthReal = 0, heightReal = 0;

    /**
     * Hands out the prebuilt views. instantiateItem adds a view and returns that same view as the
     * page key, and isViewFromObject matches keys by identity.
     */
    private class ViewPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mItemList.get(position));
            return mItemList.get(position);
        }

        /**
         * Removes the page from the pager only; it stays in mItemList and is added again when the
         * pager needs it.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returns no state, so the pager keeps no saved position of its own.
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Only btn_touch is handled: it switches to AdvFragment first, then stores the preference
        // value true.
        switch (v.getId()) {
            case R.id.btn_touch:
                SWMainActivity.getInstance().showFragment(AdvFragment.getFragment());
                SWApplication.getInstance().setSharedPreference(true);
                break;
        }
    }

}
