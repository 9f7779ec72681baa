/*
 * Shows a pop-up action menu for one house in the landlord's list and runs whichever action is
 * picked from it. MainHouseListUtil holds the house, the list fragment, its list content and the
 * login user. showDialog builds a HouseListDialog, which fills status labels from the House fields
 * and wires each button to an activity launch, a refusal toast, or one of two request runners.
 * OnlineLoader sends the put-online, take-offline or refresh request, and UserCancelExclusive
 * sends the cancel-exclusive-entrustment request. Each runner shows its own progress dialog, sends
 * the request when that dialog is created and offers retry on network errors; on a result it
 * writes back into the shared House object and into the menu's labels or the list adapter.
 */
package com.quavozo.landlord.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.CloseEntrustApi;
import com.quavozo.landlord.api.impl.HouseOnlineOfflineApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.ui.AdPositionPannelActivity;
import com.quavozo.landlord.ui.ChatListActivity;
import com.quavozo.landlord.ui.HouseDetailActivity;
import com.quavozo.landlord.ui.HouseModelListActivity;
import com.quavozo.landlord.ui.HousingSecretaryActivity;
import com.quavozo.landlord.ui.MainFragment;
import com.quavozo.landlord.ui.PublishRentHouseEditActivity;
import com.quavozo.landlord.ui.ServiceExclusiveActivity;
import com.quavozo.landlord.ui.ServiceForAdsActivity;
import com.quavozo.landlord.ui.ServiceForHouseModelActivity;
import com.quavozo.landlord.ui.ServiceForSecretaryActivity;

import java.lang.ref.WeakReference;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class MainHouseListUtil {

    /**
     * Shared app data singleton; the login user below is read from it once, when this helper is
     * constructed.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Fetched once per helper, so a login change after construction is not seen here; its VIP flag
     * gates the helper action, and its userId goes into both requests.
     */
    private User mUser = mData.getUserData().getLoginUser(false);
    private Context mContext;
    /**
     * The House this menu acts on; both loaders write state or entrustStatus back into this same
     * object.
     */
    private House item;
    private MainFragment mActivity;
    private MainFragment.ListContent mContent;
    /**
     * Set by showDialog and handed to the loaders, which update its mType and mUnderFrame labels
     * or reach the list adapter through its mContent; it is null until showDialog runs.
     */
    private HouseListDialog dialog;

    public MainHouseListUtil(MainFragment activity, Context context, House item, MainFragment.ListContent content) {
        this.mContext = context;
        this.mActivity = activity;
        this.item = item;
        this.mContent = content;
    }

    /**
     * Each call builds a new menu and replaces the dialog field, so loaders started from an
     * earlier menu keep updating that earlier menu.
     */
    public void showDialog() {
        dialog = new HouseListDialog(mContent);
        dialog.show();

    }

    public boolean isUnderFrame() {
        return false;
    }

    /**
     * One on-screen menu; the loaders read its label fields back after a request ends, so those
     * fields must stay set once initView has run.
     */
    public class HouseListDialog {
        private TextView mAd;
        private TextView mIm;
        private TextView mRealMode;
        private TextView mExclusive;
        private TextView mSecretary;
        private TextView mEdit;
        private TextView mLook;
        private TextView mRefresh;
        private TextView mUnderFrame;
        private TextView mPrice;
        private TextView mType;
        private FreeDialog mDialog;
        /**
         * List content of the fragment; UserCancelExclusive reaches its adapter through this field
         * to redraw the row.
         */
        private MainFragment.ListContent mContent;

        public HouseListDialog(MainFragment.ListContent mContent) {
            this.mContent = mContent;
        }

        /**
         * initView runs after show(), the same order load() keeps by looking views up in onCreate,
         * so the lookups find the inflated layout. Touching outside closes the menu without
         * running any action.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_houst_list_util);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            initView();
        }

        /**
         * Fills the labels from the current House fields and sets one click handler per button;
         * the handlers read item again on every click, so a change made by a finished loader is
         * seen by later clicks on this same menu.
         */
        public void initView() {
            mAd = (TextView) mDialog.findViewByID(R.id.house_list_ad);
            mIm = (TextView) mDialog.findViewByID(R.id.house_list_im);
            mRealMode = (TextView) mDialog.findViewByID(R.id.house_list_realmode);
            mExclusive = (TextView) mDialog.findViewByID(R.id.house_list_exclusive);
            mSecretary = (TextView) mDialog.findViewByID(R.id.house_list_secretary);
            mEdit = (TextView) mDialog.findViewByID(R.id.house_list_edit);
            mLook = (TextView) mDialog.findViewByID(R.id.house_list_look);
            mRefresh = (TextView) mDialog.findViewByID(R.id.house_list_refresh);
            mUnderFrame = (TextView) mDialog.findViewByID(R.id.house_list_under_frame);
            mPrice = (TextView) mDialog.findViewByID(R.id.price);
            mType = (TextView) mDialog.findViewByID(R.id.type);

            // The cumulative income appears as a grey caption followed by the amount and the
            // currency unit in orange.
            mPrice.setText(Html.fromHtml("<font color='#999999'>租房银行累计收益：</font><big></b><font color='#FF4500'>"
                    + item.totalIncome
                    + "</font></b></big><font color='#FF4500'>元</font>"));
            // authStatus values 0, 2, 3 and 4 each get their own review or lock label and leave
            // the shelf button text as the layout sets it; any other value, including the approved
            // value 1, falls through to the shelf state. Both authStatus and state must be
            // non-null, because equals is called on them. Example: authStatus "1" with state "0"
            // shows the off-shelf label, and the button offers to put the house online.
            if (item.authStatus.equals("0")) {
                mType.setText("待审核");
            } else if (item.authStatus.equals("2")) {
                mType.setText("审核未通过");
            } else if (item.authStatus.equals("3")) {
                mType.setText("房源以锁定");
            } else if (item.authStatus.equals("4")) {
                mType.setText("修改后审核");
            } else if (item.state.equals("0")) {
                mType.setText("此房源已下架");
                mUnderFrame.setText("上架");
            } else {
                mType.setText("此房源已上架");
                mUnderFrame.setText("下架");
            }
            if (item.isChatWithIM()) {
                mIm.setText("微聊\n");
            } else {
                mIm.setText("微聊\n");
            }
            // Each service label shows the service name in grey above an enabled or not-enabled
            // status; the styled HTML text set second is what stays on screen.
            if (item.isAssistantHouse()) {
                mSecretary.setText("房东小帮手\n已开启");
                mSecretary.setText(Html.fromHtml("<font color='#999999'>房东小帮手</font><big></b><font color='#FF4500'><br/></font></b></big><font color='#FF9900'>已开启</font>"));
            } else {
                mSecretary.setText("房东小帮手\n未开启");
                mSecretary.setText(Html.fromHtml("<font color='#999999'>房东小帮手</font><big></b><font color='#FF4500'><br/></font></b></big><font color='#FF9900'>未开启</font>"));
            }
            if (item.isModelHouse()) {
                mRealMode.setText("房模代言\n已开启");
                mRealMode.setText(Html.fromHtml("<font color='#999999'>房模代言</font><big></b><font color='#FF4500'><br/></font></b></big><font color='#FF9900'>已开启</font>"));
            } else {
                mRealMode.setText("房模代言\n未开启");
                mRealMode.setText(Html.fromHtml("<font color='#999999'>房模代言</font><big></b><font color='#FF4500'><br/></font></b></big><font color='#FF9900'>未开启</font>"));
            }
            if (item.isPlat()) {
                mExclusive.setText("独家委托\n已开启");
                mExclusive.setText(Html.fromHtml("<font color='#999999'>独家委托</font><big></b><font color='#FF4500'><br/></font></b></big><font color='#FF9900'>已开启</font>"));
            } else {
                mExclusive.setText("独家委托\n未开启");
                mExclusive.setText(Html.fromHtml("<font color='#999999'>独家委托</font><big></b><font color='#FF4500'><br/></font></b></big><font color='#FF9900'>未开启</font>"));
            }

            if (item.hasAdsApply()) {
                mAd.setText("购买广告位\n已开启");
                mAd.setText(Html.fromHtml("<font color='#999999'>购买广告位</font><big></b><font color='#FF4500'><br/></font></b></big><font color='#FF9900'>已开启</font>"));
            } else {
                mAd.setText("购买广告位\n未开启");
                mAd.setText(Html.fromHtml("<font color='#999999'>购买广告位</font><big></b><font color='#FF4500'><br/></font></b></big><font color='#FF9900'>未开启</font>"));
            }

            //购买广告位
            mAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exclusive entrustment blocks this action, as it also blocks the model,
                    // helper, edit, shelf and refresh actions. Otherwise a house that already has
                    // an ad application opens the ads service page, and one without opens the
                    // ad-position picker with the house id and title; the menu stays open in both
                    // cases.
                    if (item.isPlat()) {
                        Toast.makeText(mContext, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                    } else {
                        if (item.hasAdsApply()) {
                            Intent intent = new Intent(mContext, ServiceForAdsActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, AdPositionPannelActivity.class);
                            intent.putExtra("house_id", item.houseId);
                            intent.putExtra("house_title", item.title);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
            //房模代言
            mRealMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isPlat()) {
                        Toast.makeText(mContext, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                    } else {
                        // Same split as the ad handler, but the title passed here comes from
                        // HouseUtil.getHouseTitle rather than the raw title field.
                        if (item.isModelHouse()) {
                            Intent intent = new Intent(mContext, ServiceForHouseModelActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, HouseModelListActivity.class);
                            intent.putExtra("house_id", item.houseId);
                            intent.putExtra("house_title", HouseUtil.getHouseTitle(item));//标题
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
            //独家委托
            mExclusive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For an entrusted house, the click cancels the entrustment instead of opening
                    // a page. UserCancelExclusive shows its own progress dialog on the fragment,
                    // and the menu is dismissed right after; this menu is passed along so the
                    // loader can later redraw the list through its mContent.
                    if (item.isPlat()) {
                        new UserCancelExclusive(mActivity, item, mUser, dialog).execute();
                        mDialog.dismiss();
                    } else {
                        // Applying is limited to houses whose cityName is Beijing or Shanghai;
                        // anywhere else only a short toast appears and the menu stays open.
                        // cityName must be non-null.
                        if (item.cityName.equals("北京") || item.cityName.equals("上海")) {
                            Intent intent = new Intent(mContext, ServiceExclusiveActivity.class);
                            intent.putExtra("house_id", item.houseId);
                            mContext.startActivity(intent);
                            mDialog.dismiss();
                        } else {
                            Toast.makeText(mContext, "此功能仅支持北京和上海的房源", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            //房东小帮手
            mSecretary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isPlat()) {
                        Toast.makeText(mContext, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                    } else {
                        // Non-VIP users are refused before the house's helper status is checked;
                        // the apply page closes the menu, while the service page for an already
                        // active helper leaves it open.
                        if (mUser.isLandlordVip()) {
                            if (item.isAssistantHouse()) {
                                Intent intent = new Intent(mContext, ServiceForSecretaryActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, HousingSecretaryActivity.class);
                                intent.putExtra("house_id", item.houseId);
                                mContext.startActivity(intent);
                                mDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(mContext, "您不是VIP会员，无法申请房东小帮手！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            //微聊
            mIm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat list whatever the house's chat setting, using the fragment
                    // rather than mContext to start it.
                    Intent intent = new Intent(mActivity, ChatListActivity.class);
                    mActivity.startActivity(intent);
                    mDialog.dismiss();
                }

            });
            //上下架
            mUnderFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shelf changes need authStatus "1" and no entrustment. The tag sent is the
                    // opposite of the current state: state "0" sends "1" to put the house online,
                    // and any other state sends "0". isRefresh is false, so the loader rewrites
                    // state and the labels on success.
                    if (!item.authStatus.equals("1")) {
                        Toast.makeText(mContext, "您的房源暂不是审核通过状态,不可操作", Toast.LENGTH_LONG).show();
                    } else {
                        if (item.isPlat()) {
                            Toast.makeText(mContext, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                        } else if (item.state.equals("0")) {
                            new OnlineLoader(mActivity, item, "1", false, mUser, dialog).execute();
                            mDialog.dismiss();
                        } else {
                            new OnlineLoader(mActivity, item, "0", false, mUser, dialog).execute();
                            mDialog.dismiss();
                        }
                    }
                }
            });
            //预览房源
            mLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, HouseDetailActivity.class);
                    intent.putExtra("house_id", item.houseId);
                    mContext.startActivity(intent);
                    mDialog.dismiss();
                }
            });
            //刷新
            mRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.authStatus.equals("1")) {
                        Toast.makeText(mContext, "您的房源暂不是审核通过状态,不可操作", Toast.LENGTH_LONG).show();
                    } else {
                        // Refresh is allowed only for approved, non-entrusted houses that are
                        // online. It resends tag "1" with isRefresh true, so on success the loader
                        // shows a toast but leaves state and the labels unchanged.
                        if (item.isPlat()) {
                            Toast.makeText(mContext, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                        } else if (item.state.equals("0")) {
                            Toast.makeText(mContext, "您已经下架，不能执行刷新操作", Toast.LENGTH_LONG).show();
                        } else {
                            new OnlineLoader(mActivity, item, "1", true, mUser, dialog).execute();
                            mDialog.dismiss();
                        }
                    }
                }
            });
            /**
             * 编辑
             */
            mEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isPlat()) {
                        Toast.makeText(mContext, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                    } else {
                        // Editing an off-shelf house is refused; otherwise the edit page gets the
                        // house id under its own extra key instead of the house_id key the other
                        // pages use.
                        if (item.state.equals("0")) {
                            Toast.makeText(mContext, "您已经下架，不能执行编辑操作", Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(mContext, PublishRentHouseEditActivity.class);
                            intent.putExtra("extra_publish_rent_house_edit_house_id", item.houseId);
                            mContext.startActivity(intent);
                            mDialog.dismiss();
                        }
                    }
                }

            });
        }
    }

    /**
     * 上下架
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        /**
         * House shared with the menu; after a successful non-refresh request, its state is
         * overwritten with the tag that was sent.
         */
        private final House mHouse;
        /**
         * State value sent to the server, "0" to take the house offline and "1" to put it online;
         * it also decides which labels are set afterwards.
         */
        private String mOnLineOffLineTag;
        private boolean mIsRefresh;
        /**
         * Weak, so a pending request does not hold the fragment; getMainActivity returns null once
         * the fragment is collected, and sending and result handling are then skipped.
         */
        private WeakReference<MainFragment> MainActivityRef;
        /**
         * mIsLoading and mIsLoadSuccess are read and written only inside synchronized(this).
         * Loading is true from execute until notifyLoadEnd, and a recorded success makes later
         * execute calls return without doing anything.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        /**
         * Progress dialog of the current run; notifyLoadEnd nulls it together with the two view
         * references, and isAvailable then reports false.
         */
        private FreeDialog mDialog;
        /**
         * Weak references to views inside the progress dialog, set in its onCreate; they stay null
         * until that dialog is created.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private User user;
        HouseListDialog dialog;

        public OnlineLoader(MainFragment supportActivity, House house, String tag, boolean isRefresh, User user, HouseListDialog dialog) {
            setFlagShow(7);
            MainActivityRef = new WeakReference<>(supportActivity);

            mHouse = house;
            mOnLineOffLineTag = tag;
            mIsRefresh = isRefresh;
            this.user = user;
            this.dialog = dialog;
        }

        private MainFragment getMainActivity() {
            return MainActivityRef == null ? null : MainActivityRef.get();
        }

        /**
         * A run starts only when no run is open and none has succeeded: an open run throws, a past
         * success returns quietly, and a failed or cancelled run may be started again. The flag is
         * set under the lock, but load runs outside it.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess)
                    return;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends a run, and throws if no run is open. The dialog reference is swapped out under the
         * lock and dismissed after the lock is released; isSucc false leaves the loader able to
         * run again.
         */
        private void notifyLoadEnd(boolean isSucc) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading)
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = isSucc;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // dialog here is the local copy taken before the fields were cleared, not the menu
            // field of the same name.
            if (dialog.isShowing())
                dialog.dismiss();
        }

        /**
         * Builds the progress dialog, and the request is sent from its onCreate, so nothing goes
         * out until show() creates it. The cancel button calls cancel(), which fires the cancel
         * listener and ends the run as failed; retry resends the request on the same dialog.
         */
        private void load() {
            mDialog = new FreeDialog(MainActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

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
            // The back key and outside touches cannot close it, so the run ends through the cancel
            // button or a result.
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
            // Retry is hidden first, so it reappears only if this attempt fails on the network. If
            // the fragment is gone nothing is sent, and the dialog keeps its current text.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            MainFragment activity = getMainActivity();
            if (activity != null) {
                HouseOnlineOfflineApi api = new HouseOnlineOfflineApi(this);
                api.setHouseId(mHouse.houseId);
                api.setUserId(user.userId);
                api.setState(mOnLineOffLineTag);
                // This loader is passed both to the API constructor and to execute, so it receives
                // the loading, progress and end callbacks below.
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            MainFragment activity = MainActivityRef.get();
            return activity != null && activity.isAvailable()
                    && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // A network failure keeps the run open: the text changes to a retry prompt and the
            // retry button appears, and notifyLoadEnd is not called, so the retry reuses the same
            // dialog and loader.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText(("网络错误\n解决问题后点击重试"));
                    btnRetry.setVisibility(View.VISIBLE);
                } else
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");

            } else {
                MainFragment activity = getMainActivity();

                // Without the fragment no toast is shown and notifyLoadEnd is not called, so the
                // run stays open.
                if (activity != null) {
                    if (result != null) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        // Any non-null entity counts as success, whatever its content. Example:
                        // tag "0" and not a refresh, so mHouse.state becomes "0", the menu shows
                        // the off-shelf label, and its button offers to put the house online.
                        if (entity != null) {
                            if (!mIsRefresh) {
                                if (mOnLineOffLineTag.equals("0")) { //state为0是下架
                                    mHouse.state = "0";
                                    dialog.mType.setText("此房源已下架");
                                    dialog.mUnderFrame.setText("上架");
                                } else {
                                    mHouse.state = "1";
                                    dialog.mType.setText("此房源已上架");
                                    dialog.mUnderFrame.setText("下架");
                                }
                            }
                            Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The outcome passed on depends only on exception: a null result with no
                    // exception ends the run as successful, while a non-network exception ends it
                    // as failed and allows another execute.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            // Replaces the dialog's hint with an in-progress message while the request loads; if
            // the view is gone, the fact is logged instead.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // A percentage of zero or less is not shown and the plain in-progress text stays;
                // for example, 42.5 shows as the message followed by 42.5%.
                float progress = progressInfo.getProgressPercent();
                if (progress > 0)
                    textView.setText("正在执行操作..." + progress + "%");
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * 取消独家委托
     */
    private static class UserCancelExclusive extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        /**
         * The entrusted house; a successful cancel sets its entrustStatus to -1 in place before
         * the list is redrawn.
         */
        private final House mHouse;
        private WeakReference<MainFragment> MainActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private User user;
        /**
         * The menu that started the cancel; only its mContent is used, to reach the list adapter.
         */
        private HouseListDialog dialog;

        public UserCancelExclusive(MainFragment supportActivity, House house, User user, HouseListDialog dialog) {
            setFlagShow(7);
            MainActivityRef = new WeakReference<>(supportActivity);

            mHouse = house;
            this.user = user;
            this.dialog = dialog;
        }

        private MainFragment getMainActivity() {
            return MainActivityRef == null ? null : MainActivityRef.get();
        }

        /**
         * Same run guard as OnlineLoader.execute: an open run throws, a past success returns, and
         * a failed or cancelled run may start again.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess)
                    return;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Same ending step as in OnlineLoader: the dialog fields are cleared under the lock, and
         * the dialog is dismissed outside it.
         */
        private void notifyLoadEnd(boolean isSucc) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading)
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = isSucc;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing())
                dialog.dismiss();
        }

        /**
         * Same progress dialog as OnlineLoader.load, except that its onCreate sends the
         * cancel-entrustment request.
         */
        private void load() {
            mDialog = new FreeDialog(MainActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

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
            // Only house id and user id are sent, and no state is chosen; retry stays hidden
            // unless this attempt hits a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            MainFragment activity = getMainActivity();
            if (activity != null) {

                CloseEntrustApi api = new CloseEntrustApi(this);
                api.setHouseId(mHouse.houseId);//委托住房ID
                api.setUserId(user.userId);//用户id
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            MainFragment activity = MainActivityRef.get();
            return activity != null && activity.isAvailable()
                    && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // A network error keeps the run open and shows the retry prompt, exactly as in
            // OnlineLoader.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText(("网络错误\n解决问题后点击重试"));
                    btnRetry.setVisibility(View.VISIBLE);
                } else
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");

            } else {
                MainFragment activity = getMainActivity();

                if (activity != null) {
                    if (result != null) {
                        // The outcome is read from the response status code rather than its
                        // entity. Code 0 shows a toast, sets entrustStatus to -1 and tells the
                        // adapter to redraw. Code -3026 shows a toast saying the entrustment is
                        // already in effect and awaits staff review, leaving the house unchanged.
                        // Any other code shows no toast.
                        if (result.getStatusCode() == 0) {
                            Toast.makeText(activity, "独家委托已取消！", Toast.LENGTH_SHORT).show();
                            mHouse.entrustStatus = -1;
                            dialog.mContent.mAdapter.notifyDataSetChanged();//刷新列表信息
                        }
                       else if(result.getStatusCode()== -3026){
                            Toast.makeText(activity, "独家委托已生效  需要安居乐工作人员审核,请耐心等待！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The run ends as a success whenever no exception came, whatever the status
                    // code, so later execute calls on this loader return without sending.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            // Shows the in-progress message while loading, or logs that the view is gone.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // As in OnlineLoader, only a positive percentage is appended to the in-progress
                // text.
                float progress = progressInfo.getProgressPercent();
                if (progress > 0)
                    textView.setText("正在执行操作..." + progress + "%");
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
}
