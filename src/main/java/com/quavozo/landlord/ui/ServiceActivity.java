/*
 * Lists the services the logged-in user has opened, loaded once per activity through
 * ServiceCountApi. A loading cover shows first; when the response arrives, the screen shows either
 * a no-service panel linking to UserOpenServiceActivity or a list with one row per service type
 * whose count is above zero, each row opening its own detail activity. LoadCallbackImpl receives
 * the request's loading, progress and end events through a weak reference and passes them to the
 * inner LoadingView. LoadingView slides a tip in the support bar in and out, shows a combined
 * percentage, and at the end hands the parsed ServiceCount to showPanel.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ServiceCountApi;
import com.quavozo.landlord.api.impl.entity.ServiceCount;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.ServiceViewUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;

/**
 * 我开通的服务
 */
public class ServiceActivity extends SupportActivity {
    /**
     * Shared singleton, used here only to read the logged-in user's id for the request.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private View mNoServicePanel;
    private View mServicePanel;
    private View mLoadingCovering;
    /**
     * Constructed after setContentView because its constructor looks up the refresh tip view in
     * this layout.
     */
    private LoadingView mLoadingView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.service_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我开通的服务");

        mNoServicePanel = findViewByID(R.id.noServicePanel);
        mServicePanel = findViewByID(R.id.servicePanel);
        mLoadingCovering = findViewByID(R.id.loadingCovering);
        mLoadingView = new LoadingView();

        // noServicePanel
        findViewByID(mNoServicePanel, R.id.openService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directToOpenService();
            }
        });

        // The cover is made visible before the request starts, so it is already showing when the
        // first callback arrives.
        showLoading();
        loadData();
    }

    private void directToOpenService() {
        Intent intent = new Intent(this, UserOpenServiceActivity.class);
        startActivity(intent);
    }

    /**
     * Each of these three show methods makes exactly one of the cover, the no-service panel and
     * the service panel visible and hides the other two.
     */
    private void showLoading() {
        mLoadingCovering.setVisibility(View.VISIBLE);
        mNoServicePanel.setVisibility(View.GONE);
        mServicePanel.setVisibility(View.GONE);
    }

    private void showNoServicePanel() {
        mLoadingCovering.setVisibility(View.GONE);
        mNoServicePanel.setVisibility(View.VISIBLE);
        mServicePanel.setVisibility(View.GONE);
    }

    private void showServicePanel() {
        mLoadingCovering.setVisibility(View.GONE);
        mNoServicePanel.setVisibility(View.GONE);
        mServicePanel.setVisibility(View.VISIBLE);
    }

    /**
     * A null service means the request gave no usable entity. Only a toast is shown and no panel
     * is switched, so the loading cover set by showLoading stays visible.
     */
    private void showPanel(ServiceCount service) {
        if (service == null) {
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!service.hasService()) {
            showNoServicePanel();
        } else {
            showServicePanel();
            fillServicePenel(service);
        }
    }

    /**
     * Appends rows to servicePanelLayout without removing existing children. In this class it is
     * reached only from showPanel after the single load.
     */
    private void fillServicePenel(ServiceCount service) {
        LinearLayout servicePanelLayout = findViewByID(mServicePanel, R.id.servicePanelLayout);
        LayoutInflater inflater = getLayoutInflater();

        // 最上面的横线
        ServiceViewUtil.addHorizontalDivider(servicePanelLayout);
        // The list opens with a divider and a line, and every row added below is followed by its
        // own line, so the list is closed at the bottom whichever rows appear.
        ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);

        // 房源银行
        if (service.houseBankService > 0) {
            // Row appears only for a positive count; the subtitle is the count plus a suffix, e.g.
            // 3 gives "3套房源开通".
            ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.service_rent_bank, "租房银行", service.houseBankService + "套房源开通").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToHouseBankService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }

        // 广告位
        if (service.adsService > 0) {
            // Same pattern as above for the ads service count.
            ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.service_ads, "广告位购买", service.adsService + "套房源开通").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToAdsService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }

        // 房模代言
        if (service.houseModelService > 0) {
            // Same pattern for the house model service count.
            ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.service_house_model, "房模代言", service.houseModelService + "套房源开通").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToHouseModelService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }

        // 房东小帮手
        if (service.assistantService > 0) {
            // Same pattern for the assistant service; its row opens ServiceForSecretaryActivity.
            ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.house_service_secretary, "房东小帮手", service.assistantService + "套房源开通").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToAssistantService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }

        // 独家委托
        if (service.entrustService > 0) {
            // Same pattern for the entrust service count.
            ServiceViewUtil.addServiceItem(inflater, servicePanelLayout, R.drawable.service_house_exclusive, "独家委托", service.entrustService + "套房源开通").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToEntrustService();
                }
            });
            ServiceViewUtil.addHorizontalDividerLine(servicePanelLayout);
        }
    }

    /**
     * These five navigation helpers each start one detail activity and leave this list activity on
     * the back stack.
     */
    private void directToHouseBankService() {
        Intent intent = new Intent(this, ServiceForRentBankActivity.class);
        startActivity(intent);
    }

    private void directToAdsService() {
        Intent intent = new Intent(this, ServiceForAdsActivity.class);
        startActivity(intent);
    }

    private void directToHouseModelService() {
        Intent intent = new Intent(this, ServiceForHouseModelActivity.class);
        startActivity(intent);
    }

    private void directToAssistantService() {
        Intent intent = new Intent(this, ServiceForSecretaryActivity.class);
        startActivity(intent);
    }

    private void directToEntrustService() {
        Intent intent = new Intent(this, ServiceForEntrustActivity.class);
        startActivity(intent);
    }

    /**
     * Issues the single count request for the logged-in user; the callback holds the activity only
     * weakly.
     */
    private void loadData() {
        ServiceCountApi api = new ServiceCountApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new LoadCallbackImpl(this));
    }

    /**
     * Static and holding a WeakReference, so a pending request does not keep a finished activity
     * alive; once the activity is collected, every callback does nothing.
     */
    private static class LoadCallbackImpl extends ApiRequestSocketUiCallback.UiCallback<ServiceCount> {
        private WeakReference<ServiceActivity> mActivity;

        public LoadCallbackImpl(ServiceActivity activity) {
            mActivity = new WeakReference<ServiceActivity>(activity);
            setFlagShow(7);
        }

        private ServiceActivity getActivity() {
            return mActivity.get();
        }

        /**
         * The three callbacks below differ only in which LoadingView method they forward to.
         */
        @Override
        protected void onShowLoading(ApiResponse<ServiceCount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            ServiceActivity activity = getActivity();
            if (activity != null) {
                activity.mLoadingView.onApiLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<ServiceCount> result, ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from) {
            ServiceActivity activity = getActivity();
            if (activity != null) {
                activity.mLoadingView.onApiProgress(result, progress, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<ServiceCount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            ServiceActivity activity = getActivity();
            if (activity != null) {
                activity.mLoadingView.onApiEnd(result, exception, from);
            }
        }
    }


    /**
     * Non-static inner class, so it can use the activity's findViewByID, getContext and showPanel
     * directly.
     */
    private class LoadingView {
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public LoadingView() {
            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
            // The tip starts hidden, so the first ensureRefreshTipShowing passes its visibility
            // check and plays the slide-in animation.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            // The view stays VISIBLE while it slides out, so the hide listener sets GONE only when
            // the animation ends.
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

        }

        public void onApiLoading(ApiResponse<ServiceCount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载我开通的服务...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<ServiceCount> result, ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progress;
            // Request and response each report 0–100, mapped onto halves of one bar with integer
            // division; e.g. request 45% gives 22, response 40% gives 40/2+50 = 70.
            int p = (int) pi.getProgressPercent();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                p = p / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                p = p / 2 + 50;
            } else {
                // Any progress source other than REQUEST or RESPONSE throws here instead of
                // showing a percentage.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + p + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Hides the tip whatever the outcome. It takes the ServiceCount from
         * result.getEntity().result, or uses null when the response or its entity is missing, and
         * lets showPanel handle either case.
         */
        public void onApiEnd(ApiResponse<ServiceCount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            ensureRefreshTipHiding();
            ServiceCount service = null;
            if (result != null && result.getEntity() != null) {
                service = result.getEntity().result;
            }
            showPanel(service);
        }

        /**
         * No-op when the tip is already visible. While the hide animation is still running, the
         * view counts as VISIBLE, so this returns early and the tip still ends up GONE.
         */
        private void ensureRefreshTipShowing() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                return;
            }

            if (mSupportBarRefreshTip.getAnimation() == mAnimRefreshShow) {
                return;
            }
            mSupportBarRefreshTip.setVisibility(View.VISIBLE);
            mSupportBarRefreshTip.clearAnimation();
            mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
        }

        /**
         * No-op when the tip is not visible or the hide animation is already attached. Otherwise
         * it replaces any running animation with the slide-out, and the hide listener sets GONE at
         * its end.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                return;
            }

            if (mSupportBarRefreshTip.getAnimation() == mAnimRefreshHide) {
                return;
            }
            mSupportBarRefreshTip.clearAnimation();
            mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
        }
    }
}
