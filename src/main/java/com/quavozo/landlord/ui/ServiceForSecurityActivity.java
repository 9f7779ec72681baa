/*
 * Shows the logged-in user's list of opened deposit-guarantee services and lets them act on each
 * entry. The list is fetched through SearchOptions, which builds a fresh DataLoader for every
 * request. The loader relays loading, progress and end events back to SearchOptions, which passes
 * them to ListContent to update a sliding status tip and the adapter. Each row's buttons are
 * chosen from its numeric state and open confirmation dialogs for ending the rental, paying rent,
 * confirming the returned deposit, or dialing support. The request callbacks hold the activity and
 * dialog weakly, dismiss the dialog when done and reload the list; paying rent also opens
 * PaymentActivity, and the list reloads again when that returns RESULT_OK.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.FinishRentHouseApi;
import com.quavozo.landlord.api.impl.PayRentPriceApi;
import com.quavozo.landlord.api.impl.RoomerConfirmSecurityApi;
import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.ServiceDetailApi.ServiceDetailSecurity;
import com.quavozo.landlord.api.impl.entity.Order;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.landlord.util.ServiceSecurityUtil;
import com.quavozo.landlord.util.SimpleDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForSecurityActivity extends SupportActivity {

    /**
     * Links the PaymentActivity result back to onActivityResult; PayRentPriceCallback starts
     * payment with this code, so both places must use the same constant.
     */
    private static final int REQUEST_CODE_PAY_RENT_PRICE = 1;

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * Logged-in user whose userId is sent with every action request; read once in onCreateSupport.
     */
    private User mUser;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // ListContent looks up views in this layout, so the layout must be set before ListContent
        // is constructed.
        setContentView(R.layout.service_for_security_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的押金保障服务");

        // Created before SearchOptions and before the first loadData, because load events are
        // routed straight into mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        // Cached here so the dialog handlers can send mUser.userId without looking up the user
        // again.
        mUser = mData.getUserData().getLoginUser(false);
        // First fetch of the list; later fetches come from pull-to-refresh, the action callbacks
        // and a successful payment result.
        mSearchOptions.loadData();
    }

    /**
     * 支付租金
     */
    private void payRentPrice(final ServiceDetailSecurity item){
        // Confirm/cancel dialog; on confirm it stays open as a progress display while
        // PayRentPriceApi runs, and the callback dismisses it when the result arrives.
        final SimpleDialog dialog = new SimpleDialog(getContext()){
            @Override
            protected void onCreate() {
                title.setText("交租金");
                content.setText("确认交租金？");
                btnCancelText.setText("不交租金");
                btnOkText.setText("交租金");
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // Captured because inside the click listener 'this' is the listener, and the
                // callback needs a reference to this dialog.
                final SimpleDialog owner = this;
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding OK stops a second submission of the same request while the first
                        // one is still pending.
                        btnOk.setVisibility(View.GONE);
                        content.setText("正在请求租金订单信息");
                        // The callback is passed to both the API constructor and execute(); it
                        // gets the activity, the row and the dialog so the result can close the
                        // dialog and open payment for that row.
                        PayRentPriceCallback callback = new PayRentPriceCallback(ServiceForSecurityActivity.this, item, owner);
                        PayRentPriceApi api = new PayRentPriceApi(callback);
                        api.setUserId(mUser.userId);
                        api.setDemandId(item.demandId);
                        api.execute(callback);
                    }
                });
            }
        };
        // Touching outside dismisses the dialog; the callback's isAvailable then returns false
        // because the dialog is no longer showing.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed payment (RESULT_OK for REQUEST_CODE_PAY_RENT_PRICE) triggers this
        // reload; other results leave the list as the callback's own reload left it.
        if(requestCode == REQUEST_CODE_PAY_RENT_PRICE){
            if(resultCode == RESULT_OK) {
                mSearchOptions.loadData();
            }
        }
    }

    /**
     * 租房结束
     */
    private void finishRentHouse(final ServiceDetailSecurity item){
        // Same confirm-then-progress pattern as payRentPrice, but sends FinishRentHouseApi for the
        // row's demandId; the result only shows a toast and reloads the list.
        final SimpleDialog dialog = new SimpleDialog(getContext()){
            @Override
            protected void onCreate() {
                title.setText("租房结束");
                content.setText("确认结束租房？");
                btnCancelText.setText("继续租房");
                btnOkText.setText("结束租房");
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                final SimpleDialog owner = this;
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hidden for the same reason as in payRentPrice: one request per dialog.
                        btnOk.setVisibility(View.GONE);
                        content.setText("正在请求数据");
                        FinishRentHouseCallback callback = new FinishRentHouseCallback(ServiceForSecurityActivity.this, item, owner);
                        FinishRentHouseApi api = new FinishRentHouseApi(callback);
                        api.setUserId(mUser.userId);
                        api.setDemandId(item.demandId);
                        api.execute(callback);
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 拨打电话
     */
    private void callConfirmSecurityProblem(final ServiceDetailSecurity item){
        // Unlike the other dialogs, this one sends no request; OK closes the dialog and hands off
        // to the dialer.
        final SimpleDialog dialog = new SimpleDialog(getContext()){
            @Override
            protected void onCreate() {
                title.setText("联系客服");
                content.setText("拨打安居宝客服电话\n400-000-0000");
                btnCancelText.setText("取消");
                btnOkText.setText("拨打");
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:4000000000");
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 房客确认拿到押金
     */
    private void roomerConfirmSecurity(final ServiceDetailSecurity item){
        // Offered for rows whose state is 5 to 7; confirming sends RoomerConfirmSecurityApi, and
        // the result shows a toast and reloads the list.
        final SimpleDialog dialog = new SimpleDialog(getContext()){
            @Override
            protected void onCreate() {
                title.setText("押金确认");
                content.setText("确认已收到租房押金");
                btnCancelText.setText("未收到押金");
                btnOkText.setText("已收到押金");
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                final SimpleDialog owner = this;
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hidden so the request cannot be sent twice from the same dialog.
                        btnOk.setVisibility(View.GONE);
                        content.setText("正在请求数据");
                        RoomerConfirmSecurityCallback callback = new RoomerConfirmSecurityCallback(ServiceForSecurityActivity.this, item, owner);
                        RoomerConfirmSecurityApi api = new RoomerConfirmSecurityApi(callback);
                        api.setUserId(mUser.userId);
                        api.setDemandId(item.demandId);
                        api.execute(callback);
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 房客确认拿到押金回调
     */
    private static class RoomerConfirmSecurityCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available{

        /**
         * Weak references let the activity and dialog be garbage-collected if the screen closes
         * while the request is pending; every handler checks get() for null before using them.
         */
        private final WeakReference<ServiceForSecurityActivity> mActivityRef;
        private final ServiceDetailSecurity mItem;
        private final WeakReference<SimpleDialog> mDialogRef;

        public RoomerConfirmSecurityCallback(ServiceForSecurityActivity activity, ServiceDetailSecurity item, SimpleDialog dialog) {
            mActivityRef = new WeakReference<ServiceForSecurityActivity>(activity);
            mItem = item;
            mDialogRef = new WeakReference<SimpleDialog>(dialog);
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Swaps the dialog text for the loading message; does nothing if the dialog has
            // already been collected.
            SimpleDialog dialog = mDialogRef.get();
            if(dialog != null){
                dialog.content.setText("正在请求数据...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Nothing is shown if the activity or the dialog is gone; otherwise the dialog closes
            // first and the outcome is reported after that.
            ServiceForSecurityActivity activity = mActivityRef.get();
            if(activity != null){
                SimpleDialog dialog = mDialogRef.get();
                if(dialog != null){
                    dialog.dismiss();

                    // Success needs every link to be present: response, entity, result, and
                    // isTrue(). A missing piece, such as a null entity after a failed request,
                    // counts as failure.
                    boolean success = false;
                    if(result != null && result.getEntity() != null){
                        SimpleResult simpleResult = result.getEntity().result;
                        if(simpleResult != null){
                            success = simpleResult.isTrue();
                        }
                    }
                    if(success){
                        Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                    // Reloads whatever the outcome, so each row's state and buttons match what the
                    // server now returns.
                    activity.mSearchOptions.loadData();
                }
            }
        }

        @Override
        public boolean isAvailable() {
            // Returns true only while the activity is available and the same dialog is still
            // showing; dismissing the dialog early, for example by touching outside, makes this
            // false.
            ServiceForSecurityActivity activity = mActivityRef.get();
            if(AvailableUtil.isAvailable(activity)){
                SimpleDialog dialog = mDialogRef.get();
                if(dialog != null){
                    return dialog.isShowing();
                }
            }
            return false;
        }
    }

    /**
     * 租房结束回调
     */
    private static class FinishRentHouseCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available{

        /**
         * Held weakly, as in RoomerConfirmSecurityCallback, so a pending end-rental request does
         * not keep the screen reachable.
         */
        private final WeakReference<ServiceForSecurityActivity> mActivityRef;
        private final ServiceDetailSecurity mItem;
        private final WeakReference<SimpleDialog> mDialogRef;

        public FinishRentHouseCallback(ServiceForSecurityActivity activity, ServiceDetailSecurity item, SimpleDialog dialog) {
            mActivityRef = new WeakReference<ServiceForSecurityActivity>(activity);
            mItem = item;
            mDialogRef = new WeakReference<SimpleDialog>(dialog);
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Updates the progress text in the dialog that started the request, if it still
            // exists.
            SimpleDialog dialog = mDialogRef.get();
            if(dialog != null){
                dialog.content.setText("正在请求数据...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Same outcome handling as the deposit confirmation: dismiss the dialog, show a
            // success or failure toast, then reload.
            ServiceForSecurityActivity activity = mActivityRef.get();
            if(activity != null){
                SimpleDialog dialog = mDialogRef.get();
                if(dialog != null){
                    dialog.dismiss();

                    // Defaults to failure; only a present SimpleResult whose isTrue() returns true
                    // turns it to success.
                    boolean success = false;
                    if(result != null && result.getEntity() != null){
                        SimpleResult simpleResult = result.getEntity().result;
                        if(simpleResult != null){
                            success = simpleResult.isTrue();
                        }
                    }
                    if(success){
                        Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                    activity.mSearchOptions.loadData();
                }
            }
        }

        @Override
        public boolean isAvailable() {
            // Tied to the dialog: once it is dismissed or collected, or the activity is
            // unavailable, this callback reports false.
            ServiceForSecurityActivity activity = mActivityRef.get();
            if(AvailableUtil.isAvailable(activity)){
                SimpleDialog dialog = mDialogRef.get();
                if(dialog != null){
                    return dialog.isShowing();
                }
            }
            return false;
        }
    }

    /**
     * 支付租金回调
     */
    private static class PayRentPriceCallback extends ApiRequestSocketUiCallback.UiCallback<Order> implements Available{

        private final WeakReference<ServiceForSecurityActivity> mActivityRef;
        /**
         * The row is kept strongly because directToPay needs its rent amount for the payment
         * screen.
         */
        private final ServiceDetailSecurity mItem;
        private final WeakReference<SimpleDialog> mDialogRef;

        public PayRentPriceCallback(ServiceForSecurityActivity activity, ServiceDetailSecurity item, SimpleDialog dialog) {
            mActivityRef = new WeakReference<ServiceForSecurityActivity>(activity);
            mItem = item;
            mDialogRef = new WeakReference<SimpleDialog>(dialog);
        }

        @Override
        protected void onShowLoading(ApiResponse<Order> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Progress text specific to creating the rent order.
            SimpleDialog dialog = mDialogRef.get();
            if(dialog != null){
                dialog.content.setText("正在请求租金订单信息...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Order> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<Order> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Here success means a non-empty order number: with one, payment opens; without one, a
            // failure toast appears.
            ServiceForSecurityActivity activity = mActivityRef.get();
            if(activity != null){
                SimpleDialog dialog = mDialogRef.get();
                if(dialog != null){
                    dialog.dismiss();

                    // Stays null if the response, entity or Order is missing, which leads to the
                    // failure branch.
                    String orderNo = null;
                    if(result != null && result.getEntity() != null){
                        Order order = result.getEntity().result;
                        if(order != null){
                            orderNo = order.orderNo;
                        }
                    }
                    if(EmptyUtil.isEmpty(orderNo)){
                        Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                    }else{
                        directToPay(activity, orderNo);
                    }
                    // Reloads even while PaymentActivity is starting; onActivityResult reloads
                    // once more after a successful payment.
                    activity.mSearchOptions.loadData();
                }
            }
        }

        /**
         * Starts PaymentActivity for a result, passing the order number, a label, and the row's
         * rent amount from ServiceSecurityUtil.getRentPriceP, the same value the row shows in
         * rentPriceP.
         */
        private void directToPay(ServiceForSecurityActivity activity, String orderNo) {
            Logx.d("支付租金 订单号:"+orderNo);

            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra("extra_orderNo", orderNo);
            intent.putExtra("extra_payment_price_info", "支付租金");
            intent.putExtra("extra_payment_price_num", ServiceSecurityUtil.getRentPriceP(mItem));
            // Started from the activity with REQUEST_CODE_PAY_RENT_PRICE, so the result comes back
            // to this activity's onActivityResult.
            activity.startActivityForResult(intent, REQUEST_CODE_PAY_RENT_PRICE);
        }

        @Override
        public boolean isAvailable() {
            // Same availability rule as the other callbacks: activity available and the order
            // dialog still showing.
            ServiceForSecurityActivity activity = mActivityRef.get();
            if(AvailableUtil.isAvailable(activity)){
                SimpleDialog dialog = mDialogRef.get();
                if(dialog != null){
                    return dialog.isShowing();
                }
            }
            return false;
        }
    }

    /**
     * 列表拉取逻辑
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailSecurity>> implements Available {

        /**
         * Receives the three load phases; SearchOptions is the only implementation here, and it
         * forwards each phase to ListContent.
         */
        public static interface OnDataLoadListener{
            public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailSecurity>> result, Exception exception, SARespFrom from);
            public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailSecurity>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from);
            public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailSecurity>> result, Exception exception, SARespFrom from);
        }

        /**
         * Enforces the one-shot rule in load.
         */
        private boolean mHasExecute;
        /**
         * Weak, so a pending load does not keep the listener or the activity reachable.
         */
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForSecurityActivity> mActivityRef;

        public DataLoader(OnDataLoadListener listener, ServiceForSecurityActivity activity){
            setFlagShow(7);
            // Every new loader writes its own tag into the shared static field, so after a new
            // load starts only the newest loader's tag matches.
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceForSecurityActivity>(activity);
        }

        /**
         * Shared by all DataLoader instances; holds the private tag of the most recently
         * constructed loader.
         */
        private static Object mLoadTag;
        /**
         * This loader's identity, compared by reference with mLoadTag.
         */
        private final Object mLoadTagPrivate;

        @Override
        public boolean isAvailable() {
            // Example: a pull-to-refresh while load A is pending constructs loader B; A's private
            // tag no longer equals mLoadTag, so A returns false from here on and B is the only
            // loader still reporting itself available.
            if(mLoadTag != mLoadTagPrivate){
                //已有更新的加载开始，不再显示本次加载的数据
                return false;
            }
            ServiceForSecurityActivity activity = mActivityRef.get();
            // Also false once the activity is gone or unavailable, or once the listener has been
            // collected.
            if(activity == null || !activity.isAvailable()){
                return false;
            }
            return mListenerRef.get() != null;
        }

        /**
         * One-shot: a second call on the same instance throws, which is why loadData builds a new
         * DataLoader for every fetch.
         */
        public void load(SearchOptions searchOptions) {
            if(mHasExecute){
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;
            // The request is scoped to the user id captured by SearchOptions; this loader serves
            // as both the constructor callback and the execute callback.
            ServiceDetailApi.ServiceDetailApiSecurityImpl api = new ServiceDetailApi.ServiceDetailApiSecurityImpl(searchOptions.mUserId, this);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailSecurity>> result, Exception exception, SARespFrom from) {
            // Each phase handler only relays to the listener while it is still reachable.
            OnDataLoadListener listener = mListenerRef.get();
            if(listener != null){
                listener.onDataLoadShowLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailSecurity>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if(listener != null){
                listener.onDataLoadShowProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if(listener != null){
                listener.onDataLoadShowEnd(result, exception, from);
            }
        }
    }

    /**
     * 查询条件
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener{

        /**
         * Captured once at construction, so every reload queries the same user id for the life of
         * this screen.
         */
        private final String mUserId;

        public SearchOptions() {
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * 加载数据
         */
        private synchronized void loadData(){
            DataLoader loader = new DataLoader(this, ServiceForSecurityActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Exceptions are only logged; what the user sees is decided in ListContent from the
            // result.
            if(exception != null){
                exception.printStackTrace();
            }
            mListContent.onApiLoading(result, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailSecurity>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if(exception != null){
                exception.printStackTrace();
            }
            mListContent.onApiProgress(result, progressInfo, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if(exception != null){
                exception.printStackTrace();
            }
            mListContent.onApiEnd(result, exception, from);
        }
    }

    /**
     * Owns the pull-to-refresh list and the refresh status tip, and turns load events and swipe
     * gestures into tip text, animations and adapter contents.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
        /**
         * This field shadows the activity's mListContent; inside ListContent the name means the
         * FrameLayout.
         */
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;

        public ListContent() {
            // Usable here although it is declared further down, because Java runs every field
            // initializer before the constructor body. The tip starts hidden and appears only
            // through ensureRefreshTipShowing.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // When the slide-out ends the tip becomes GONE; until then it stays VISIBLE so the
            // animation can play.
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Views are found through their nested containers: list content, then the swipe
            // layout, then the list.
            mListContent = (FrameLayout)findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Loading message, with the slide-in started if the tip is hidden.
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailSecurity>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast expects the socket API to supply SocketApiProgressInfo; any other
            // ProgressInfo type would throw ClassCastException.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = (int) pi.getProgressPercent();
            // Maps transfer progress onto one 0-100 scale, upload in the first half and download
            // in the second. Integer division truncates: upload at 45% shows 22%, download at 80%
            // shows 90%.
            if(pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST){
                //50%以内是上传进度
                progress = progress / 2;
            }else if(pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE){
                //50%以外是下载进度
                progress = progress / 2 + 50;
            }else{
                //这是code错误
                throw new IllegalAccessError("error progress from "+pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        public void onApiEnd(ApiResponse<List<ServiceDetailSecurity>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Stops the swipe spinner and hides the tip before touching the rows, whatever the
            // outcome.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            // Stays null when the response or entity is missing, which is reported as a load
            // failure below.
            List<ServiceDetailSecurity> list = null;
            if(result != null && result.getEntity() != null){
                list = result.getEntity().result;
            }
            try{
                // Rows are replaced only when a list arrives: an empty list clears the rows and
                // says there are no records, while a null list keeps the old rows and shows a
                // failure toast.
                if(list != null){
                    mAdapter.clear();
                    int size = list.size();
                    if(size > 0){
                        mAdapter.addAll(list);
                    }else{
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                // Any exception from the adapter update is logged and shown as a load failure
                // instead of being propagated.
                e.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Initialized at declaration, which runs before the constructor body, so the constructor
         * can configure it.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private void ensureRefreshTipShowing() {
            // Starts the slide-in only if the tip is not visible and the show animation is not
            // already attached, so repeated progress updates do not restart it.
            if(mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow){
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Starts the slide-out only if the tip is visible and not already sliding out; the
            // hide animation's end listener then sets it to GONE.
            if(mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide){
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }


        @Override
        public void onRefresh() {
            // Triggered by the swipe gesture; the new loader replaces the shared tag, so a load
            // still pending from before stops reporting itself available.
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();

            //重新加载
            mSearchOptions.loadData();
        }

        @Override
        public void onDrag(float diff, float max) {
            // Called while the user pulls down; shows the pull-to-refresh hint.
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            // The pull ended without a refresh, so the hint slides away.
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row clicks only log the position; the actions are bound to each row's buttons
            // instead.
            Logx.d("onItemClick #"+position);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailSecurity>{
            public ListContentAdapter(){
                // getView inflates service_for_security_activity_item itself, so rows do not use
                // the resource passed here.
                super(ServiceForSecurityActivity.this, 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final ServiceDetailSecurity item = getItem(position);
                ListContentAdapter.Holder holder;
                // A new row inflates the layout and looks up every child once; a recycled row
                // reuses the Holder stored on it.
                if(convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.service_for_security_activity_item, parent, false);
                    holder = new ListContentAdapter.Holder();
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.ownerName = (TextView) findViewByID(convertView, R.id.ownerName);
                    holder.openTime = (TextView) findViewByID(convertView, R.id.openTime);
                    holder.rentPrice = (TextView) findViewByID(convertView, R.id.rentPrice);
                    holder.deposit = (TextView) findViewByID(convertView, R.id.deposit);
                    holder.payInterval = (TextView) findViewByID(convertView, R.id.payInterval);
                    holder.rentDateP = (TextView) findViewByID(convertView, R.id.rentDateP);
                    holder.rentPriceP = (TextView) findViewByID(convertView, R.id.rentPriceP);

                    holder.moreContentPanel = findViewByID(convertView, R.id.moreContentPanel);

                    holder.timeTip = (TextView) findViewByID(convertView, R.id.timeTip);
                    holder.moreC1 = (TextView) findViewByID(convertView, R.id.moreC1);
                    holder.moreC2 = (TextView) findViewByID(convertView, R.id.moreC2);
                    holder.moreC3 = (TextView) findViewByID(convertView, R.id.moreC3);
                    holder.moreC4 = (TextView) findViewByID(convertView, R.id.moreC4);
                    holder.moreC5 = (TextView) findViewByID(convertView, R.id.moreC5);
                    holder.moreC6 = (TextView) findViewByID(convertView, R.id.moreC6);
                    holder.moreC7 = (TextView) findViewByID(convertView, R.id.moreC7);
                    holder.moreC8 = (TextView) findViewByID(convertView, R.id.moreC8);
                    holder.moreD1 = (TextView) findViewByID(convertView, R.id.moreD1);
                    holder.moreD2 = (TextView) findViewByID(convertView, R.id.moreD2);
                    holder.moreDImage1 = (ImageView) findViewByID(convertView, R.id.moreDImage1);
                    holder.moreDImage2 = (ImageView) findViewByID(convertView, R.id.moreDImage2);

                    holder.readmeMore = findViewByID(convertView, R.id.readmeMore);
                    holder.readmeMoreImage = (ImageView) findViewByID(holder.readmeMore, R.id.readmeMoreImage);
                    holder.readmeMoreImageTip = findViewByID(holder.readmeMore, R.id.readmeMoreImageTip);

                    holder.optionPanel = findViewByID(convertView, R.id.optionPanel);
                    holder.btnLeft = findViewByID(convertView, R.id.btnLeft);
                    holder.btnLeftText = (TextView)findViewByID(holder.btnLeft, R.id.btnLeftText);
                    holder.btnRight = findViewByID(convertView, R.id.btnRight);
                    holder.btnRightText = (TextView)findViewByID(holder.btnRight, R.id.btnRightText);

                    // Stored under the R.id.title key, which must match the key used by getTag
                    // below.
                    convertView.setTag(R.id.title, holder);
                }else{
                    holder = (ListContentAdapter.Holder) convertView.getTag(R.id.title);
                }
                // Every bind rewrites the shown fields, so a recycled row does not keep the
                // previous item's data.
                fillBase(holder, item);
                // Expansion state lives on the item (_IsItemExpand), not on the view, so it
                // survives recycling and scrolling.
                if(item._IsItemExpand){
                    openMore(holder, item);
                }else{
                    hideMore(holder, item);
                }
                fillBtn(holder, item);

                // Set again on every bind so it toggles the item shown now; notifyDataSetChanged
                // rebinds the visible rows, and setSelection keeps this row in view.
                holder.readmeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item._IsItemExpand = !item._IsItemExpand;
                        notifyDataSetChanged();
                        mList.setSelection(position);
                    }
                });
                return convertView;
            }

            /**
             * Chooses buttons from the numeric state string. Examples: '2' or '4' gives end-rental
             * plus pay-rent; '0', '1' or '3' gives end-rental alone; '5' to '7' gives
             * confirm-deposit plus call-support; '8', '-1' or a non-number leaves the panel
             * hidden.
             */
            private void fillBtn(ServiceForSecurityActivity.ListContent.ListContentAdapter.Holder holder, final ServiceDetailSecurity item) {
                // Reset first, so a recycled row drops the text and listeners of its previous item
                // even when this item shows no buttons.
                clearBtnStatus(holder);

                int state;
                try{
                    String stateStr = item.state;
                    state = Integer.valueOf(stateStr);
                    if(!(state < 8 && state >= 0)){
                        return;
                    }
                }catch (Exception e){
                    return;
                }
                // Both buttons start visible; the branch below hides the right one when the state
                // has no second action.
                holder.optionPanel.setVisibility(View.VISIBLE);
                holder.btnLeft.setVisibility(View.VISIBLE);
                holder.btnRight.setVisibility(View.VISIBLE);

                if(state <= 4){
                    holder.btnLeftText.setText("租房结束");
                    holder.btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishRentHouse(item);
                        }
                    });
                    // Only states 2 and 4 allow paying rent; the other states up to 4 show only
                    // the end-rental button.
                    if(state == 2 || state == 4){
                        holder.btnRightText.setText("交租金");
                        holder.btnRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payRentPrice(item);
                            }
                        });
                    }else{
                        holder.btnRight.setVisibility(View.GONE);
                    }
                }else{
                    holder.btnLeftText.setText("已收到退还押金");
                    holder.btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            roomerConfirmSecurity(item);
                        }
                    });
                    holder.btnRightText.setText("退还押金有问题？");
                    holder.btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callConfirmSecurityProblem(item);
                        }
                    });
                }
            }

            /**
             * Leaves the visibility of btnLeft and btnRight unchanged; fillBtn sets both again
             * whenever it shows the panel.
             */
            private void clearBtnStatus(ServiceForSecurityActivity.ListContent.ListContentAdapter.Holder holder) {
                holder.optionPanel.setVisibility(View.GONE);
                // Clickable is turned off along with the listener; a later setOnClickListener
                // makes the view clickable again.
                holder.btnLeft.setOnClickListener(null);
                holder.btnLeft.setClickable(false);
                holder.btnLeftText.setText(null);
                holder.btnRight.setOnClickListener(null);
                holder.btnRight.setClickable(false);
                holder.btnRightText.setText(null);
            }

            /**
             * Fills the always-visible summary from ServiceSecurityUtil; a null title is replaced
             * by an empty string so the label does not read 'null' after concatenation.
             */
            private void fillBase(ServiceForSecurityActivity.ListContent.ListContentAdapter.Holder holder, ServiceDetailSecurity item) {
                String title = ServiceSecurityUtil.getTitle(item);
                if(title == null){
                    title = "";
                }
                holder.title.setText("房源："+title);
                holder.ownerName.setText(ServiceSecurityUtil.getOwnerNameAndPhone(item));
                holder.openTime.setText(ServiceSecurityUtil.getOpenTime(item));
                holder.rentPrice.setText(ServiceSecurityUtil.getRentPrice(item));
                holder.deposit.setText(ServiceSecurityUtil.getDeposit(item));
                holder.payInterval.setText(ServiceSecurityUtil.getPayInterval(item));
                holder.rentDateP.setText(ServiceSecurityUtil.getRentDateP(item));
                holder.rentPriceP.setText(ServiceSecurityUtil.getRentPriceP(item));
            }

            /**
             * Collapsed state: detail panel gone, expand icon and its tip shown; the detail fields
             * are not refilled while collapsed.
             */
            private void hideMore(ServiceForSecurityActivity.ListContent.ListContentAdapter.Holder holder, ServiceDetailSecurity item) {
                holder.moreContentPanel.setVisibility(View.GONE);
                holder.readmeMoreImage.setImageResource(R.drawable.ic_expand_selector);
                holder.readmeMoreImageTip.setVisibility(View.VISIBLE);
            }

            /**
             * Expanded state fills the detail fields only when shown, so collapsed rows skip that
             * work.
             */
            private void openMore(ServiceForSecurityActivity.ListContent.ListContentAdapter.Holder holder, ServiceDetailSecurity item) {
                holder.moreContentPanel.setVisibility(View.VISIBLE);
                holder.readmeMoreImage.setImageResource(R.drawable.ic_shrink_selector);
                holder.readmeMoreImageTip.setVisibility(View.GONE);

                holder.timeTip.setText(ServiceSecurityUtil.getTimeTip(item));
                holder.moreC1.setText(ServiceSecurityUtil.getStartDate(item));
                holder.moreC2.setText(ServiceSecurityUtil.getEndDate(item));
                holder.moreC3.setText(ServiceSecurityUtil.getRentPrice(item));
                holder.moreC4.setText(ServiceSecurityUtil.getRentPricePNextYear(item));
                holder.moreC5.setText(ServiceSecurityUtil.getPayType(item));
                holder.moreC6.setText(ServiceSecurityUtil.getDeposit(item));
                holder.moreC7.setText(ServiceSecurityUtil.getRentDateP(item));
                holder.moreC8.setText(ServiceSecurityUtil.getRentPriceFirst(item));
                // Landlord name and mobile are shown as the item holds them, while the other
                // detail fields are formatted by ServiceSecurityUtil.
                holder.moreD1.setText(item.landlord);
                holder.moreD2.setText(item.landlordMobile);
                ServiceSecurityUtil.showImages(item, holder.moreDImage1, holder.moreDImage2);
            }

            /**
             * Caches the child views of one inflated row so rebinding needs no lookups; each
             * inflated row gets its own Holder.
             */
            class Holder{
                TextView title;
                TextView ownerName;
                TextView openTime;
                TextView rentPrice;
                TextView deposit;
                TextView payInterval;
                TextView rentDateP;
                TextView rentPriceP;

                View moreContentPanel;

                TextView timeTip;
                TextView moreC1;
                TextView moreC2;
                TextView moreC3;
                TextView moreC4;
                TextView moreC5;
                TextView moreC6;
                TextView moreC7;
                TextView moreC8;
                TextView moreD1;
                TextView moreD2;
                ImageView moreDImage1;
                ImageView moreDImage2;

                View readmeMore;
                ImageView readmeMoreImage;
                View readmeMoreImageTip;

                View optionPanel;
                View btnLeft;
                TextView btnLeftText;
                View btnRight;
                TextView btnRightText;

            }
        }
    }
}
