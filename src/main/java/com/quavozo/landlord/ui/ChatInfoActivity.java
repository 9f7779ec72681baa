/*
 * Shows one RongIM discussion's details. It reads a title and targetId from the launch Uri, and
 * when the Uri has no title it looks one up in the conversation list on a network thread. ChatUtil
 * parses that title into a ChatInfo. If the ChatInfo carries a house id, the house panel is shown
 * and HouseDetailLoader fetches the House behind a modal dialog, then fills ChatInfoView;
 * addToBlack does nothing until that House exists. On destroy, a parsed service id sends a close
 * request. updateTitle touches views, so work done in the background posts back through mHandlerUi
 * before calling it.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.CloseKyjServiceApi;
import com.quavozo.landlord.api.impl.HouseDetailApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.ChatUtil;
import com.quavozo.landlord.util.HouseUtil;
import com.quavozo.landlord.util.RongIMUtil;
import com.quavozo.landlord.util.SimpleTextDialog;

import io.rong.ApiHttpClient;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.models.FormatType;
import io.rong.models.SdkHttpResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class ChatInfoActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    /**
     * Discussion id taken from the Uri's targetId parameter; it is used to match the conversation,
     * to leave the discussion and to remove it locally.
     */
    private String mTargetId;
    private String mUserId;
    /**
     * Stays null until updateTitle runs, and stays null if ChatUtil returns null;
     * notifyCServiceClose checks for this.
     */
    private ChatUtil.ChatInfo mChatInfo;
    /**
     * Set only from a non-null ChatInfo; it decides whether the house panel shows and is sent to
     * HouseDetailApi and HouseDetailActivity.
     */
    private String mHouseId;
    private ChatInfoView mChatInfoView;

    /**
     * Set only by setHouse after a detail load succeeds; addToBlack returns early while it is
     * null.
     */
    private House mHouse;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_chat_info);
        mSupportBar = new ChatInfoSupportBar(this);
        mSupportBar.getTitle().setText("会话内容");

        String chatTitle = null;
        Uri uri = getIntent().getData();
        Logx.d("ChatInfoActivity uri->" + uri);
        if (uri != null) {
            chatTitle = uri.getQueryParameter("title");
            mTargetId = uri.getQueryParameter("targetId");
        }

        // Hidden until updateTitle knows whether a house id exists, so an empty panel never
        // flashes.
        findViewByID(R.id.houseView).setVisibility(View.GONE);

        // The login user's id is the current side in the blacklist, discussion-leave and
        // close-service calls.
        mUserId = mData.getUserData().getLoginUser(false).userId;
        mChatInfoView = new ChatInfoView();
        // With no title in the Uri, the conversation list is searched off the UI thread, and the
        // result is posted back to updateTitle.
        if (chatTitle == null) {
            ThreadPoolFactory.postNetworkRunnable(new Runnable() {
                @Override
                public void run() {
                    boolean found = false;
                    List<RongIMClient.Conversation> conversations = RongIM.getInstance().getConversationList();
                    if (conversations != null) {
                        for (RongIMClient.Conversation conversation : conversations) {
                            // The first conversation whose target id equals mTargetId supplies the
                            // title; break stops the search there.
                            if (mTargetId.equals(conversation.getTargetId())) {
                                found = true;
                                final String chatTitle = conversation.getConversationTitle();
                                mHandlerUi.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateTitle(chatTitle);
                                    }
                                });
                                break;
                            }
                        }
                    }
                    // Even with no match, updateTitle still runs with null, so the panel
                    // visibility and click listener are set either way.
                    if (!found) {
                        Logx.e("error not found conversation for targetId->" + mTargetId);
                        // views may only be touched on the UI thread
                        mHandlerUi.post(new Runnable() {
                            @Override
                            public void run() {
                                updateTitle(null);
                            }
                        });
                    }
                }
            });
        } else {
            updateTitle(chatTitle);
        }
    }

    /**
     * Called from HouseDetailLoader.onShowEnd only when a House came back; it stores the House for
     * addToBlack and renders it.
     */
    private void setHouse(House house) {
        mHouse = house;
        mChatInfoView.putValues(house);
    }

    /**
     * Parses the title into mChatInfo and takes its house id. For example, a title that parses to
     * houseId "42" shows the panel and starts a load for house 42. A null ChatInfo leaves mHouseId
     * at its previous value, which is null on the first call.
     */
    private void updateTitle(String chatTitle) {
        mChatInfo = ChatUtil.parseChatInfo(chatTitle);
        Logx.d("chatInfo->" + mChatInfo);

        if (mChatInfo != null) {
            mHouseId = mChatInfo.houseId;
        }

        if (mHouseId != null) {
            findViewByID(R.id.houseView).setVisibility(View.VISIBLE);
            // Each call builds a fresh loader, so the loader's single-load guard only covers that
            // one load.
            new HouseDetailLoader(this).execute();
        } else {
            findViewByID(R.id.houseView).setVisibility(View.GONE);
        }

        // The listener is attached even when the panel is hidden; a click opens
        // HouseDetailActivity with mHouseId under the "house_id" extra.
        findViewByID(R.id.houseView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatInfoActivity.this, HouseDetailActivity.class);
                        intent.putExtra("house_id", mHouseId);
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * Blocks in both directions, each call with a one-element list. The current user blacklists
     * the house owner (mHouse.userId), then the owner blacklists the current user. The current
     * user's blacklist is then queried and logged.
     */
    private void addToBlack() {
        if (mHouse == null || mUserId == null) {
            return;
        }

        final List<String> toBlackId1 = new ArrayList<String>();
        toBlackId1.add(mHouse.userId);

        final List<String> toBlackId2 = new ArrayList<String>();
        toBlackId2.add(mUserId);

        ThreadPoolFactory.postNetworkRunnable(new Runnable() {
            @Override
            public void run() {
                // Failures in these calls are only printed, so leaving the discussion and removing
                // the conversation still happen afterwards.
                try {
                    ApiHttpClient.blackUser("YOUR_RONGCLOUD_APP_KEY", "YOUR_RONGCLOUD_APP_SECRET", mUserId, toBlackId1, FormatType.json);
                    ApiHttpClient.blackUser("YOUR_RONGCLOUD_APP_KEY", "YOUR_RONGCLOUD_APP_SECRET", mHouse.userId, toBlackId2, FormatType.json);
                    SdkHttpResult result3 = ApiHttpClient.QueryblackUser("YOUR_RONGCLOUD_APP_KEY", "YOUR_RONGCLOUD_APP_SECRET", mUserId, FormatType.json);
                    Logx.d("ChatInfoActivity queryblackUser:" + result3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RongIMUtil.backUserFromDiscussion(ChatInfoActivity.this, mTargetId, mUserId);

                removeChatInfo();
            }
        });
    }

    /**
     * Blacklisting runs only after the user confirms in the dialog; the plain click handler does
     * nothing.
     */
    private void confirmAddToBlack() {
        SimpleTextDialog dialog = new SimpleTextDialog(getContext(), "提示", "确定拉黑对方？", new SimpleTextDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm(SimpleTextDialog dialog) {
                addToBlack();
                dialog.dismiss();
            }

            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * Removes the local DISCUSSION conversation whose id is mTargetId.
     */
    private void removeChatInfo() {
        RongIM.getInstance().removeConversation(getContext(), RongIMClient.ConversationType.DISCUSSION, mTargetId);
    }

    @Override
    protected void onDestroySupport() {
        super.onDestroySupport();
        notifyCServiceClose();
    }

    /**
     * Only runs when the title parsed into a ChatInfo with a serviceId. The Available passed in
     * always reports true, unlike HouseDetailLoader's, which depends on the activity.
     */
    private void notifyCServiceClose() {
        if (mChatInfo != null && mChatInfo.serviceId != null) {
            CloseKyjServiceApi api = new CloseKyjServiceApi(new CloseKyjServiceApiAvailable());
            api.setUserId(mUserId);
            api.setKyjServiceId(mChatInfo.serviceId);
            api.execute(new ApiRequestSocketUiCallback.UiCallback<SimpleResult>());
        }
    }

    /**
     * The right bar button starts INVISIBLE; its click opens the blacklist confirmation.
     */
    private class ChatInfoSupportBar extends SupportBar {

        public ChatInfoSupportBar(SupportActivity activity) {
            super(activity);
            findViewByID(R.id.supportBarRight).setVisibility(View.INVISIBLE);
            findViewByID(R.id.supportBarRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAddToBlack();
                }
            });
        }
    }

    /**
     * Looks up its views in its constructor, so it must be created after setContentView.
     */
    private class ChatInfoView {

        private ImageView mImage;
        private TextView mTitle;
        private TextView mPrice;
        private TextView mTip1;
        private TextView mTip2;

        public ChatInfoView() {
            mImage = (ImageView) findViewByID(R.id.image);
            mTitle = (TextView) findViewByID(R.id.title);
            mPrice = (TextView) findViewByID(R.id.price);
            mTip1 = (TextView) findViewByID(R.id.tip1);
            mTip2 = (TextView) findViewByID(R.id.tip2);
        }

        /**
         * A null House leaves the current views unchanged.
         */
        private void putValues(House houseDetail) {
            if (houseDetail == null) {
                return;
            }

            mTitle.setText(houseDetail.title);
            // quotedPrice is parsed as a float and printed with no decimals. For example, "2500.6"
            // becomes "2501元/月" and "2500.4" becomes "2500元/月". A null or non-numeric value
            // throws, and the price is left blank.
            try {
                float price = Float.valueOf(houseDetail.quotedPrice);
                String priceText = String.format("%.0f", price);
                mPrice.setText(priceText + "元/月");
            } catch (Exception e) {
                mPrice.setText("");
            }
            mTip1.setText("区域：" + HouseUtil.getTip9(houseDetail));
            mTip2.setText("小区：" + houseDetail.villageName);
            ImageLoader.display(houseDetail.pictureUrl, mImage);
        }
    }

    private static class CloseKyjServiceApiAvailable implements Available {
        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Loads one House while a modal dialog is showing. mIsLoading and mIsLoadSuccess are guarded
     * by synchronized(this). The activity and the dialog views are held weakly, so a pending
     * request does not keep them alive.
     */
    private static class HouseDetailLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {

        private WeakReference<ChatInfoActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public HouseDetailLoader(ChatInfoActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<ChatInfoActivity>(supportActivity);
        }

        private ChatInfoActivity getChatInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling this while a load is running throws IllegalAccessError. After a successful load
         * it returns at once, and after a failed load it starts again.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                } else {
                    mIsLoading = true;
                }
            }
            load();
        }

        /**
         * Marks the load finished and clears the dialog references under the lock, then dismisses
         * outside it. From then on isAvailable reports false, because mDialog is null. It throws
         * if no load is running.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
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
         * The dialog ignores back and outside taps. Its Cancel button calls cancel(), which
         * reaches the OnCancelListener and ends the load as failed. The first request is sent from
         * the dialog's onCreate, so nothing starts until show() creates it.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("获取房源详情");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // These weak references exist only after onCreate, which the request callbacks
                    // depend on, since the request starts here too.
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

        /**
         * Hides the retry button while a request runs. This loader is passed both as the Available
         * and as the callback. If the activity is gone, no request is made.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            ChatInfoActivity activity = getChatInfoActivity();
            if (activity != null) {
                HouseDetailApi api = new HouseDetailApi(this);
                api.setHouseId(activity.mHouseId);
                api.execute(this);
            }
        }

        /**
         * Becomes false once the activity is gone, or once notifyLoadEnd has cleared mDialog.
         */
        @Override
        public boolean isAvailable() {
            ChatInfoActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network error keeps the load open and shows retry instead of ending it. Any other
         * outcome ends the load, counting success as e == null. So a reply with no House but no
         * exception still counts as success, and a later execute on this loader returns without
         * loading.
         */
        @Override
        protected void onShowEnd(ApiResponse<House> result, Exception e, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                ChatInfoActivity activity = getChatInfoActivity();
                if (activity != null) {
                    House house = null;
                    if (result != null) {
                        ApiResponse.Entity<House> entity = result.getEntity();
                        if (entity != null) {
                            house = entity.result;
                        }
                    }
                    if (house != null) {
                        activity.setHouse(house);
                    } else {
                        Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
                    }

                    notifyLoadEnd(e == null ? true : false);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<House> result, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取房源详情...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * Progress text appears only for positive percents; for example, 37.5 shows
         * "正在获取房源详情...37.5%".
         */
        @Override
        protected void onShowProgress(ApiResponse<House> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float percent = progressInfo.getProgressPercent();
                if (percent > 0) {
                    textView.setText("正在获取房源详情..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
}
