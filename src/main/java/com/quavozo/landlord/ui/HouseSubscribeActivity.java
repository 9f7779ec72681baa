/*
 * Presents a booking form for one house that was handed over through temporary memory, with a
 * summary of the house above name and phone fields. Submitting checks the name first and then the
 * phone, and only then starts an OnLoader. The loader opens a modal dialog whose creation sends
 * HouseSubscribeApi, and it reports progress, network failure with a retry, or the final result in
 * that dialog. On a successful reply carrying a demand id, the activity opens the service
 * selection screen and closes itself. A RESULT_OK coming back from any started activity is passed
 * on to the caller.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.HouseSubscribeApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.HouseUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

public class HouseSubscribeActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private EditText mName;
    private EditText mPhone;
    private SupportBar mSupportBar;
    private House mHouseDetail;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // The house is removed from temporary memory; when it is missing, as after the activity is
        // recreated, the screen closes instead of showing the detail.
        mHouseDetail = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
        if (mHouseDetail == null) {
            finish();
            return;
        }
        setContentView(R.layout.house_subscribe_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("预约房源");
        mName = findViewByID(R.id.name);
        mPhone = findViewByID(R.id.phone);
        findViewByID(R.id.submit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });
        // Runs only after the house is known to be non-null, since fixDetailContainer reads its
        // fields directly.
        fixDetailContainer();
    }

    private void fixDetailContainer() {
        View v = findViewByID(R.id.detailContainer);
        Holder holder = new Holder();
        holder.image = findViewByID(v, R.id.image);
        holder.title = findViewByID(v, R.id.title);
        holder.price = findViewByID(v, R.id.price);
        holder.tip1 = findViewByID(v, R.id.tip1);
        holder.tip2 = findViewByID(v, R.id.tip2);

        House item = mHouseDetail;
        holder.title.setText(item.title);
        // The constant comes first so a null type is safe; a null type falls through to the sale
        // branch.
        if ("0".equals(item.type)) {// 租房
            try {
                // Rent is shown as whole yuan per month, for example "2500.4" becomes "2500"; a
                // null or non-numeric price throws from Float.valueOf and leaves the text empty.
                String priceStr = String.format("%.0f", Float
                        .valueOf(item.quotedPrice));
                holder.price.setText(priceStr + "元/月");
            } catch (Exception e) {
                holder.price.setText("");
            }
            holder.tip1.setText(HouseUtil.getTip1(item));
            holder.tip2.setText(HouseUtil.getTip2(item));
        } else {// 卖房
            try {
                // Sale price is converted to units of ten thousand with two decimals, for example
                // "1234567" / 10000 = 123.4567, shown as "123.46".
                String priceStr = String.format("%.2f", Float
                        .valueOf(item.quotedPrice) / 10000);
                holder.price.setText(priceStr + "万元");
            } catch (Exception e) {
                holder.price.setText("");
            }
            holder.tip1.setText(HouseUtil.getTip1(item));
            holder.tip2.setText(HouseUtil.getTip2(item));
        }
        ImageLoader.display(item.pictureUrl, holder.image);
    }


    /**
     * Groups the summary views, which are looked up inside the detail container, so they are found
     * by id only within that block.
     */
    private class Holder {
        ImageView image;
        TextView title;
        TextView price;
        TextView tip1;
        TextView tip2;
    }

    /**
     * Checks run in order: empty name, name longer than 10 characters, empty phone, then the phone
     * pattern. Each failure shows one toast and stops, so only one problem is reported per tap.
     */
    private void submit() {
        String name = mName.getText().toString();
        if (EmptyUtil.isEmpty(name)) {
            Toast.makeText(this, "请留下您的姓名", Toast.LENGTH_SHORT).show();
        } else if (name.length() > 10) {
            Toast.makeText(this, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
        } else {
            String phone = mPhone.getText().toString();
            if (EmptyUtil.isEmpty(phone)) {
                Toast.makeText(this, "请留下手机号,方便置业顾问联系您", Toast.LENGTH_SHORT).show();
            } else if (!RegexUtil.isChineseMobilePhoneNumber(phone)) {
                Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            } else {
                // Each valid tap builds a new loader, so the loading flags inside OnLoader apply
                // to that one instance only.
                new OnLoader(this, name, phone).execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK makes this screen return RESULT_OK with an empty intent
        // and close.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Drives one submission. execute marks it loading, load shows the dialog, and the dialog's
     * onCreate sends the request. The callbacks update the dialog text, and notifyLoadEnd clears
     * the dialog state. The activity and dialog views are held weakly so a long request does not
     * pin them.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<HouseSubscribeActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String name;
        private String phone;

        public OnLoader(HouseSubscribeActivity activity, String name, String phone) {
            setFlagShow(7);
            mActivityRef = new WeakReference<HouseSubscribeActivity>(activity);

            this.name = name;
            this.phone = phone;

        }

        private HouseSubscribeActivity getHouseSubscribeActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        @Override
        public boolean isAvailable() {
            HouseSubscribeActivity activity = mActivityRef.get();
            boolean result = activity != null && activity.isAvailable() && mDialog != null;
            return result;
        }

        public void execute() {
            synchronized (this) {
                // Calling execute again on an instance that is still loading throws; once it has
                // succeeded, further calls do nothing.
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
         * Throws unless a load is running. The dialog and its view references are swapped out
         * under the lock, and the dialog is dismissed after the lock is released. Calls made
         * afterwards through mDialogText or mDialogBtnRetry would meet null fields.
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

        private void load() {
            // mDialogText and mDialogBtnRetry are only set when the dialog's onCreate runs during
            // show, and startAssestApi is first called from there, so they exist before it reads
            // them.
            mDialog = new FreeDialog(mActivityRef.get(),
                    R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel still fires the cancel listener even though back-key
                            // and outside-touch cancelling are turned off, so this button is the
                            // only path to notifyLoadEnd(false) from the dialog.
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
            // Hidden on each attempt so retry is offered again only after another network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HouseSubscribeActivity activity = getHouseSubscribeActivity();

            if (activity != null) {
                HouseSubscribeApi api = new HouseSubscribeApi(this);
                api.setHouseId(activity.mHouseDetail.houseId);
                // The loader itself is both the API's callback and its execute argument. The
                // request type is always "0", with the name and phone captured at construction.
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setType("0");
                api.setRoomerName(name);
                api.setRoomerPhone(phone);
                api.execute(this);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open and the loader stays loading; the user
            // either retries, which resends the same request, or cancels.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();

                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                HouseSubscribeActivity activity = getHouseSubscribeActivity();
                if (activity != null) {
                    SimpleOrderNoResult dataSource = null;
                    // A null response or a non-zero status code only shows a toast. A zero status
                    // with a null demand id neither navigates nor reports anything.
                    if (result != null && result.getStatusCode() == 0) {
                        dataSource = result.getEntity().result;
                        String softOrderNo = dataSource.demandId;
                        if (softOrderNo != null) {
                            Intent intent = new Intent(activity, UserSelectServiceActivity.class);
                            intent.putExtra("extra_buy_service_demand_id", softOrderNo);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                    // Success is judged by the absence of an exception, not by the status code, so
                    // a non-zero status still ends the load as successful. If the activity is
                    // gone, notifyLoadEnd is never called and the dialog is left to its owner.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float p = progressInfo.getProgressPercent();
                // Shown only once some progress exists; a value such as 42.5 is appended as
                // "42.5%" through float string conversion.
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            }
        }
    }
}
