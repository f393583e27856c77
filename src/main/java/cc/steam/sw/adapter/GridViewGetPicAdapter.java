/*
 * Fills a grid with images from an array of URLs, each cell loaded through AsyncImageLoader.
 * Tapping a cell starts ImagePagerActivity with a second, parallel URL array and the tapped index,
 * so the grid can show one set of URLs while the viewer opens another at the same positions. The
 * context for that intent is taken when a cell view is first inflated.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.steam.sw.R;
import cc.steam.sw.photoview.ImagePagerActivity;
import cc.steam.sw.utils.AsyncImageLoader;

public class GridViewGetPicAdapter extends BaseAdapter {
	/**
	 * URLs shown in the grid; the cell count comes from this array.
	 */
	private String[] mstrPicurlArry;
	/**
	 * URLs given to the viewer, matched to the shown array index for index.
	 */
	private String[] mstrPicurlArryYuan;
	private Context mContext;
	int ilen = 0;
	
	/**
	 * This form uses one array for both the grid and the viewer.
	 */
	public GridViewGetPicAdapter(String[] picurl, int len) {
		mstrPicurlArry = picurl;
		mstrPicurlArryYuan = picurl;
		ilen = len;
	}
	public GridViewGetPicAdapter(String[] picurl,String[] picurlyuan){
		mstrPicurlArry = picurl;
		mstrPicurlArryYuan = picurlyuan;
	}

	public String[] getPicurl() {
		return mstrPicurlArry;
	}

	/**
	 * Replaces only the shown array; the viewer array is left as it was.
	 */
	public void setPicurl(String[] picurl) {
		this.mstrPicurlArry = picurl;
	}

	@Override
	public int getCount() {
		return mstrPicurlArry==null ? 0 : mstrPicurlArry.length;
	}

	@Override
	public String getItem(final int position) {
		return mstrPicurlArry[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holder = null;
		if (convertView == null) {
			holder= new HoldView();
			// mContext is set only when a view is inflated, not when one is recycled.
			mContext = parent.getContext();
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.adapter_gridviewpicitem, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.ItemImage);	
			convertView.setTag(holder);
		}
		
		// holder is still null here only when convertView was recycled, so it comes from its
		// tag.
		if(holder ==null){
			holder = (HoldView) convertView.getTag();	
		}
		
		AsyncImageLoader.getInstance().displayImage(getItem(position), holder.imageView);

		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured per bind, so the viewer opens at the tapped cell.
				imageBrower(position, mstrPicurlArryYuan);	
			}
		});
		
		return convertView;
	}
	
	class HoldView{
		ImageView imageView;
	}
	
	  /**
     * 打开图片查看器
     * 
     * @param position
     * @param urls 
     */
    //点击打开图片查看器
    private void imageBrower(int position, String[] urls) {
        // The viewer gets the whole array as "image_urls" and the start index as "image_index".
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }
	
}
