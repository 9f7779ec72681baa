/*
 * Lets the user pick how many viewing-service visits to order with minus and plus views, then
 * submits the order and opens payment. The demand id and the agent name and phone come in as
 * intent extras and are sent with the order. Submit creates an OnlineLoader. It holds the activity
 * weakly and shows a dialog that sends the request as soon as the dialog is created. It rewrites
 * that dialog's text from the loading, progress and end callbacks. On a network error it reveals a
 * retry button. On a zero status code it starts PaymentActivity for a result. A RESULT_OK from
 * that child makes this screen finish with RESULT_OK.
 */
package com.quavozo.landlord.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.LookHouseApi;
import com.quavozo.landlord.api.impl.entity.ServiceItems;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class LookHouseSelectorTimeActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private TextView mReduction;
    private TextView mAdd;
    private TextView mTimeStr;
    private Button mSumbit;

    /**
     * Shared singleton; only read here to get the logged-in user's id for the request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private String Id;
    /**
     * Item type string placed in the single ServiceItems entry of every order sent from this
     * screen.
     */
    private String ITEM_TYPE = "3";
    private String name;
    private String phone;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // These extras are not checked; whatever they hold, null included, is passed straight into
        // the API setters.
        Id = getIntent().getStringExtra("extra_buy_service_demand_id");
        name = getIntent().getStringExtra("extra_buy_bargain_agent_name");
        phone = getIntent().getStringExtra("extra_buy_bargain_agent_phone");
        setContentView(R.layout.activity_look_house_service_select_time);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("带看服务");
        mReduction = (TextView) findViewByID(R.id.reduction);
        mAdd = (TextView) findViewByID(R.id.add);
        mTimeStr = (TextView) findViewByID(R.id.timeStr);
        mSumbit = (Button) findViewByID(R.id.submit);

        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new loader is created per tap, so the loader's own re-entry guard only covers
                // that one instance.
                OnlineLoader loader = new OnlineLoader(LookHouseSelectorTimeActivity.this);
                loader.execute();
            }
        });

        mReduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimeStr.setText(getReduction());
            }
        });

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimeStr.setText(getAdd());
            }
        });
    }

    /**
     * The text must hold an integer or parseInt throws. The floor is 1: with "1" a toast is shown
     * and "1" is returned, and with "3" the result is "2".
     */
    private String getReduction() {
        int i = Integer.parseInt(mTimeStr.getText().toString());
        if (i == 1) {
            Toast.makeText(getContext(), "当前次数已为1", Toast.LENGTH_LONG).show();
            i += 0;
        } else {
            i -= 1;
        }
        return "" + i + "";
    }

    /**
     * There is no upper bound: "5" becomes "6".
     */
    private String getAdd() {
        int i = Integer.parseInt(mTimeStr.getText().toString());
        i += 1;
        return "" + i + "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any child returning RESULT_OK takes
        // this branch. Here that child is PaymentActivity, started with request code 1.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                intent.putExtra("ss",mTimeStr.getText().toString());
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Runs one order request behind a modal dialog. Its two flags form a small state machine:
     * idle, then loading, then ended, with success or failure recorded.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private FreeDialog mDialog;
        /**
         * Weak references keep a pending request from holding the activity or the dialog views
         * alive.
         */
        private WeakReference<LookHouseSelectorTimeActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public OnlineLoader(LookHouseSelectorTimeActivity lookHouseSelectorTimeActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<LookHouseSelectorTimeActivity>(lookHouseSelectorTimeActivity);
        }

        private LookHouseSelectorTimeActivity getLookHouseSelectorTimeActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws if a load is already running and returns silently once a load has ended
         * successfully. Otherwise it marks the loader as loading and shows the dialog. The check
         * and the set happen under one lock so they cannot interleave.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must only be called while loading, or it throws IllegalStateException. It records the
         * outcome and clears the dialog and view references under the lock. That makes isAvailable
         * turn false. The dialog is then dismissed outside the lock.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            FreeDialog freeDialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                freeDialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (freeDialog.isShowing()) {
                freeDialog.dismiss();
            }
        }

        private void load() {
            // The dialog's onCreate runs when it is first shown. Only from then on are mDialogText
            // and mDialogBtnRetry set, which startAssestApi and the callbacks dereference.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    OnlineLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    OnlineLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener below, which ends the load as a
                            // failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OnlineLoader.this.startAssestApi();
                        }
                    });
                    // send the order request as soon as the dialog is shown
                    OnlineLoader.this.startAssestApi();
                }
            };
            // Back and outside taps are disabled, so the cancel button is the only path to the
            // cancel listener.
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
            // Hidden while a request is in flight; onShowEnd makes it visible again after a
            // network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            LookHouseSelectorTimeActivity activity = getLookHouseSelectorTimeActivity();
            if (activity != null) {
                LookHouseApi lookHouseApi = new LookHouseApi(this);
                lookHouseApi.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                lookHouseApi.setDemandId(activity.Id);
                lookHouseApi.setMobile(activity.phone);
                lookHouseApi.setUserName(activity.name);
                // Quantity is the displayed count taken as a string, for example "3".
                lookHouseApi.setServiceItems(getServiceItemList(activity));
                lookHouseApi.execute(this);
            }
        }

        private List<ServiceItems> getServiceItemList(LookHouseSelectorTimeActivity activity) {
            ServiceItems serviceItems = new ServiceItems();
            serviceItems.itemType = activity.ITEM_TYPE;
            serviceItems.quantity = activity.mTimeStr.getText().toString();

            List<ServiceItems> list = new ArrayList<ServiceItems>();
            list.add(serviceItems);
            return list;
        }


        @Override
        public boolean isAvailable() {
            LookHouseSelectorTimeActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse, Exception e,
                                 SocketApiResponse.SARespFrom saRespFrom) {
            // On a network error the dialog stays open and the loader stays in the loading state,
            // so the user can retry or cancel.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                // If the activity is gone, notifyLoadEnd is not reached and the flags are left as
                // they are.
                LookHouseSelectorTimeActivity activity = getLookHouseSelectorTimeActivity();
                if (activity != null) {
                    // A status code of 0 is treated as success; a null response or any other code
                    // only shows a toast.
                    if (apiResponse == null || apiResponse.getStatusCode() != 0) {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        String orderNo = apiResponse.getEntity().result.orderNo;
                        Intent intent = new Intent(activity, PaymentActivity.class);
                        intent.putExtra("extra_orderNo", orderNo);
                        intent.putExtra("extra_payment_price_info", "带看服务" + activity.mTimeStr.getText().toString() + "次");
                        // The price shown is derived from the count, for example "3" visits gives
                        // "￥450".
                        intent.putExtra("extra_payment_price_num", "￥" + getMoney(activity.mTimeStr.getText().toString()));
                        activity.startActivityForResult(intent, 1);
                    }
                    // The recorded success depends only on e being null, so the toast branch
                    // without an exception is also recorded as success.
                    notifyLoadEnd(e == null);
                }
            }
        }
        /**
         * Multiplies the visit count by 150, for example "2" becomes "300"; a non-numeric string
         * makes parseInt throw.
         */
        private String getMoney(String i){
            int a = Integer.parseInt(i);
            a*=150;
            return ""+a;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse, Exception e,
                                     SocketApiResponse.SARespFrom saRespFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse, ProgressInfo progressInfo, Exception e,
                                      SocketApiResponse.SARespFrom saRespFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float progress = progressInfo.getProgressPercent();
                // A zero or negative percent leaves the loading text unchanged; 42.5 is appended
                // as "42.5%".
                if (progress > 0) {
                    textView.setText("正在执行操作..." + progress + "%");
                }
            }
        }
    }


}
