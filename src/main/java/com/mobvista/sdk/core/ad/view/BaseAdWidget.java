/*
 * The FrameLayout base for every ad view. Subclasses put their content in mRootView, and helpers
 * build campaign rows and handle clicks by following the click URL on a worker thread. Download
 * progress arrives through mDownloadListener, which openDownloadListener registers per click URL
 * with SDKControl's DownloadManager. clearData removes those listeners by walking mEntity's
 * campaigns. Results from worker threads reach the views through mMainHandler.
 */
package com.mobvista.sdk.core.ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobvista.sdk.core.Const;
import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.SDKControl;
import com.mobvista.sdk.core.download.DownloadManager;
import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.core.utils.SDKUtil;
import com.mobvista.sdk.framework.debug.log.Logger;
import com.mobvista.sdk.framework.media.image.IImageLoaderListener;
import com.mobvista.sdk.framework.media.image.ImageLoader;
import com.mobvista.sdk.framework.task.TaskManager;
import com.mobvista.sdk.framework.task.Worker;
import com.mobvista.sdk.framework.utils.ViewUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The view of an ad: mRootView holds its content, beneath mLoadingView, shown while a click URL
 * is followed, and mProgressBar, the progress of the APK that a click downloads.
 */
public class BaseAdWidget extends FrameLayout {
	private static final String TAG = "BaseAdWidget";

	protected FrameLayout mRootView;
	protected ProgressBar mLoadingView;
	protected ProgressBar mProgressBar;
	protected AdEntity mEntity;
	private IAdListener mAdListener;
	/**
	 * Bound to the main looper, so jumpURL's worker results touch views only on the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * A single instance per widget, so addListener and removeListener match the same object; if it
	 * is registered twice for one URL, it is held twice and each removeListener removes one of
	 * them.
	 */
	private final DownloadManager.OnDownloadListener mDownloadListener = new DownloadManager.OnDownloadListener() {
		@Override
		public void onDownloadProgress(String packageName, String fileName, int percent) {
			updateDownloadingProgress(packageName, fileName, percent);
		}
	};

	public BaseAdWidget(Context context, IAdListener listener) {
		super(context);
		mAdListener = listener;
		mRootView = new FrameLayout(context);
		// Added first, so it is drawn beneath the loading spinner and the progress bar.
		addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLoadingView = new ProgressBar(context);
		mLoadingView.setVisibility(View.GONE);
		addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// A maximum of 100 matches the percent values that DownloadManager reports.
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public IAdListener getAdListener() {
		return mAdListener;
	}

	public void setAdListener(IAdListener listener) {
		mAdListener = listener;
	}

	public void setEntity(AdEntity entity) {
		mEntity = entity;
	}

	/**
	 * Stops listening to the downloads of the ad's campaigns and lets the ad go.
	 */
	public void clearData() {
		// The null checks let clearData run on a widget that never got an entity or was already
		// cleared.
		if (mEntity != null && mEntity.getCampaignList() != null) {
			for (CampaignEntity campaign : mEntity.getCampaignList()) {
				closeDownloadListener(campaign.getClickUrl());
			}
		}
		mEntity = null;
	}

	/**
	 * Adds to parent a row of the campaign's icon, loaded off the main thread from its cache file,
	 * its app name and description, and sends the campaign's impression; a tap on the row is a
	 * click.
	 */
	protected void addCampaignView(ViewGroup parent, final CampaignEntity campaign) {
		Context context = getContext();
		LinearLayout row = new LinearLayout(context);
		// The pixel value that ViewUtil.toDisplayPX gives for 8, used as the row's padding on all
		// sides and as the gap left of the texts.
		int padding = (int) ViewUtil.toDisplayPX(context, 8f);
		row.setPadding(padding, padding, padding, padding);
		row.setBackgroundColor(Color.WHITE);
		final ImageView icon = new ImageView(context);
		String iconUrl = campaign.getIconUrl();
		// The URL serves as both the load key and the id passed back; the file path is the image
		// cache folder plus the file name taken from the URL.
		ImageLoader.getInstance().load(iconUrl, iconUrl,
				Const.FOLDER.IMAGE_CACHE_FOLDER + SDKUtil.getFileNameFromUrl(iconUrl),
				new IImageLoaderListener() {
					@Override
					public void onSuccessLoad(Bitmap bitmap, String id) {
						icon.setImageBitmap(bitmap);
					}

					@Override
					public void onFailedLoad(String error, String id) {
						// A failed load leaves the icon empty, but the row stays and can still be
						// clicked.
						Logger.e(TAG, "load icon fail! " + error);
					}
				});
		int size = (int) ViewUtil.toDisplayPX(context, 48f);
		row.addView(icon, new LinearLayout.LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		TextView name = new TextView(context);
		name.setText(campaign.getAppName());
		name.setTextColor(Color.BLACK);
		texts.addView(name);
		TextView desc = new TextView(context);
		desc.setText(campaign.getAppDesc());
		desc.setTextColor(Color.DKGRAY);
		texts.addView(desc);
		row.addView(texts);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCampaign(campaign);
			}
		});
		// Each row registers for its campaign's downloads, so a click's progress bar appears on
		// this widget.
		openDownloadListener(campaign.getClickUrl());
		parent.addView(row);
		// mEntity must be set before rows are added, because its scenario is read here.
		track(mEntity.getScenario(), campaign);
	}

	public void clickCampaign(CampaignEntity campaign) {
		// jumpURL only starts a worker, so onAdClick fires at once, before the URL is resolved.
		jumpURL(campaign);
		if (getAdListener() != null) {
			getAdListener().onAdClick();
		}
	}

	/**
	 * Follows the campaign's click URL off the main thread while mLoadingView shows. An APK
	 * answer is downloaded by the DownloadManager; a redirect to another scheme, such as
	 * market://, or any other answer is opened with ACTION_VIEW of its address.
	 */
	public void jumpURL(final CampaignEntity campaign) {
		// Changed on the calling thread, so jumpURL must be called on the main thread.
		mLoadingView.setVisibility(View.VISIBLE);
		TaskManager.getInstance().run(new Worker() {
			@Override
			public void work() {
				String target = campaign.getClickUrl();
				boolean isApk = false;
				try {
					// HttpURLConnection follows same-protocol redirects by default, so
					// conn.getURL() is the final address; a 3xx left with a Location is a redirect
					// it did not follow.
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					int code = conn.getResponseCode();
					String location = conn.getHeaderField("Location");
					// For example, a code of 302 gives 302 / 100 == 3; the Location is then taken
					// as it stands.
					if (code / 100 == 3 && location != null) {
						target = location;
					} else {
						target = conn.getURL().toString();
						// Counted as an APK if the MIME type is exactly APK_MIME_TYPE or the final
						// path ends in .apk; a content type with a charset suffix matches only
						// through the path.
						isApk = DownloadManager.APK_MIME_TYPE.equals(conn.getContentType())
								|| conn.getURL().getPath().endsWith(".apk");
					}
					conn.disconnect();
				} catch (IOException e) {
					Logger.e(TAG, "follow " + target + " fail! " + e);
				}
				final String url = target;
				final boolean download = isApk;
				// Returns to the main thread, where the spinner is hidden and the activity or
				// download is started.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						closeLoadingView();
						if (download) {
							// Keyed by the original click URL, so progress reaches the widgets
							// registered for that campaign, while url is the address actually
							// fetched.
							SDKControl.getInstance().getDownloadManager().download(campaign.getClickUrl(), url,
									campaign.getPackageName());
						} else {
							getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				});
			}
		});
	}

	public void track(String scenario, CampaignEntity campaign) {
		// Passes null as the last argument, as BaseController.onAdShown does.
		SDKControl.getInstance().sendCampaignImpression(scenario, campaign, null);
	}

	public void closeCurrentActivity() {
		// Nothing happens when SDKControl reports no activity.
		Activity activity = SDKControl.getInstance().getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	public void openDownloadListener(String url) {
		SDKControl.getInstance().getDownloadManager().addListener(url, mDownloadListener);
	}

	public void closeDownloadListener(String url) {
		SDKControl.getInstance().getDownloadManager().removeListener(url, mDownloadListener);
	}

	/**
	 * Shows mProgressBar at the download's percent; it closes once the download has ended.
	 */
	protected void updateDownloadingProgress(String packageName, String fileName, int totalProgress) {
		mProgressBar.setProgress(totalProgress);
		// For example, 40 shows the bar at 40 percent; 100 hides it.
		mProgressBar.setVisibility(totalProgress < 100 ? View.VISIBLE : View.GONE);
	}

	public void closeLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	public void closeDownloadingProgress() {
		mProgressBar.setVisibility(View.GONE);
	}
}
