/*
 * Shows up to three ad campaigns as a centred pop-up with a swipeable image pager, page dots, a
 * white title strip and a bottom strip with yes and no buttons, all over a dimmed full-screen
 * root. The constructor inflates the layout, finds the views, builds the animations and creates
 * three image pages; setEntity then supplies the campaigns, and displayAd starts the show. The
 * show runs as a chain: a bouncing scale of the centre widget, then the title and bottom strips
 * slide in, and then automatic paging starts. Pages the user swipes to are tracked once each,
 * using a boolean view tag. Tapping an image or yes opens the current campaign's click URL;
 * tapping no or the dim area closes the activity.
 */
package com.mobvista.sdk.core.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.ad.view.adapter.OverlayPagerAdapter;
import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;
import com.mobvista.sdk.framework.debug.log.Logger;
import com.mobvista.sdk.framework.media.image.IImageLoaderListener;
import com.mobvista.sdk.framework.utils.ImageUtil;
import com.mobvista.sdk.framework.utils.Util;
import com.mobvista.sdk.framework.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖的插屏
 * 
 */
public class NativeOverLayWidget extends BaseAdWidget implements
		OnClickListener {

	private final String TAG = "NativeOverLayWidget";
	/**
	 * Used both to inflate the layout and to look up view IDs by name, including in onClick.
	 */
	private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_native_overlay_widget.xml";
	/**
	 * Caps the campaign list, fixes the number of image pages and the offscreen page limit, and
	 * matches the three dot views.
	 */
	public static final int MAX_ITEM_COUNT = 3;
	private TextView mTvTitle; // 标题
	private LinearLayout mLlytPoint; // 点容器
	private ImageView mIvPoint1; // 点1
	private ImageView mIvPoint2; // 点2
	private ImageView mIvPoint3; // 点3
	private LinearLayout mLlytFloodLayout; // 底部的流动容器
	private TextView mTvNo;
	private TextView mTvYes;
	private ExViewPager mVpContent;
	private OverlayPagerAdapter mPagerAdapter;

	private TranslateAnimation mFloodAnimation;
	private TranslateAnimation mTitleAnimation;
	private ScaleAnimation mMainAnimation;

	private Runnable mRollRunnable;

	/**
	 * Starts empty so that clearData and autoRoll work before setEntity; afterwards it holds the
	 * entity's own list or a subList view of it, so clear() in clearData also empties that part of
	 * the entity's list.
	 */
	private List<CampaignEntity> mCampaignList = new ArrayList<CampaignEntity>();
	// viewpager使用widget作为源数据加载
	private List<ImageView> mOverLayItemList = new ArrayList<ImageView>();
	// 设置源数据的时候是否是自动滚动的,false不是,true是
	private boolean mIsScrollByAutoForViewPager = false;
	// 是否时自定义轮播，又手指动作决定
	private boolean mCancelAutoRollFlag = false;

	// 居中的容器
	private View mOverlayWidget;
	// 根布局
	private View mOverlayRootView;

	/**
	 * initView runs right after the base constructor and uses inherited views such as mRootView,
	 * so those must already exist.
	 */
	public NativeOverLayWidget(Context context, IAdListener listener) {
		super(context, listener);
		initView();
	}

	/**
	 * Keeps the pager's layout width and sets its height to the bitmap's aspect ratio; for
	 * example, a layout width of 600 and a 1200x628 bitmap give 628/1200*600 = 314. The ratio only
	 * makes sense when lp.width is a real pixel size.
	 */
	private void adjustViewPagerSize(int width, int height) {
		ViewGroup.LayoutParams lp = mVpContent.getLayoutParams();
		// 计算高度
		int newHeight = (int) (height * 1.0 / width * lp.width);
		// Requests a layout only when the height changes, so further bitmaps with the same ratio
		// cost nothing.
		if (lp.height != newHeight) {
			lp.height = newHeight;
			mVpContent.requestLayout();
		}
	}

	// 初始化界面

	public void initView() {
		RemoteLayoutInflater inflater = new RemoteLayoutInflater(getContext());
		mOverlayRootView = inflater.inflate(LAYOUT_XML, null);
		// The inflated tree fills mRootView, and the findViewById calls below resolve against it.
		mRootView.addView(mOverlayRootView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mOverlayWidget = findViewById(R.getViewID(LAYOUT_XML, "rlyt_main"));
		mTvTitle = (TextView) findViewById(R.getViewID(LAYOUT_XML, "tv_title"));
		mLlytPoint = (LinearLayout) findViewById(R.getViewID(LAYOUT_XML,
				"llyt_point"));
		mIvPoint1 = (ImageView) findViewById(R.getViewID(LAYOUT_XML,
				"iv_point_1"));
		mIvPoint2 = (ImageView) findViewById(R.getViewID(LAYOUT_XML,
				"iv_point_2"));
		mIvPoint3 = (ImageView) findViewById(R.getViewID(LAYOUT_XML,
				"iv_point_3"));
		mLlytFloodLayout = (LinearLayout) findViewById(R.getViewID(LAYOUT_XML,
				"llyt_flood"));
		mTvNo = (TextView) findViewById(R.getViewID(LAYOUT_XML, "tv_no"));
		mTvYes = (TextView) findViewById(R.getViewID(LAYOUT_XML, "tv_yes"));
		mVpContent = (ExViewPager) findViewById(R.getViewID(LAYOUT_XML,
				"vp_content"));
		// 使点按钮显示在ViewPager的上方
		mVpContent.bringToFront();
		// linearLayout 样式在 xml中定义
		mLlytPoint.bringToFront();
		mTvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Centres the content widget at its wrapped size inside the root frame.
		mOverlayWidget.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Stays invisible until mMainAnimation starts, because that animation's start callback
		// shows it.
		mOverlayWidget.setVisibility(View.INVISIBLE);

		mOverlayWidget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 阻止事件穿透,不做任何事情
			}
		});
		// Only taps outside mOverlayWidget reach here, because that widget consumes its own taps.
		mOverlayRootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
		// These steps create the pages and adapter that setEntity later fills, so setEntity must
		// only run after construction.
		initAnimation();
		initTitleFloodBackground();
		initYesNoButton();
		initPoint();
		initViewPager();
	}

	// 触发自动轮播
	private void autoRoll(int duration) {
		// Each run re-posts itself, forming a chain. With three campaigns: page 0 to 1, wait 5 s,
		// 1 to 2, wait 5 s, then currentIndex 2 equals size-1, so it moves to (2+1)%3 = 0 and
		// stops. With one campaign it stays on 0 and stops at once.
		mCancelAutoRollFlag = false;
		mIsScrollByAutoForViewPager = false;
		mRollRunnable = new Runnable() {
			@Override
			public void run() {
				// A touch-down or stopDisplayAd sets this flag, so a run that still fires does
				// nothing and the chain ends.
				if (!mCancelAutoRollFlag) {
					if (mCampaignList.size() > 0) {
						// Set just before the move so onPageSelected can tell an automatic move
						// from a swipe; that listener resets it afterwards.
						mIsScrollByAutoForViewPager = true;
						int currentIndex = mVpContent.getCurrentItem();
						mVpContent.setCurrentItem(((currentIndex + 1) % mCampaignList
								.size()), true);
						// 如果是最后一个了，停止自动滚动
						if (currentIndex == mCampaignList.size() - 1) {// 剩最后一个contentwidget了，停止自动轮播
							return;
						}
						// 5秒钟切换
						autoRoll(5000);
					}
				}
			}
		};
		// Kept in mRollRunnable so that stopDisplayAd can remove the latest pending run.
		postDelayed(mRollRunnable, duration);
	}

	/**
	 * Chain: the 500 ms scale of the centre widget ends by starting the 200 ms title and
	 * bottom-strip slides; the end of the bottom-strip slide starts automatic paging after 2.5 s.
	 */
	private void initAnimation() {
		// 流动动画创建
		mFloodAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// Moves in from one of its own heights above its resting place, since fromY is -1.0
		// relative to itself.
		mFloodAnimation.setDuration(200);
		mFloodAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mLlytFloodLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Automatic paging begins only here, so every new run of the animation chain
				// starts it again.
				autoRoll(2500);
			}
		});
		mTitleAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// Moves in from one of its own heights below its resting place.
		mTitleAnimation.setDuration(200);
		mTitleAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mTvTitle.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// mOverlayWidget动画
		mMainAnimation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Scales from 30% to full size around the widget's centre.
		mMainAnimation.setDuration(500);
		// A bounce curve made of parabolas. Input is scaled by 1.1226 so that t=1 maps to about
		// 1.0 (8*0.0791² + 0.95). Between bounces the output dips to 0.7, 0.9 and 0.95 and rises
		// back to about 1.
		mMainAnimation.setInterpolator(new Interpolator() {
			private float bounce(float t) {
				return t * t * 8.0f;
			}

			@Override
			public float getInterpolation(float t) {
				t *= 1.1226f;
				// Worked value: input 0.5 becomes t = 0.5613, which falls in the second segment:
				// 8*(0.5613-0.54719)^2 + 0.7 ≈ 0.7016.
				if (t < 0.3535f) {
					return bounce(t);
				} else if (t < 0.7408f) {
					return bounce(t - 0.54719f) + 0.7f;
				} else if (t < 0.9644f) {
					return bounce(t - 0.8526f) + 0.9f;
				} else {
					return bounce(t - 1.0435f) + 0.95f;
				}
			}
		});
		mMainAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mOverlayWidget.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The title and bottom strip are only shown by their own start callbacks, so they
				// appear after the centre widget has finished scaling.
				mTvTitle.startAnimation(mTitleAnimation);
				mLlytFloodLayout.startAnimation(mFloodAnimation);
				// 求动画结束的时候，设置点容器都显示，确保动画效果
				mLlytPoint.setVisibility(View.VISIBLE);
			}

		});
	}

	// 点去初始化,设置点容器不显示
	private void initPoint() {
		// Keeps the dots hidden until the main animation ends, with the first dot selected.
		mLlytPoint.setVisibility(View.INVISIBLE);
		changePoint(0);
	}

	// 设置Title和Flood的背景
	private void initTitleFloodBackground() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		// Pixel radius from ViewUtil.toDisplayPX of 15, cast to a whole number.
		int radiusPx = (int) ViewUtil.toDisplayPX(getContext(), 15f);
		// Corner pairs run top-left, top-right, bottom-right, bottom-left, so the title gets
		// rounded top corners and the bottom strip gets rounded bottom corners; together they
		// frame the pager as one card.
		float[] radiusArray = { radiusPx, radiusPx, radiusPx, radiusPx, 0, 0,
				0, 0 };
		drawable.setCornerRadii(radiusArray);
		ViewUtil.setBackground(mTvTitle, drawable);
		drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		radiusArray = new float[] { 0, 0, 0, 0, radiusPx, radiusPx, radiusPx,
				radiusPx };
		drawable.setCornerRadii(radiusArray);
		ViewUtil.setBackground(mLlytFloodLayout, drawable);

	}

	// 设置Yes和NO点击
	private void initYesNoButton() {
		// A radius of 5 raw pixels on every corner, not converted for display density.
		float[] radiusArray = { 5, 5, 5, 5, 5, 5, 5, 5 };
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0xffb4b6b7);
		drawable.setCornerRadii(radiusArray);
		ViewUtil.setBackground(mTvNo, drawable);
		drawable = new GradientDrawable();
		drawable.setColor(0xff41bfee);
		drawable.setCornerRadii(radiusArray);
		ViewUtil.setBackground(mTvYes, drawable);

		// Both buttons go to this class's onClick, which tells them apart by view ID.
		mTvNo.setOnClickListener(this);
		mTvYes.setOnClickListener(this);

		mTvNo.setGravity(Gravity.CENTER);
		mTvYes.setGravity(Gravity.CENTER);
	}

	// 输入数据
	private void initViewPager() {
		// The three pages must exist before the adapter receives the list.
		bindViewPageData();
		mPagerAdapter = new OverlayPagerAdapter();
		mPagerAdapter.setImageLoaderListener(mImageLoaderListener);
		mPagerAdapter.setWidgetList(mOverLayItemList);
		// 设置需要缓存的数量为最大属性个数，默认是1
		mVpContent.setOffscreenPageLimit(MAX_ITEM_COUNT);
		mVpContent.setAdapter(mPagerAdapter);
		mVpContent.setOnTouchDownListener(new ExViewPager.OnTouchDownListener() {
			@Override
			public void onTouchDown(ExViewPager v, MotionEvent event) {
				// Any touch-down stops automatic paging for the rest of this show; only autoRoll
				// and resetAd clear the flag.
				mCancelAutoRollFlag = true;
			}
		});
		mVpContent.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				changePoint(position);
				// 自动滚动其事件不在触发widget的OnWindow
				if (!mIsScrollByAutoForViewPager
						&& position < mCampaignList.size()) {
					if (mLoadingView.getVisibility() != View.VISIBLE
							&& mProgressBar.getVisibility() != View.VISIBLE) {
						ImageView widget = mOverLayItemList.get(position);
						// The tag marks a page as already tracked. setEntity resets all tags to
						// false and displayAd marks page 0, so each page is tracked at most once
						// until the next setEntity.
						if (widget.getTag() == null
								|| !(Boolean) widget.getTag()) {
							widget.setTag(true);
							track(mEntity.getScenario(),
									mCampaignList.get(position));
						}
					}
				}
				// 重置自动滚动标志,下次是否是自动滚动由下一次的轮播触发时决定
				mIsScrollByAutoForViewPager = false;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * The id must be the page index as a decimal string, and an index outside the page list is
	 * ignored. Each loaded bitmap resizes the pager, so the ratio of the last image loaded sets
	 * the height for all pages.
	 */
	private IImageLoaderListener mImageLoaderListener = new IImageLoaderListener() {
		@Override
		public void onSuccessLoad(Bitmap bitmap, String id) {
			if (Util.isNotNullOrEmpty(id)) {
				int index = Integer.parseInt(id);
				if (index >= 0 && index < mOverLayItemList.size()) {
					ImageView widget = mOverLayItemList.get(index);
					widget.setImageBitmap(bitmap);
					adjustViewPagerSize(bitmap.getWidth(), bitmap.getHeight());
				}
			}
		}

		@Override
		public void onFailedLoad(String error, String id) {
			// On failure the page keeps the default image.
			Logger.e(TAG, "loader image fail!" + error);
		}
	};

	// 根据数据填充viewpager被适配器使用的Widget
	private void bindViewPageData() {
		// One LayoutParams object and one default bitmap are shared by all three pages.
		ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
		layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
		Bitmap bm = ImageUtil.decodeFileLikeResource(getContext(),
				"/mvsdk/res/drawable/mobvista_default.png");
		// Always builds three pages whatever the campaign count; the campaigns reach the adapter
		// later through refreshData.
		for (int i = 0; i < MAX_ITEM_COUNT; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setLayoutParams(layoutParams);
			iv.setScaleType(ScaleType.FIT_XY);
			if (bm != null) {
				iv.setImageBitmap(bm);
			}
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an image does the same as yes.
					downloadApk();
				}
			});
			mOverLayItemList.add(iv);
		}

	}

	// 改变点的选择模式
	private void changePoint(int position) {
		// Only positions 0 to 2 are handled; any other position leaves the dots unchanged.
		switch (position) {
		case 0:
			mIvPoint1.setImageDrawable(createPointDrawable(true));
			mIvPoint2.setImageDrawable(createPointDrawable(false));
			mIvPoint3.setImageDrawable(createPointDrawable(false));
			break;
		case 1:
			mIvPoint1.setImageDrawable(createPointDrawable(false));
			mIvPoint2.setImageDrawable(createPointDrawable(true));
			mIvPoint3.setImageDrawable(createPointDrawable(false));
			break;
		case 2:
			mIvPoint1.setImageDrawable(createPointDrawable(false));
			mIvPoint2.setImageDrawable(createPointDrawable(false));
			mIvPoint3.setImageDrawable(createPointDrawable(true));
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a new drawable on each call, so the dots never share state.
	 */
	private Drawable createPointDrawable(boolean isSelect) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		if (isSelect) {
			drawable.setColor(0xffa754fd);
		} else {
			drawable.setColor(Color.WHITE);
		}
		return drawable;
	}

	@Override
	public void setEntity(AdEntity entity) {
		// Example: five campaigns are cut to the first three and all three dots are shown. A count
		// that matches no case leaves the dots as they were.
		mEntity = entity;
		mCampaignList = mEntity.getCampaignList();
		if (mCampaignList != null && mCampaignList.size() > MAX_ITEM_COUNT) {
			// 太多就取前三个
			mCampaignList = mCampaignList.subList(0, MAX_ITEM_COUNT);
		}
		// 根据广告个数控制显示
		switch (mCampaignList.size()) {
		case 1:
			mIvPoint1.setVisibility(View.VISIBLE);
			mIvPoint2.setVisibility(View.GONE);
			mIvPoint3.setVisibility(View.GONE);
			break;
		case 2:
			mIvPoint1.setVisibility(View.VISIBLE);
			mIvPoint2.setVisibility(View.VISIBLE);
			mIvPoint3.setVisibility(View.GONE);
			break;
		case 3:
			mIvPoint1.setVisibility(View.VISIBLE);
			mIvPoint2.setVisibility(View.VISIBLE);
			mIvPoint3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// 初始化被记录的tag
		for (View view : mOverLayItemList) {
			view.setTag(false);
		}
		// 对所有有效点击地址下载监听
		for (CampaignEntity ce : mCampaignList) {
			// 下载管理的增加提示
			if (Util.isNotNullOrEmpty(ce.getClickUrl())) {
				// clearData closes the same URLs, so each listener opened here is closed there.
				openDownloadListener(ce.getClickUrl());
			}
		}
		// 刷新adapter
		mPagerAdapter.refreshData(mCampaignList);
	}

	/**
	 * Removing the callback drops the pending run, and the flag stops any run that still fires.
	 */
	public void stopDisplayAd() {
		// 停止AdWidget内部一切行为
		// 自动滚动取消标志
		mCancelAutoRollFlag = true;
		if (mRollRunnable != null) {
			removeCallbacks(mRollRunnable);
		}
	}

	public void displayAd() {
		// 设置不显示容器和动画状态
		mOverlayWidget.setVisibility(View.INVISIBLE);
		// Restores the state that downloadApk changes: the buttons become clickable again and the
		// root is dimmed again with 0xAA alpha black.
		mTvYes.setClickable(true);
		mTvNo.setClickable(true);
		mOverlayRootView.setBackgroundColor(0xAA000000);
		closeLoadingView();
		closeDownloadingProgress();
		mProgressBar.setProgress(0);
		// After 300 ms the view is shown and the chain starts. Page 0 is tracked here and tagged,
		// so onPageSelected will not track it a second time.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置容器透明状态,动画开始
				setVisibility(View.VISIBLE);
				mOverlayWidget.startAnimation(mMainAnimation);
				if (mCampaignList != null && mCampaignList.size() > 0) {
					mOverLayItemList.get(0).setTag(true);
					track(mEntity.getScenario(), mCampaignList.get(0));
				}
			}
		}, 300);
	}

	/**
	 * Hides the strips so the next animation chain reveals them again, clears the cancel flag and
	 * returns to page 0; any pending paging run is left in place.
	 */
	public void resetAd() {
		// 取消动画
		mTvTitle.setVisibility(View.INVISIBLE);
		mLlytFloodLayout.setVisibility(View.INVISIBLE);
		mCancelAutoRollFlag = false;
		if (mCampaignList != null && !mCampaignList.isEmpty()) {
			mVpContent.setCurrentItem(0);
			changePoint(0);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The IDs are compared with layout lookups because one listener serves both buttons.
		if (id == R.getViewID(LAYOUT_XML, "tv_no")) {
			closeCurrentActivity();
		} else if (id == R.getViewID(LAYOUT_XML, "tv_yes")) {
			downloadApk();
		}
	}

	/**
	 * Ignored while the loading view or progress bar is showing; acts on the current page, and
	 * only when that campaign has a click URL. The buttons stay disabled and the root undimmed
	 * until displayAd runs again.
	 */
	private void downloadApk() {
		if (mLoadingView.getVisibility() != View.VISIBLE
				&& mProgressBar.getVisibility() != View.VISIBLE) {
			int position = mVpContent.getCurrentItem();
			if (position < mCampaignList.size()) {
				CampaignEntity ce = mCampaignList.get(position);
				if (Util.isNotNullOrEmpty(ce.getClickUrl())) {
					jumpURL(ce);
					// 防止重复点击
					mTvYes.setClickable(false);
					mTvNo.setClickable(false);
					// 设置背景透明
					mOverlayRootView
							.setBackgroundResource(android.R.color.transparent);
					if (getAdListener() != null) {
						getAdListener().onAdClick();
					}
				}
			}
		}
	}

	// 清除数据
	@Override
	public void clearData() {
		// Paging stops first, and the listeners are closed before the list is cleared, because the
		// loop needs the URLs.
		super.clearData();
		stopDisplayAd();
		for (CampaignEntity ce : mCampaignList) {
			if (Util.isNotNullOrEmpty(ce.getClickUrl())) {
				closeDownloadListener(ce.getClickUrl());
			}
		}
		mCampaignList.clear();
		mPagerAdapter.clearData();
	}

	/**
	 * 进度条只有一个，但作用于多个Campaign，
	 * 只有当progressBar没有tag或其tag与回调的key一致时才更新进度
	 */
	@Override
	protected void updateDownloadingProgress(String packageName, String fileName,
			int totalProgress) {
		// The single progress bar is bound to the first package that reports, compared without
		// regard to case. Example: A reports and the tag becomes A; a report from B is then
		// ignored, while later reports from A still update the bar. Nothing here clears the tag.
		if (mProgressBar.getTag() == null
				|| packageName.equalsIgnoreCase(mProgressBar.getTag()
						.toString())) {
			mProgressBar.setTag(packageName);
			super.updateDownloadingProgress(packageName, fileName, totalProgress);
		}
	}


}
