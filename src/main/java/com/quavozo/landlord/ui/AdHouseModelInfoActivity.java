/*
 * Shows the details of one house model and lets the user submit an ad-exchange application with
 * it. On creation the activity reads the apply dates from shared temporary memory data, and the
 * house id and model id from the launching intent. It then runs HouseModelInfoLoader, which shows
 * a blocking dialog, calls HouseModelInfoApi and passes the result to HouseModelInfoView, which
 * fills in the text and builds a thumbnail pager whose chosen picture is also shown large. The
 * confirm button starts HouseModelServiceLoader, which posts ApplyRecommendApi and finishes the
 * activity with RESULT_OK when the response carries an entity. Both loaders hold the activity
 * through a weak reference and follow the same order: execute, dialog onCreate, API call,
 * onShowEnd, notifyLoadEnd.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ApplyRecommendApi;
import com.quavozo.landlord.api.impl.HouseModelInfoApi;
import com.quavozo.landlord.api.impl.entity.HouseModel;
import com.quavozo.landlord.api.impl.entity.Picture;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.DimenUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class AdHouseModelInfoActivity extends SupportActivity {

	/**
	 * Shared singleton; it supplies the temporary intent objects and the logged-in user used here
	 * and by HouseModelServiceLoader.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	private HouseModelInfoView mHouseModelInfoView;
	/**
	 * Set only by HouseModelInfoView.showValues; while it is null the confirm button refuses to
	 * start the application.
	 */
	private HouseModel mHouseModel;
	/**
	 * Taken from temporary memory data under the key "date"; a null value is caught by the confirm
	 * button's checks.
	 */
	private String[] mApplyDate;
	private String mHouseId;
	private String mUserId;
	/**
	 * Read from the "house_model_id" extra; without it no model details are requested.
	 */
	private String mModelId;

	private SupportBar mSupportBar;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_house_model_info);


		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("房模");

		mApplyDate = (String[]) mData.getTmpMemoryData().removeIntentObject(getIntent(), "date");
		mHouseId = getIntent().getStringExtra("house_id");
		// Must come after setContentView, because the view's constructor looks up its widgets in
		// the inflated layout.
		mHouseModelInfoView = new HouseModelInfoView();
		// Read once here; HouseModelInfoLoader later reads it through activity.mUserId.
		mUserId = mData.getUserData().getLoginUser(false).userId;
		mModelId = getIntent().getStringExtra("house_model_id");

		// Without a model id nothing is loaded, so mHouseModel stays null and the confirm button
		// only shows its error toast.
		if (mModelId != null) {
			new HouseModelInfoLoader(this, mModelId).execute();
		} else {
			Toast.makeText(getContext(),"房模id获取失败",Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Any child activity that returns RESULT_OK closes this screen with RESULT_OK as well,
	 * whatever the request code; the child's data is not passed on, only an empty Intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Single-use loader for the model details; it owns the progress dialog and receives the API
	 * callbacks.
	 */
	private static class HouseModelInfoLoader extends ApiRequestSocketUiCallback.UiCallback<HouseModel>
			implements Available{
		private WeakReference<AdHouseModelInfoActivity> mActivityRef;
		/**
		 * Both flags are read and written only under synchronized(this), in execute and
		 * notifyLoadEnd.
		 */
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private String mModelId;
		/**
		 * Non-null only between load() and notifyLoadEnd; isAvailable depends on this.
		 */
		private FreeDialog mDialog;
		/**
		 * Weak references to the dialog's widgets, set in the dialog's onCreate and cleared by
		 * notifyLoadEnd.
		 */
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		public HouseModelInfoLoader(AdHouseModelInfoActivity supportActivity,
									String model_id) {
			setFlagShow(7);
			mActivityRef = new WeakReference<AdHouseModelInfoActivity>(supportActivity);
			mModelId = model_id;
		}

		private AdHouseModelInfoActivity getHouseModelInfoActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * Calling this while a load is running throws; after a successful load it returns without
		 * doing anything; after a failed or cancelled load it starts a new one.
		 */
		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Must be called only while a load is running, otherwise it throws. It records the
		 * outcome, clears every dialog reference so isAvailable turns false, and dismisses the
		 * captured dialog outside the lock.
		 */
		private void notifyLoadEnd(boolean isSuccess) {
			Dialog dialog;
			synchronized (this) {
				if (mIsLoading) {
					mIsLoadSuccess = isSuccess;
					mIsLoading = false;
					dialog = mDialog;
					mDialog = null;
					mDialogText = null;
					mDialogBtnRetry = null;
				} else {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}


		/**
		 * The request is not sent here but from the dialog's onCreate, so mDialogText and
		 * mDialogBtnRetry are already set before startAssestApi dereferences them.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView textView = (TextView) findViewByID(R.id.text);
					textView.setText("提示");
					View btnCancel = findViewByID(R.id.btnCancel);
					View btnOk = findViewByID(R.id.btnOk);
					HouseModelInfoLoader.this.mDialogText = new WeakReference<TextView>(textView);
					HouseModelInfoLoader.this.mDialogBtnRetry = new WeakReference<View>(btnOk);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// cancel() fires the OnCancelListener below, which ends the load as a
							// failure.
							cancel();
						}
					});
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The retry button sends the same request again with the same model
							// id.
							HouseModelInfoLoader.this.startAssestApi();
						}
					});
					HouseModelInfoLoader.this.startAssestApi();
				}
			};
			// Back presses and outside touches are disabled, so the cancel button is the only way
			// to close the dialog early.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					HouseModelInfoLoader.this.notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startAssestApi() {
			// Retry stays hidden while a request is in flight; onShowEnd shows it again after a
			// network error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			AdHouseModelInfoActivity activity = getHouseModelInfoActivity();
			// If the activity has already been collected, no request is sent.
			if (activity != null) {
				HouseModelInfoApi houseModelInfoApi = new HouseModelInfoApi(this);
				houseModelInfoApi.setModelId(mModelId);
				houseModelInfoApi.setUserId(activity.mUserId);
				houseModelInfoApi.execute(this);
			}
		}


		@Override
		public boolean isAvailable() {
			AdHouseModelInfoActivity activity = mActivityRef.get();
			return !(activity == null || !activity.isAvailable()) && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<HouseModel> apiResponse,
								 Exception e, SocketApiResponse.SARespFrom saRespFrom) {
			// A network error leaves the dialog open with the retry button visible and does not
			// call notifyLoadEnd, so the load counts as still running.
			boolean flag = ExceptionUtil.isNetworkException(e);
			if(flag) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
				return;
			}
			AdHouseModelInfoActivity activity = getHouseModelInfoActivity();

			if (activity != null) {

				// The toast depends on whether an entity arrived, but the success flag passed to
				// notifyLoadEnd is just e == null.
				if (apiResponse != null) {
					ApiResponse.Entity<HouseModel> entity = apiResponse.getEntity();
					if (entity != null) {
						// showValues ignores a null result, so the model stays unset in that case.
						activity.mHouseModelInfoView.showValues(entity.result);
						Toast.makeText(activity, "获取成功！", Toast.LENGTH_SHORT).show();
					}  else {
						Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
				}

				notifyLoadEnd(e == null);
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<HouseModel> apiResponse,
									 Exception e, SocketApiResponse.SARespFrom saRespFrom) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在获取房模详情...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<HouseModel> apiResponse,
									  ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				float percent = progressInfo.getProgressPercent();
				// Only percentages above zero are shown, for example "...42.5%"; a value of 0
				// leaves the plain loading text in place.
				if (percent > 0) {
					textView.setText("正在获取房模详情..." + percent + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}


	}

	/**
	 * Inner (non-static) class, so it reads and writes the activity's fields and calls its view
	 * lookups directly.
	 */
	private class HouseModelInfoView {

		private TextView mModelName;
		private TextView mModelHeight;
		private View mOkBtn;

		private ImageView mBigImageView;
		private ViewPager mViewPager;
		private ImageView[] mImageViews;
		private Button mUpBtn;
		private Button mNextBtn;
		private List<Picture> mUrlsList;
		/**
		 * Index of the selected thumbnail, shared by the up/next buttons and the page-change
		 * listener.
		 */
		private int mCurrentItem = 0;

		public HouseModelInfoView() {
			mModelName = (TextView) findViewByID(R.id.modelName);
			mModelHeight = (TextView) findViewByID(R.id.modelHeight);
			mOkBtn = findViewById(R.id.okBtn);
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checks run in order and only the first missing value is reported; the
					// loader is created only when all three are present.
					if (mHouseId == null) {
						Toast.makeText(getContext(),"房源ID获取失败~", Toast.LENGTH_SHORT).show();
					} else if(mApplyDate == null) {
						Toast.makeText(getContext(),"房屋日期获取失败，请重试", Toast.LENGTH_SHORT).show();
					} else if (mHouseModel == null) {
						Toast.makeText(getContext(),"房模信息获取失败，请重试", Toast.LENGTH_SHORT).show();
					}else {
						HouseModelServiceLoader houseModelServiceLoader = new HouseModelServiceLoader(
								AdHouseModelInfoActivity.this, mHouseId);
						houseModelServiceLoader.execute();
					}
				}
			});
		}

		/**
		 * Storing the model in the activity enables the confirm button and supplies the model id
		 * that HouseModelServiceLoader sends.
		 */
		public void showValues(HouseModel model) {
			if (model != null) {
				mHouseModel = model;
				mModelName.setText(Html.fromHtml("<font color='#999999'>" + "姓名：" + "</font>" + "<font color='#666666'>" +
						model.modelName + "</font>"));
				mModelHeight.setText(Html.fromHtml("<font color='#999999'>" + "身高：" + "</font>" + "<font color='#666666'>" +
						model.modelHeight + "</font>" + "<font color='#999999'>" + "\u3000\u3000\u3000三围：" + "</font>" + "<font color='#666666'>" +
						model.bwh + "</font>"));
				// The pager is built only when a picture list is present.
				mUrlsList = model.pictureList;
				if (mUrlsList != null) {
					initViewPager();
				}
			}
		}

		private void initViewPager() {
			mBigImageView = (ImageView) findViewByID(R.id.bigImage);
			mViewPager = (ViewPager) findViewById(R.id.viewPager);

			// One ImageView per picture is built up front; the adapter hands out these same
			// instances instead of creating views on demand.
			mImageViews = new ImageView[mUrlsList.size()];

			for (int i = 0; i < mImageViews.length; i++) {
				ImageView imageView = new ImageView(AdHouseModelInfoActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.default_loading);
				ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
				// Each thumbnail is 100dp wide and as tall as the pager, and shows the
				// default_loading drawable until ImageLoader replaces it.
				layoutParams.width = DimenUtil.dp2px(100);
				layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
				imageView.setLayoutParams(layoutParams);

				mImageViews[i] = imageView;

				ImageLoader.display(mUrlsList.get(i).url, imageView);
			}

			mUpBtn = (Button) findViewByID(R.id.upImage);
			mNextBtn = (Button) findViewByID(R.id.nextImage);

			mViewPager.setAdapter(new HouseModelInfoPagerAdapter());
			mViewPager.setPageMargin(DimenUtil.dp2px(10));
			// Keeps up to three pages on each side of the current page attached to the pager.
			mViewPager.setOffscreenPageLimit(3);
			mViewPager.setOnPageChangeListener(mPageChangeListener);
			mViewPager.setCurrentItem(mCurrentItem);
			// Shows the first picture large straight away instead of waiting for a page change.
			if (!mUrlsList.isEmpty()) {
				ImageLoader.display(mUrlsList.get(0).url, mBigImageView);
			}

			mUpBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clamped at the first item: from index 0, a press gives -1, which is reset to
					// 0.
					if (--mCurrentItem < 0) {
						mCurrentItem = 0;
					}
					mViewPager.setCurrentItem(mCurrentItem);
				}
			});

			mNextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clamped at the last item: with 4 pictures, a press at index 3 gives 4, which
					// is reset to 3.
					if (++mCurrentItem >= mUrlsList.size()) {
						mCurrentItem = mUrlsList.size() - 1;
					}
					mViewPager.setCurrentItem(mCurrentItem);
				}
			});

		}

		/**
		 * Keeps mCurrentItem in step with swipes, so the up/next buttons move from the page the
		 * user actually sees, and refreshes the large image.
		 */
		ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentItem = position;
				ImageLoader.display(mUrlsList.get(position).url, mBigImageView);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};

		public class HouseModelInfoPagerAdapter extends PagerAdapter {
			@Override
			public int getCount() {
				return mUrlsList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				// The key object returned by instantiateItem is the view itself.
				return view == o;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
			}

			@Override
			public float getPageWidth(int position) {
				// Each page takes 32% of the pager's width, so about three thumbnails fit side by
				// side (3 × 0.32 = 0.96, plus margins).
				return .32f;
			}

			/**
			 * Adds the prebuilt view at index 0 of the container; tapping a thumbnail shows it
			 * large but does not change mCurrentItem. Any exception is swallowed and the same view
			 * is still returned.
			 */
			@Override
			public Object instantiateItem(View container, final int position) {
				try {
					View view = mImageViews[position];
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageLoader.display(mUrlsList.get(position).url, mBigImageView);
						}
					});
					ViewPager viewPager = (ViewPager) container;
					viewPager.addView(mImageViews[position], 0);
				} catch (Exception e) {

				}
				return mImageViews[position];
			}
		}

	}

	/**
	 * Loader for the ad-exchange application; its lock, flags and dialog lifecycle match
	 * HouseModelInfoLoader.
	 */
	private static class HouseModelServiceLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
			implements Available{
		private WeakReference<AdHouseModelInfoActivity> mActivityRef;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private String mHouseId;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		public HouseModelServiceLoader(AdHouseModelInfoActivity supportActivity,
									   String house_id) {
			setFlagShow(7);
			mActivityRef = new WeakReference<AdHouseModelInfoActivity>(supportActivity);
			mHouseId = house_id;
		}

		private AdHouseModelInfoActivity getHouseModelInfoActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * Same rules as HouseModelInfoLoader.execute: it throws while a load is running and does
		 * nothing after a success.
		 */
		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Ends the application attempt; it throws unless a load is running and dismisses the
		 * dialog outside the lock.
		 */
		private void notifyLoadEnd(boolean isSuccess) {
			Dialog dialog;
			synchronized (this) {
				if (mIsLoading) {
					mIsLoadSuccess = isSuccess;
					mIsLoading = false;
					dialog = mDialog;
					mDialog = null;
					mDialogText = null;
					mDialogBtnRetry = null;
				} else {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}


		/**
		 * As in HouseModelInfoLoader, the request is sent from the dialog's onCreate, after the
		 * widget references have been stored.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) findViewByID(R.id.title)).setText("申请广告置换");
					TextView textView = (TextView) findViewByID(R.id.text);
					textView.setText("正在申请...");
					View btnCancel = findViewByID(R.id.btnCancel);
					View btnOk = findViewByID(R.id.btnOk);
					HouseModelServiceLoader.this.mDialogText = new WeakReference<TextView>(textView);
					HouseModelServiceLoader.this.mDialogBtnRetry = new WeakReference<View>(btnOk);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancel();
						}
					});
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HouseModelServiceLoader.this.startAssestApi();
						}
					});
					HouseModelServiceLoader.this.startAssestApi();
				}
			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					HouseModelServiceLoader.this.notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		/**
		 * Sends the application using the house id given at construction together with the
		 * activity's current model and dates.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			AdHouseModelInfoActivity activity = getHouseModelInfoActivity();
			if (activity != null) {
				ApplyRecommendApi applyRecommendApi = new ApplyRecommendApi(this);
				applyRecommendApi.setHouseId(mHouseId);
				// This user id is fetched again here, with getLoginUser(true), instead of reusing
				// mUserId.
				applyRecommendApi.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
				applyRecommendApi.setImgId(null);
				// mHouseModel is not null here, because the confirm button creates this loader
				// only after a model has been loaded.
				applyRecommendApi.setModelId(activity.mHouseModel.modelId);
				applyRecommendApi.setApplyDates(activity.mApplyDate);
				applyRecommendApi.execute(this);
			}
		}


		@Override
		public boolean isAvailable() {
			AdHouseModelInfoActivity activity = mActivityRef.get();
			// True only while the activity exists, reports itself available, and this loader still
			// holds its dialog.
			return !(activity == null || !activity.isAvailable()) && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> apiResponse,
								 Exception e, SocketApiResponse.SARespFrom saRespFrom) {
			// After a network error the dialog stays open for a retry and notifyLoadEnd is not
			// called.
			boolean flag = ExceptionUtil.isNetworkException(e);
			if(flag) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
				return;
			}
			AdHouseModelInfoActivity activity = getHouseModelInfoActivity();

			if (activity != null ) {

				if (apiResponse != null) {
					ApiResponse.Entity<SimpleResult> entity = apiResponse.getEntity();
					// An entity in the response counts as a successful application: the caller
					// receives RESULT_OK and this screen finishes.
					if (entity != null) {

						Intent intent = new Intent();
						activity.setResult(RESULT_OK, intent);
						activity.finish();
						Toast.makeText(activity, "申请成功！", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(activity, "申请失败！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "申请失败！", Toast.LENGTH_SHORT).show();
				}

				// notifyLoadEnd still runs after finish() and dismisses the dialog if it is still
				// showing.
				notifyLoadEnd(e == null);
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> apiResponse,
									 Exception e, SocketApiResponse.SARespFrom saRespFrom) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在申请...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> apiResponse,
									  ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// Only percentages above zero replace the plain "applying" text.
				float percent = progressInfo.getProgressPercent();
				if (percent > 0) {
					textView.setText("正在申请..." + percent + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}


	}


}
