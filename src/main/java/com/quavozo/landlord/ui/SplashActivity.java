/*
 * Splash screen that may show a guide fragment, makes sure a city is selected, then loads a
 * loading-screen ad and shows it for about three seconds before telling the base class the ad
 * stage is done. onShowAds records the start time. With no stored city, LocationData reports back
 * through onCityCallback, which either saves the city or opens CitySelectorActivity; every route
 * then ends in loadAd. AdCallback forwards the response to onAdCallbackEnd, which either offers a
 * retry dialog on a network error or displays the first ad's picture. AdDisplayer restarts the
 * timer when the bitmap arrives, and redrectAfterIntervalAds posts notifyAdsAlreadyShow after the
 * time that is left. Both callbacks hold the activity only weakly.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavozo.landlord.AppUpgradeReceivedException;
import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.AdApi;
import com.quavozo.landlord.api.impl.entity.Ad;
import com.quavozo.landlord.extdata.LocationData;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportSplashActivity;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.soup.http.image.HttpImageRequestDispatcher;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * @Class描述：闪屏Activity
 */
public class SplashActivity extends SupportSplashActivity implements LocationData.CityCallback
        , SplashNavFragment.OnNavSubmitListener {
    /**
     * 请求码-选择城市
     */
    private static final int REQUEST_CODE_SELECT_CITY = 1;

    /**
     * 为了简单我的数据
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * ad view
     */
    private ImageView mAdView;
    /**
     * Start of the ad display period, read by redrectAfterIntervalAds; AdDisplayer resets it when
     * the picture appears, so the picture itself gets the full interval.
     */
    private Long mTimeStartAdShow;

    @Override
    protected void onShowInitView(Bundle savedInstanceState) {
        setContentView(R.layout.splash_activity);
    }

    @Override
    protected void onShowNav() {
        // The guide fragment is laid over the whole content view; onSubmit removes it again.
        SplashNavFragment navFragment = new SplashNavFragment();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, navFragment).commit();
    }

    @Override
    public void onSubmit(SplashNavFragment navFragment) {
        // 移除引导层
        getSupportFragmentManager().beginTransaction().remove(navFragment).commit();
        notifyNavAlreadyShow();
    }

    @Override
    protected void onShowAds() {
        // 显示广告
        mAdView = findViewByID(R.id.ad);
        // 开始展示广告
        mTimeStartAdShow = System.currentTimeMillis();

        String citySelected = mData.getCitySelected();
        if (EmptyUtil.isEmpty(citySelected)) {
            // 进入到之后再去获取位置
            LocationData locationData = mData.getLocationData();
            // The activity serves as both context and CityCallback, so the result arrives in
            // onCityCallback.
            locationData.loadCurrentCity(this, this);
        } else {
            onCitySelectedSuccess();
        }
    }

    @Override
    public void onCityCallback(String city) {
        if (!EmptyUtil.isEmpty(city)) {
            mData.setCitySelected(city);
            onCitySelectedSuccess();
            return;
        }
        // 弹出城市选择
        Intent intent = new Intent(this, CitySelectorActivity.class);
        // onActivityResult throws unless a city comes back, so the splash cannot continue without
        // one.
        intent.putExtra("must_selected", true);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
    }

    /**
     * 城市选择成功（根据地理位置选择 或手动选择均可）
     */
    private void onCitySelectedSuccess() {
        loadAd();
    }

    /**
     * 获取广告
     */
    private void loadAd() {
        AdApi api = new AdApi(this);
        api.setAdType("AD_LOADING_FD");
        api.execute(new AdCallback(this));
    }

    /**
     * 显示广告
     */
    private void onShowAd(ApiResponse<List<Ad>> response) {
        Ad ad = null;
        if (response != null) {
            ApiResponse.Entity<List<Ad>> entity = response.getEntity();
            if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
                // Only the first ad in the list is used.
                ad = entity.result.get(0);
                // 显示广告
                onShowAd(ad);
                return;
            }
        }
        // A null response or an empty result takes the no-ad path, which only waits out the
        // interval.
        onShowAd((Ad) null);
    }

    /**
     * 显示广告
     */
    private void onShowAd(Ad ad) {
        String adUrl = null;
        if (ad != null) {
            adUrl = ad.picUrl;
        }

        // With no picture URL, it skips image loading and goes straight to the timed redirect.
        if (EmptyUtil.isEmpty(adUrl)) {
            redrectAfterIntervalAds();
            return;
        }

        // 网络获取广告
        ImageLoader.display(adUrl, mAdView, -1, -1, 0, 0, BitmapUtil.ScaleType.CROP, new AdDisplayer(this),
                new HttpImageRequestDispatcher.Builder.RefreshForce());
    }

    /**
     * after interval ads
     */
    private void redrectAfterIntervalAds() {
        // 为了保证播放广告时间
        long interval = System.currentTimeMillis() - mTimeStartAdShow;
        // Remaining part of 3000 ms: started 1200 ms ago gives a delay of 1800. Past 3000 ms the
        // delay is negative and the Handler runs the post at once.
        long delay = 3000 - interval;
        mHandlerUi.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyAdsAlreadyShow();
            }
        }, delay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. A result without RESULT_OK or without a non-empty
        // "city_name" throws IllegalStateException.
        if (requestCode == REQUEST_CODE_SELECT_CITY) {
            String citySelected = data.getStringExtra("city_name");
            if (resultCode == RESULT_OK && !EmptyUtil.isEmpty(citySelected)) {
                mData.setCitySelected(citySelected);
                onCitySelectedSuccess();
                return;
            }
            throw new IllegalStateException("没有得到城市选择的结果 resultCode:" + resultCode + ", citySelected:" + citySelected);
        }
    }

    /**
     * callback AdApi
     */
    private static class AdCallback extends ApiRequestSocketUiCallback.UiCallback<List<Ad>> {

        private WeakReference<SplashActivity> mActivityRef;

        public AdCallback(SplashActivity activity) {
            mActivityRef = new WeakReference<SplashActivity>(activity);
            setFlagShow(4);
        }

        private SplashActivity getSplashActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Ad>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // Loading and progress stages throw here, so this callback is meant to receive only
            // the end stage.
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Ad>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Ad>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // An upgrade exception stops everything here: no ad and no redirect are scheduled.
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }

            SplashActivity activity = getSplashActivity();
            if (activity != null) {
                activity.onAdCallbackEnd(response, exception, from);
            }
        }
    }

    private void onAdCallbackEnd(ApiResponse<List<Ad>> response, Exception exception, SocketApiResponse.SARespFrom from) {
        // A network error shows the retry dialog only when the activity is not restoring; all
        // other cases go to onShowAd, which treats missing data as no ad.
        if (!isRestore() && ExceptionUtil.isNetworkException(exception)) {
            // 网络异常
            showNetworkException(exception);
        } else {
            // 显示广告
            onShowAd(response);
        }
    }

    private void showNetworkException(Exception exception) {
        // The dialog cannot be cancelled or dismissed by touching outside, so the user must choose
        // exit or retry, and retry runs loadAd again.
        FreeDialog dialog = new FreeDialog(this, R.layout.splash_activity_retry_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        exitActivity();
                    }
                });

                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        startRetry();
                    }
                });
            }
        };
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 退出应用
     */
    private void exitActivity() {
        finish(true);
    }

    /**
     * 重试
     */
    private void startRetry() {
        loadAd();
    }

    /**
     * 加载广告
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<SplashActivity> mActivityRef;

        public AdDisplayer(SplashActivity activity) {
            mActivityRef = new WeakReference<SplashActivity>(activity);
            setFlagShow(4);
        }

        private SplashActivity getSplashActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView imageView, Bitmap bitmap, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView imageView, ProgressInfo progressInfo, Bitmap bitmap, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView imageView, Bitmap bitmap, Exception exception, From from) {
            SplashActivity activity = getSplashActivity();
            if (activity != null) {
                if (bitmap != null) {
                    // A loaded bitmap is shown and restarts the timer; if loading fails, the
                    // redirect is still scheduled with whatever time remains.
                    imageView.setImageBitmap(bitmap);
                    activity.mTimeStartAdShow = System.currentTimeMillis();
                }

                activity.redrectAfterIntervalAds();
            }
        }
    }
}
