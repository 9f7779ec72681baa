/*
 * Lets the user pick one house model from a grid and submit an ad-exchange application for a given
 * house. onCreateSupport reads the house id and the apply dates, then starts ListContentLoader,
 * which shows a modal dialog, calls HouseModelListApi and fills the adapter. Tapping a cell's
 * check icon toggles a single selection held in mHouseModel. The OK button checks its inputs and
 * runs HouseModelServiceLoader, which sends ApplyRecommendApi and finishes with RESULT_OK when a
 * response entity arrives. Tapping a cell image opens AdHouseModelInfoActivity, and a RESULT_OK
 * from it also closes this screen with RESULT_OK.
 */
package com.quavozo.landlord.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ApplyRecommendApi;
import com.quavozo.landlord.api.impl.HouseModelListApi;
import com.quavozo.landlord.api.impl.entity.HouseModel;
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
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class AdHouseModelListActivity extends SupportActivity {

    /**
     * Shared singleton that supplies the temporary intent-object store and the logged-in user data
     * used below.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    /**
     * Dates passed in under key "date", or null if none were stored. A null value blocks
     * submission. The dates are forwarded to the info screen and to the apply request.
     */
    private String[] mApplyDate;
    /**
     * Currently selected model, or null when nothing is selected. The toggle handler keeps at most
     * one item with isChecked true, and that item is this one.
     */
    private HouseModel mHouseModel;
    private String mHouseId;
    private ListContentAdapter mAdapter;
    private GridView mGridView;
    private View mOkBtn;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_house_model_list);

        // title
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("广告置换-选择代言房模");

        // The dates travel through the shared temporary store keyed by the intent, not as an
        // intent extra. The sender must have stored them with putIntentObject, as the image click
        // handler below does for the info screen.
        mApplyDate = mData.getTmpMemoryData().removeIntentObject(getIntent(), "date");
        mHouseId = getIntent().getStringExtra("house_id");

        mAdapter = new ListContentAdapter(getContext());
        mGridView = (GridView) findViewByID(R.id.gridView);
        mGridView.setAdapter(mAdapter);

        // The list is requested as soon as the screen is created. The loader's dialog offers retry
        // on network errors and a cancel button.
        ListContentLoader loader = new ListContentLoader(this);
        loader.execute();

        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: house id, dates, then selection. The first missing value
                // shows a toast and no request is sent.
                if (mHouseId == null) {
                    Toast.makeText(getContext(), "房源ID获取失败~", Toast.LENGTH_SHORT).show();
                } else if (mApplyDate == null) {
                    Toast.makeText(getContext(), "房屋日期获取失败，请重试", Toast.LENGTH_SHORT).show();
                } else if (EmptyUtil.isEmpty(mHouseModel)) {
                    Toast.makeText(getContext(), "请选择一个房模", Toast.LENGTH_SHORT).show();
                } else {
                    // A new loader is built on every click. It reads mHouseModel and mApplyDate
                    // from the activity at the moment the request starts.
                    HouseModelServiceLoader serviceLoader = new HouseModelServiceLoader(AdHouseModelListActivity.this, mHouseId);
                    serviceLoader.execute();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whatever the request code, closes this screen with an empty RESULT_OK
        // intent. The returned data is ignored, so the caller sees the same result as after a
        // direct application here.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Grid adapter over HouseModel items. It starts empty and is filled by ListContentLoader
     * through addAll.
     */
    private class ListContentAdapter extends ArrayAdapterSupport<HouseModel> {

        public ListContentAdapter(Context context) {
            super(context, 0);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The item is final so the click listeners can capture it. Listeners are set again on
            // every bind because a recycled view would otherwise still point at the item it showed
            // before.
            final HouseModel item = getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so layout params on the item's root element are not
                // applied by the inflater.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.house_model_gridview_item, null);
                holder.mImage = (ImageView) findViewByID(convertView, R.id.image);
                holder.mModelText = (TextView) findViewByID(convertView, R.id.modelText);
                holder.mOkBtn = (ImageView) findViewByID(convertView, R.id.okBtn);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            getModelText(holder, item);
            getIsChecked(holder, item);
            ImageLoader.display(item.pictureUrl, holder.mImage);

            holder.mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Single-selection toggle. If A is selected and B is tapped, A is unchecked, B
                    // is checked and mHouseModel becomes B. Tapping B again clears the selection
                    // entirely. notifyDataSetChanged then redraws every visible icon.
                    if (item.isChecked) {
                        item.isChecked = false;
                        mHouseModel = null;
                    } else {
                        if (!EmptyUtil.isEmpty(mHouseModel)) {
                            mHouseModel.isChecked = false;
                        }
                        item.isChecked = true;
                        mHouseModel = item;
                    }
                    notifyDataSetChanged();

                }
            });

            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the model id, the house id and the dates (through the temporary store
                    // under "date"). The screen is started for result with request code 0, and its
                    // result is handled in onActivityResult.
                    Intent intent = new Intent(AdHouseModelListActivity.this, AdHouseModelInfoActivity.class);
                    intent.putExtra("house_model_id", item.modelId);
                    intent.putExtra("house_id", mHouseId);
                    mData.getTmpMemoryData().putIntentObject(intent, "date", mApplyDate);
                    startActivityForResult(intent, 0);
                }
            });

            return convertView;
        }

        private void getModelText(ViewHolder holder, HouseModel item) {
            // Shows the model id followed by a suffix, or a generic label when the id is null.
            if (item.modelId != null) {
                holder.mModelText.setText(item.modelId + "号房模");
            } else {
                holder.mModelText.setText("房模");
            }
        }

        /**
         * The icon must be set on every bind, because a recycled view keeps whatever image it had
         * last.
         */
        private void getIsChecked(ViewHolder holder, HouseModel item) {
            if (item.isChecked) {
                holder.mOkBtn.setImageResource(R.drawable.ic_house_model_checked);
            } else {
                holder.mOkBtn.setImageResource(R.drawable.ic_house_model_normal);
            }
        }

        class ViewHolder {
            private ImageView mImage;
            private TextView mModelText;
            private ImageView mOkBtn;
        }

    }

    /**
     * Drives the apply request. It shows a non-cancelable dialog, sends ApplyRecommendApi, offers
     * retry on network errors and finishes the activity when an entity comes back. The class is
     * static and holds the activity only weakly, so a pending request does not keep a closed
     * screen alive.
     */
    private static class HouseModelServiceLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private FreeDialog mDialog;
        /**
         * Weak references to the dialog's text and retry views. They are assigned in the dialog's
         * onCreate and set to null in notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Lifecycle flags guarded by this object's lock. execute sets mIsLoading, and
         * notifyLoadEnd clears it and records whether the load succeeded.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<AdHouseModelListActivity> mActivityRef;
        private String mHouseId;

        public HouseModelServiceLoader(AdHouseModelListActivity supportActivity, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            mHouseId = houseId;
        }

        private AdHouseModelListActivity getHouseModelListActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws if a load is already running and does nothing once a load has succeeded.
         * Otherwise it marks the loader as loading and shows the dialog. Because the activity
         * builds a new loader per click, these guards only apply within one instance.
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
         * Must be called only while loading, otherwise it throws. State and references are swapped
         * out under the lock and the dialog is dismissed outside it. Afterwards mDialog is null,
         * so isAvailable returns false.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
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

        /**
         * The dialog's onCreate wires its buttons and makes the first API call, so the request
         * begins when show() builds the dialog. The cancel button calls cancel(), which fires the
         * cancel listener and ends the load with success false.
         */
        private void load() {

            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ((TextView) findViewByID(R.id.title)).setText("申请广告置换");
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在申请...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
            // The retry button stays hidden while a request is in flight; onShowEnd shows it again
            // on a network error. This relies on mDialogBtnRetry having been set in the dialog's
            // onCreate.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            AdHouseModelListActivity activity = getHouseModelListActivity();
            if (activity != null) {
                ApplyRecommendApi api = new ApplyRecommendApi(this);
                api.setHouseId(mHouseId);
                api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
                api.setImgId(null);
                // The model id comes from the selection at call time; the click handler has
                // already checked that a selection exists.
                api.setModelId(activity.mHouseModel.modelId);
                api.setApplyDates(activity.mApplyDate);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // True only while the activity is still referenced, reports itself available, and the
            // dialog has not been released by notifyLoadEnd.
            AdHouseModelListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open with an error text and the retry button.
            // The loading state is left unchanged, so a retry reuses the same in-progress load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                AdHouseModelListActivity activity = getHouseModelListActivity();
                if (activity != null) {
                    // A non-null entity counts as success: the result is set, the activity
                    // finishes and a success toast is shown. A null result or a null entity only
                    // shows a failure toast.
                    if (result != null) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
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

                    // The success flag follows the exception alone. For example, a null entity
                    // with no exception is still recorded as success. This call is reached only
                    // while the activity reference is still valid.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在申请...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Only positive percentages are shown. A value of 42.5 shows the loading text
                // followed by "42.5%", while 0 leaves the existing text as it is.
                float p = progressInfo.getProgressPercent();
                if (p > 0) {
                    textView.setText("正在申请..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

    }

    /**
     * Same load, dialog and retry lifecycle as HouseModelServiceLoader, but it requests the model
     * list and appends the result to the activity's adapter.
     */
    private static class ListContentLoader
            extends ApiRequestSocketUiCallback.UiCallback<List<HouseModel>>
            implements Available {
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<AdHouseModelListActivity> mActivityRef;

        public ListContentLoader(AdHouseModelListActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
        }

        private AdHouseModelListActivity getHouseModelListActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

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

        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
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
            // The dialog's onCreate sets the texts, wires cancel and retry, and makes the first
            // request, so loading begins on show().
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("房模列表");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // The cancel button calls cancel(), which reaches this listener and ends the load as
            // failed. A later execute() on the same loader could then run again.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });

            mDialog.show();
        }

        private void startAssestApi() {
            // Hides retry while the request is running. The list request takes no parameters.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            AdHouseModelListActivity activity = getHouseModelListActivity();
            if (activity != null) {
                HouseModelListApi api = new HouseModelListApi(this);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            AdHouseModelListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<List<HouseModel>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open for a retry; all other outcomes toast the
            // result and end the load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                AdHouseModelListActivity activity = getHouseModelListActivity();
                if (activity != null) {
                    if (result != null) {
                        ApiResponse.Entity<List<HouseModel>> entity = result.getEntity();
                        if (entity != null) {
                            // The list is appended, not replacing existing items. A null list adds
                            // nothing but still shows the success toast. Once a load has
                            // succeeded, execute() returns early, so the same loader does not
                            // append twice.
                            List<HouseModel> list = entity.result;
                            if(list != null){
                                activity.mAdapter.addAll(list);
                            }
                            Toast.makeText(activity, "获取成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success is recorded when there was no exception, even if the entity was
                    // null.
                    notifyLoadEnd(exception == null);
                }

            }
        }

        @Override
        protected void onShowLoading(ApiResponse<List<HouseModel>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取房模列表...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<HouseModel>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Progress text is updated only when the percentage is above 0.
                float p = progressInfo.getProgressPercent();
                if (p > 0) {
                    textView.setText("正在获取房模列表..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

}
