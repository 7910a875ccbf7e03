/*
 * Supplies a ViewPager with one image page per campaign, pairing each position in the campaign
 * list with the ImageView at the same position in a caller-supplied widget list. Creating a page
 * starts an image load for that campaign and attaches the prepared view, while destroying a page
 * only detaches the view, so the widgets are reused. refreshData swaps in new campaigns and makes
 * the pager drop its current pages first.
 */
package com.mobvista.sdk.core.ad.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobvista.sdk.core.Const;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.core.utils.SDKUtil;
import com.mobvista.sdk.framework.media.image.IImageLoaderListener;
import com.mobvista.sdk.framework.media.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OverlayPagerAdapter extends PagerAdapter {
	private List<CampaignEntity> mDataList = new ArrayList<CampaignEntity>();
	private List<ImageView> mWidgetList = new ArrayList<ImageView>();
	private int mRecycleChildCount = 0;
	private IImageLoaderListener mImageLoaderListener = null;
	
	public void setImageLoaderListener(IImageLoaderListener l) {
		this.mImageLoaderListener = l;
	}
	
	/**
	 * The list is held as given and must have at least as many views as there are campaigns, since
	 * both lists are indexed by the same position.
	 */
	public void setWidgetList(List<ImageView> list) {
		this.mWidgetList = list;
	}
	
	private void setDataList(List<CampaignEntity> list) {
		if (list != null) this.mDataList.addAll(list);
		else this.mDataList.clear();
	}
	
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public int getCount() {
		return this.mDataList.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(this.mWidgetList.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
	
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView widget = this.mWidgetList.get(position);
		CampaignEntity campaign = this.mDataList.get(position);
		
		// The image is cached under the file name taken from its URL, and the position, as a
		// string, is passed as the load's key.
		String cachePath = Const.FOLDER.IMAGE_CACHE_FOLDER + SDKUtil.getFileNameFromUrl(campaign.getImageUrl());
		ImageLoader.getInstance().load(""+position, campaign.getImageUrl(), cachePath, mImageLoaderListener);
		
		container.addView(widget);
		return widget;
	}

	@Override
	public int getItemPosition(Object object) {
		int position;
		// After refreshData, the first mRecycleChildCount queries answer POSITION_NONE so the
		// pager removes pages built from the old data; e.g. with 3 old pages the counter runs 3,
		// 2, 1, 0 and later queries fall back to the default answer.
		if (mRecycleChildCount > 0) {
			mRecycleChildCount--;
			position = POSITION_NONE;
		} else {
			position = super.getItemPosition(object);
		}
		return position;
	}
	
	public void clearData() {
		this.refreshData(null);
	}

	public void refreshData(List<CampaignEntity> dataSet) {
		// 回收resource
		mRecycleChildCount = this.getCount();
		// Clearing and notifying before adding lets the pager discard the old pages; with null
		// input the adapter stays empty.
		this.mDataList.clear();
		super.notifyDataSetChanged();
		
		if (dataSet != null) {
			this.setDataList(dataSet);
			this.notifyDataSetChanged();
		}
		
	}

}
