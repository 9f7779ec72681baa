/*
 * Lets a landlord join VIP by creating an order and paying for it. The add button ignores users
 * who are not logged in, rejects existing VIPs, and otherwise starts an `AddVipLoader`. The loader
 * shows a non-cancelable dialog whose creation fires the `AddKyjVipApi` request. Network errors
 * offer a retry in the same dialog. An order number opens `PaymentActivity` with request code 0. A
 * `RESULT_OK` from that screen marks the cached user as VIP, notifies listeners and closes the
 * page.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.AddKyjVipApi;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 加入VIP页面
 */

public class AddVipActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_add_vip);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("乐居宝VIP");

        findViewByID(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens if there is no logged-in user.
                User loginUser = mData.getUserData().getLoginUser(true);
                if (loginUser != null) {
                    if (loginUser.isLandlordVip()) {
                        Toast.makeText(getContext(), "您已经是会员，无需重复加入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A fresh loader is made per click, so the guards in `execute` apply to that
                    // one load only.
                    AddVipLoader addVipLoader = new AddVipLoader(AddVipActivity.this);
                    addVipLoader.execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the `startActivityForResult` call made when the order is created.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            mData.getUserData().getLoginUser(false).isVip = "1";
            mData.getUserData().notifySettingsChanged();
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the activity and dialog views only weakly, so a pending request does not keep them
     * alive. `mIsLoading` and `mIsLoadSuccess` are read and written under the loader's own lock.
     */
    private static class AddVipLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<AddVipActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public AddVipLoader(AddVipActivity supportActivity){
            setFlagShow(7);
            mActivityRef = new WeakReference<AddVipActivity>(supportActivity);
        }

        private AddVipActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws if a load is already running and returns quietly after a successful one. The flag
         * is set inside the lock and the dialog is shown outside it.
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
         * Must follow a matching `execute`, otherwise it throws. Clearing `mDialog` makes
         * `isAvailable` return false from then on; the dialog is dismissed only if still showing.
         */
        private void notifyLoadEnd(boolean success) {
            final Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request is fired from the dialog's `onCreate`, so it runs only after `show` and
            // after the weak references to the text and retry views exist.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("加入乐居宝VIP");
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // `cancel()` still invokes the cancel listener below, which ends the
                            // load as failed, even though back-press and outside touches are
                            // disabled.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses the same loader and dialog.
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };

            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Hides retry until a network error shows it again. If the activity is gone, no
            // request is sent.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            AddVipActivity activity = getAddVipActivity();
            if (activity != null) {
                AddKyjVipApi addKyjVipApi = new AddKyjVipApi(this);
                addKyjVipApi.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                addKyjVipApi.setVipType("house_owner");
                addKyjVipApi.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            AddVipActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> data, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error keeps the load open, so the user can retry or cancel from the
            // dialog.
            if (ExceptionUtil.isNetworkException(e)) {
                final TextView dialogText = mDialogText.get();
                final View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                AddVipActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (data != null) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = data.getEntity();
                        if (entity != null) {
                            String orderNo = entity.result.orderNo;
                            // A response without an order number only shows a toast.
                            if (orderNo == null) {
                                Toast.makeText(activity, "订单号获取失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent paymentIntent = new Intent(activity, PaymentActivity.class);
                            paymentIntent.putExtra("extra_orderNo", orderNo);
                            paymentIntent.putExtra("extra_payment_price_info", "加入乐居宝VIP");
                            paymentIntent.putExtra("extra_payment_price_num", "￥300/年");
                            // Request code 0 is handled in `onActivityResult`, which marks the
                            // user as VIP on `RESULT_OK`.
                            activity.startActivityForResult(paymentIntent, 0);
                            Toast.makeText(activity, "获取订单信息成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT).show();
                    }

                    // Counts as success only when there was no exception; a non-network exception
                    // still ends the load, as failed.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> data, Exception e, SocketApiResponse.SARespFrom from) {
            // The text view may already be gone, since it is held weakly; that case is only
            // logged.
            final TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> entity, ProgressInfo args, Exception e, SocketApiResponse.SARespFrom from) {
            final TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // Percentages of 0 or less leave the plain loading text in place.
                final float p = args.getProgressPercent();
                if (p > 0) {
                    dialogText.setText("正在获取订单信息..." + p + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }
}
