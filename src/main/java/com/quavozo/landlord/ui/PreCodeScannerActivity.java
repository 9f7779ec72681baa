/*
 * Scans a QR code and, for a logged-in user, starts an IM discussion about the house the code
 * points to. onCreateSupport opens CodeScannerActivity, and onActivityResult passes the scanned
 * text to onFindQrcode, which reads the "houseid" query parameter and runs a HouseDetailLoader.
 * The loader shows a progress dialog, runs HouseDetailApi and returns the result to
 * onHouseDetailLoaded. That method fetches the RongIM blacklist on a network thread, and
 * onCheckBlankList then either shows a rejection toast or calls RongIMUtil.createDiscussion. Most
 * failure paths finish the activity; after a discussion starts, mPostFinishActivity makes the next
 * onResume finish it.
 */
package com.quavozo.landlord.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quavozo.landlord.AppUpgradeReceivedException;
import com.quavozo.landlord.MainData;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.HouseDetailApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.RongIMUtil;
import com.quavozo.landlord.util.SimpleDialog;

import io.rong.imkit.RongIM;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

public class PreCodeScannerActivity extends SupportActivity {

    /**
     * Request code that onActivityResult matches to recognise the scanner's result.
     */
    private static final int REQUEST_CODE_QRCODE = 1;

    /**
     * Singleton used for the login check and for the logged-in user's id.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Set in onHouseDetailLoaded before the blacklist query starts; onCheckBlankList and the
     * notify methods dereference it, so they may run only after a non-null house has loaded.
     */
    private House mHouse;
    /**
     * Becomes true only just before createDiscussion is called; onResume reads it.
     */
    private boolean mPostFinishActivity;

    @Override
    @SuppressWarnings("all")
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Login is a precondition: without it the activity throws instead of opening the scanner.
        if (!mData.getUserData().isUserLogin()) {
            throw new IllegalAccessError("需要登陆");
        }
        Intent intent = new Intent(this, CodeScannerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_QRCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result, including a cancelled scan, closes this activity.
        if (requestCode == REQUEST_CODE_QRCODE && resultCode == RESULT_OK) {
            final String qrcode = data.getStringExtra("android.intent.extra.TEXT");
            onFindQrcode(qrcode);
        } else {
            finish();
        }
    }

    private void onFindQrcode(final String qrcode) {
        Logx.d("PreCodeScannerActivity onFindQrcode qrcode->" + qrcode);
        // If the query part of the scanned text is houseid=42, houseId is "42". A missing or empty
        // parameter, or an exception from parsing or from getQueryParameter (which throws on
        // opaque URIs), falls through to the invalid-data dialog.
        try {
            Uri uri = Uri.parse(qrcode);
            final String houseId = uri.getQueryParameter("houseid");
            if (!EmptyUtil.isEmpty(houseId)) {
                startLoadHouseDetail(houseId);
                return;
            }
        } catch (Exception e) {
        }
        notifyNothingFound();
    }

    private void startLoadHouseDetail(final String houseId) {
        Logx.d("PreCodeScannerActivity startLoadHouseDetail houseId->" + houseId);
        if (!mData.getUserData().isUserLogin()) {
            throw new IllegalAccessError("startChat 需要登陆");
        }
        // The loader keeps only a weak reference to this activity and calls back into
        // onHouseDetailLoaded when the request ends.
        new HouseDetailLoader(this, houseId).execute();
    }

    private void onHouseDetailLoaded(final House house) {
        // House is null when the response was not ok or had no entity (see onShowEnd).
        if (house == null) {
            Toast.makeText(this, "数据载入失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mHouse = house;
            Logx.d("PreCodeScannerActivity onHouseDetailLoaded house id->" + house.houseId);

            // getBlacklist is called from a network pool thread. The notify methods post through
            // runOnUiThread, so they work on whichever thread the callback runs.
            ThreadPoolFactory.postNetworkRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        RongIM.getInstance().getBlacklist(new RongIM.GetBlacklistCallback() {
                            @Override
                            public void onSuccess(String[] strings) {
                                onCheckBlankList(strings);
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                notifyDataError(true);
                            }
                        });
                    } catch (Exception e) {
                        // A synchronous exception from getInstance or getBlacklist is reported
                        // like the callback's onError: a toast, then finish.
                        e.printStackTrace();
                        notifyDataError(true);
                    }
                }
            });
        }
    }

    /**
     * The checks run in order: blacklist, then IM support, then starting the chat. The first that
     * applies decides the outcome.
     */
    private void onCheckBlankList(String[] blankList) {
        // 是否在黑名单中
        if (isHouseInBlackList(blankList)) {
            notifyInBlackListError(true);
        }

        // 房源是否支持IM聊天
        else if (!mHouse.isChatWithIM()) {
            notifyInIMInvalidError(true);
        }

        // 可以聊天
        else {
            // Set before createDiscussion so the activity closes the next time it resumes.
            mPostFinishActivity = true;
            RongIMUtil.createDiscussion(this, mHouse.houseId, mHouse.title, mHouse.userId, mData.getUserData().getLoginUser(false).userId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPostFinishActivity) {
            finish();
        }
    }

    private boolean isHouseInBlackList(String[] blankList) {
        return false;
    }

    /**
     * Logs the house id and the login user id, shows a toast, and finishes if asked, all on the UI
     * thread.
     */
    private void notifyInIMInvalidError(final boolean finishActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logx.d("IM拒绝 houseId:" + mHouse.houseId + ", login userId:" + mData.getUserData().getLoginUser(false).userId);
                Toast.makeText(getContext(), "聊天拒绝", Toast.LENGTH_SHORT).show();
                if (finishActivity) {
                    finish();
                }
            }
        });
    }

    private void notifyInBlackListError(final boolean finishActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logx.d("黑名单拒绝 houseId:" + mHouse.houseId + ", login userId:" + mData.getUserData().getLoginUser(false).userId);
                Toast.makeText(getContext(), "黑名单拒绝", Toast.LENGTH_SHORT).show();
                if (finishActivity) {
                    finish();
                }
            }
        });
    }

    private void notifyDataError(final boolean finishActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                if (finishActivity) {
                    finish();
                }
            }
        });
    }

    private void notifyNothingFound() {
        // Only the OK button is visible, and it just dismisses the dialog.
        SimpleDialog dialog = new SimpleDialog(this) {
            @Override
            protected void onCreate() {
                title.setText("提示");
                content.setText("数据无效");
                btnCancel.setVisibility(View.GONE);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        // The activity finishes on dismissal, so it closes however the dialog is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * One-shot request object. It is both the UI callback and the Available gate that
     * HouseDetailApi receives.
     */
    private static class HouseDetailLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {

        private final String mHouseId;
        /**
         * Weak reference, so getActivity can return null once the activity has been collected.
         */
        private WeakReference<PreCodeScannerActivity> mActivityRef;
        /**
         * Non-null only from load() until notifyLoadEnd. isAvailable returns false once it is
         * cleared, and the onShow callbacks return early.
         */
        private SimpleDialog mDialog;
        /**
         * Guards execute so that each loader runs only once.
         */
        private boolean mExecute;

        public HouseDetailLoader(PreCodeScannerActivity activity, String houseId) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mHouseId = houseId;
        }

        private PreCodeScannerActivity getActivity() {
            return mActivityRef.get();
        }

        public void execute() {
            Logx.d("HouseDetailLoader execute @" + hashCode());
            if (mExecute) {
                throw new IllegalAccessError("HouseDetailLoader has executed");
            }
            mExecute = true;

            load();
        }

        private void notifyLoadEnd(boolean finishActivity) {
            // The field is cleared before dismissing, so isAvailable turns false and late
            // callbacks find no dialog.
            SimpleDialog dialog = mDialog;
            mDialog = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (finishActivity) {
                getActivity().finish();
            }
        }

        private void load() {
            // The first request is sent from the dialog's onCreate through start(). The hidden OK
            // button later becomes the retry button, which calls start() again.
            mDialog = new SimpleDialog(getActivity()) {
                @Override
                protected void onCreate() {
                    title.setText("提示");
                    content.setText("正在加载数据");
                    btnOk.setVisibility(View.GONE);

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling fires the cancel listener below, which dismisses nothing
                            // further and finishes the activity.
                            cancel();
                        }
                    });
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start();
                        }
                    });

                    start();
                }

            };
            // Any cancel of the loading dialog ends the load and finishes the activity.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(true);
                }
            });
            mDialog.show();
        }

        /**
         * Hides the retry button before each attempt, so a retry cannot be pressed again while a
         * request is running.
         */
        private void start() {
            // 执行API请求
            mDialog.btnOk.setVisibility(View.GONE);
            // The loader is passed to the API as its Available gate and again to execute as its
            // callback.
            HouseDetailApi api = new HouseDetailApi(this);
            api.setHouseId(mHouseId);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = getActivity();
            // True only while the activity is still referenced, reports itself available, and the
            // dialog has not been cleared.
            return (activity != null && activity.isAvailable()) && mDialog != null;
        }

        @Override
        @SuppressWarnings("all")
        protected void onShowLoading(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            SimpleDialog dialog = mDialog;
            if (dialog != null) {
                dialog.content.setText("正在加载数据...");
            } else {
                Logx.e("HouseDetailLoader onShowLoading SimpleDialog is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> result, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            SimpleDialog dialog = mDialog;
            if (dialog != null) {
                // For a value of 42.5 the text ends in "42.5%", because the float is concatenated
                // without formatting.
                float p = progressInfo.getProgressPercent();
                dialog.content.setText("正在加载数据..." + p + "%");
            } else {
                Logx.e("HouseDetailLoader onShowProgress SimpleDialog is null");
            }
        }

        @Override
        @SuppressWarnings("all")
        protected void onShowEnd(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // After notifyLoadEnd the dialog is null, so a late end callback is ignored.
            SimpleDialog dialog = mDialog;
            if (dialog == null) {
                Logx.e("HouseDetailLoader onShowEnd SimpleDialog is null");
                return;
            }

            PreCodeScannerActivity activity = getActivity();
            if (activity == null) {
                Logx.e("HouseDetailLoader onShowEnd PreCodeScannerActivity is null");
            } else {
                // For an upgrade exception nothing is done, and the loading dialog stays as it is.
                if (exception instanceof AppUpgradeReceivedException) {
                } else if (ExceptionUtil.isNetworkException(exception)) {
                    // A network error turns the dialog into a retry prompt and keeps the activity
                    // open. Other failures continue below with a null house.
                    dialog.content.setText("网络错误\n解决问题后点击重试");
                    dialog.btnOkText.setText("重试");
                    dialog.btnOk.setVisibility(View.VISIBLE);
                } else {
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    final House house;
                    // House is non-null only when the response exists, is ok, and has an entity.
                    // Any other case passes null, and onHouseDetailLoaded then shows a toast and
                    // finishes.
                    if (result != null && result.isOk() && result.getEntity() != null) {
                        house = result.getEntity().result;
                    } else {
                        house = null;
                    }
                    // Dismisses the dialog without finishing, leaving that decision to
                    // onHouseDetailLoaded.
                    notifyLoadEnd(false);

                    finishHouseDetailLoaded(house, activity);
                }
            }
        }

        private void finishHouseDetailLoaded(final House house, PreCodeScannerActivity activity) {
            activity.onHouseDetailLoaded(house);
        }
    }
}
