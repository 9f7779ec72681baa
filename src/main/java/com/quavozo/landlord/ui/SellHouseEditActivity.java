/*
 * Lets the user edit an existing for-sale house listing and submit the changes. On creation it
 * reads a house id from the launching intent, and HouseDataLoader fetches that listing through
 * HouseDetailPreApi while a blocking dialog is shown; putValues copies the result into the single
 * SellHouseInfo model and showValues refreshes the labels. The user then edits fields through
 * wheel dialogs, a checkbox grid dialog and child activities; each of these writes into the same
 * mSellHouseInfo and asks SellHouseInfoView to redraw one label. Child activities exchange objects
 * through the temporary memory store in MainData, and onActivityResult removes them. publishHouse
 * validates the model, then sends every field in one UpdateHouseResourceApi request whose callback
 * updates the publish label and finishes the activity on success.
 */
package com.quavozo.landlord.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.HouseDetailPreApi;
import com.quavozo.landlord.api.impl.UpdateHouseResourceApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.landlord.api.impl.entity.SimpleHouseContact;
import com.quavozo.landlord.api.impl.entity.SimpleHouseRoomType;
import com.quavozo.landlord.api.impl.entity.SimpleHouseTitle;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.HouseUtil;
import com.quavozo.landlord.widget.wheel.SimpleWheelView;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.landlord.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * The screen state lives in mSellHouseInfo. The helper classes below are inner classes, so they
 * read and write that model and the activity fields directly instead of receiving them as
 * parameters.
 */
public class SellHouseEditActivity extends SupportActivity {
    private Context mContext;
    private Intent mIntent;
    /**
     * The shared MainData instance supplies the logged-in user id for both requests and the
     * temporary memory store that passes objects to and from child activities.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private View mHouseType;
    private View mPlotSelector;
    private View mHouseRoomType;
    private View mRenovation;
    private View mHousePhoto;
    private View mPropertyRights;
    private View mHouseTitle;
    private View mContactDetail;
    private View mPublishBtn;
    private View mMoreDetail;
    private HouseTypeDialog mHouseTypeDialog;
    /**
     * Holds a 1-based property type: 1 to 3 from HouseTypeDialog, or the parsed propertyType after
     * loading. It is passed to the room type screen, and HouseMoreDialog uses it to choose its
     * option arrays: 1 or 2 selects the house arrays and any other value selects the villa arrays.
     */
    private int mHouseTypeFlag;

    private HouseMoreDialog mHouseMoreDialog;
    private RenovationDialog mRenovationDialog;
    private WheelViewDialog mWheelViewDialog;
    private SellHouseInfoView mSellHouseInfoView;

    private SellHouseInfo mSellHouseInfo;
    private TextView mPublishText;

    /**
     * Holds the token of the most recently created SellHouseApiAvailable. Each publish replaces
     * it, so only the latest update request still passes its availability check.
     */
    private Object mSellHouseTag;
    private SupportBar mSupportBar;

    /**
     * Loads the listing once behind a non-cancelable dialog that offers Cancel and Retry. It moves
     * from idle to loading, and then to succeeded or failed. It holds the activity only weakly and
     * reports itself unavailable once the dialog reference is cleared, so late callbacks can tell
     * the load is over.
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {
        private WeakReference<SellHouseEditActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Both flags are read and written only inside synchronized(this) blocks, which keeps the
         * checks in execute and notifyLoadEnd consistent with each other.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mHouseId;

        public HouseDataLoader(SellHouseEditActivity supportActivity, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SellHouseEditActivity>(supportActivity);

            mHouseId = houseId;
        }

        private SellHouseEditActivity getSellHouseEditActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling this while a load is running throws IllegalAccessError, and calling it after a
         * successful load does nothing. After a cancelled load it may run again, and a fresh
         * dialog is built each time.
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
         * Records the outcome and clears the dialog and view references inside the lock, then
         * dismisses the dialog outside it. Calling this when no load is running throws
         * IllegalStateException. Because mDialog becomes null, isAvailable returns false from here
         * on.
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
            // The first request is sent from the dialog's onCreate, which runs when show() is
            // first called. That way the text and retry views already exist and their weak
            // references are stored before any API callback reads them.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ((TextView) findViewByID(R.id.title)).setText("加载房源信息");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // These are stored in the loader's fields rather than the dialog's, because
                    // the API callbacks below run on the loader.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() calls the OnCancelListener below even though the dialog is
                            // not cancelable by the back key or an outside touch, so the load ends
                            // as failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends a new request through the same loader without building a
                            // new dialog; startAssestApi hides the button again.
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
            // The retry view reference always exists here, because the first call comes from the
            // dialog's onCreate after that reference was stored.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            SellHouseEditActivity activity = getSellHouseEditActivity();
            if (activity != null) {
                // The loader itself is passed as the request's availability and also as its
                // callback.
                HouseDetailPreApi api = new HouseDetailPreApi(this);

                api.setHouseId(mHouseId);
                // If the activity has already been collected, no request is sent and the dialog
                // stays open until the user presses Cancel.
                String userId = activity.mData.getUserData().getLoginUser(true).userId;
                api.setUserId(userId);

                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // This is true only while the activity still exists, the activity reports itself
            // available, and the load is still running, that is, between load() and notifyLoadEnd.
            SellHouseEditActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network exception keeps the dialog open and the load running, and the Retry button
            // is shown instead. Any other outcome fills the screen when an entity arrived, shows a
            // toast, and ends the load. The load counts as successful whenever the exception is
            // null, even when no entity came back.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                // If the dialog views are gone, this only logs and returns, so the load stays
                // marked as running.
                if (textView == null || btnRetry == null) {
                    // 对话框还没有加载或者什么的
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                    return;
                }

                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                SellHouseEditActivity activity = getSellHouseEditActivity();
                if (activity != null) {
                    if (result != null) {
                        ApiResponse.Entity<House> entity = result.getEntity();
                        if (entity != null) {
                            // putValues has to run before showValues, because showValues reads
                            // only the model that putValues fills and ignores its argument.
                            activity.putValues(entity.result);
                            activity.showValues(entity.result);
                            Toast.makeText(activity, "加载信息成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "加载信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "加载信息失败！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // This resets the text to the loading message, which also replaces the network error
            // text after a retry.
            TextView textView = mDialogText.get();
            if (textView == null) {
                // 对话框还没有加载或者什么的
                Logx.e("CityAreaLoader onShowLoading textView is null");
                return;
            }

            textView.setText("正在加载房源信息...");
        }

        @Override
        protected void onShowProgress(ApiResponse<House> result, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView == null) {
                // 对话框还没有加载或者什么的
                Logx.e("CityAreaLoader onShowProgress textView is null");
                return;
            }

            float percent = progressInfo.getProgressPercent();
            // A percent of zero or less leaves the current text unchanged, so the plain loading
            // message stays until real progress arrives.
            if (percent > 0) {
                textView.setText("正在加载房源信息..." + percent + "%");
            }
        }
    }

    /**
     * Acts as the availability token for one update request. The constructor writes its own new
     * tag object into the activity, so creating a later instance overwrites it. For example, if
     * publish A is followed by publish B, A's tag no longer matches and A reports itself
     * unavailable while B stays available.
     */
    private static class SellHouseApiAvailable extends WeakAvailable {
        private Object mSellHouseTag = new Object();

        public SellHouseApiAvailable(SellHouseEditActivity activity) {
            super(activity);

            activity.mSellHouseTag = mSellHouseTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                SellHouseEditActivity activity = (SellHouseEditActivity) getObject();
                // The tags are compared by reference, so only the exact object written by the
                // newest instance matches.
                if (activity != null && mSellHouseTag == activity.mSellHouseTag) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Shows the progress of the update request in the publish button label. It finishes the
     * activity on success and re-enables the button on failure. It holds the activity weakly and
     * does nothing once the activity is gone.
     */
    private static class SellHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<SellHouseEditActivity> mActivity;

        public SellHouseApiCallback(SellHouseEditActivity activity) {
            mActivity = WeakObject.create(activity);

            setFlagShow(7);
        }

        private SellHouseEditActivity getSellHouseActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            SellHouseEditActivity activity = getSellHouseActivity();
            if (activity != null) {
                activity.mPublishText.setText("正在修改...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            SellHouseEditActivity activity = getSellHouseActivity();
            if (activity != null) {
                // The request half is mapped to 0–50 and the response half to 50–100. For example,
                // 60% of the request shows 30, and 60% of the response shows 60/2+50 = 80. Any
                // other progress source throws. The cast assumes every progress object here is a
                // SocketApiProgressInfo.
                SocketApiProgressInfo apiProgressInfo = (SocketApiProgressInfo) progressInfo;
                int progress = (int) apiProgressInfo.getProgressPercent();
                if (apiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    progress = progress / 2;
                } else if (apiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    progress = progress / 2 + 50;
                } else {
                    throw new IllegalAccessError("error progress from " + apiProgressInfo.getFrom());
                }

                activity.mPublishText.setText("正在修改..." + progress + "%");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            SellHouseEditActivity activity = getSellHouseActivity();
            if (activity != null) {
                // Only a response with status code 0 counts as success, and success closes the
                // screen. In the other two cases the label shows whether an exception occurred,
                // and the publish button is enabled again so the user can retry.
                if (result != null && result.getStatusCode() == 0) {
                    activity.mPublishText.setText("修改成功");
                    Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else if (exception != null) {
                    activity.mPublishText.setText("修改异常");
                    activity.mPublishBtn.setEnabled(true);
                } else {
                    activity.mPublishText.setText("修改失败");
                    activity.mPublishBtn.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_sell_house);
        mContext = this;

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_sell_house_title_text));
        mSellHouseInfo = new SellHouseInfo();
        // This must follow setContentView, because the constructor looks up its label views in
        // this layout.
        mSellHouseInfoView = new SellHouseInfoView(this);
        mHouseTypeDialog = new HouseTypeDialog(mContext);
        mRenovationDialog = new RenovationDialog(mContext);
        mHouseMoreDialog = new HouseMoreDialog(mContext);
        mWheelViewDialog = new WheelViewDialog(mContext);

        mHouseType = findViewById(R.id.houseTypeLayout);
        mHouseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHouseTypeDialog != null) {
                    mHouseTypeDialog.show();
                }
            }
        });

        mPlotSelector = findViewById(R.id.plotLayout);
        mPlotSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen plot comes back in onActivityResult under REQUEST_CODE_PLOT, keyed as
                // "plot_info" in the temporary store.
                mIntent = new Intent(mContext, KeywordsSelectorActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_PLOT);
            }
        });

        mHouseRoomType = findViewById(R.id.houseRoomTypeLayout);
        mHouseRoomType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A property type is required first, because the room type screen receives
                // mHouseTypeFlag as an extra.
                if (EmptyUtil.isEmpty(mSellHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                mIntent = new Intent(mContext, HouseRoomTypeActivity.class);
                mIntent.putExtra("extra_house_type_tag", mHouseTypeFlag);
                mIntent.putExtra("extra_house_room_flag", "extra_house_room_sell_house");
                // The current room type is placed in the temporary store keyed to this intent as
                // "room_type_info_edit". The edited object comes back under "room_type_info".
                mData.getTmpMemoryData().putIntentObject(mIntent, "room_type_info_edit",
                        mSellHouseInfo.mSimpleHouseRoomType);
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_ROOM_TYPE);
            }
        });

        mRenovation = findViewById(R.id.renovationLayout);
        mRenovation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRenovationDialog.show();
            }
        });

        mHousePhoto = findViewById(R.id.housePhotoLayout);
        mHousePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, PictureListActivity.class);
                // The guid is passed only when one is known, so the picture screen can open for an
                // existing photo set.
                if (!EmptyUtil.isEmpty(mSellHouseInfo.mGuid)) {
                    mIntent.putExtra("extra_guid", mSellHouseInfo.mGuid);
                }
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
            }
        });

        mPropertyRights = findViewById(R.id.propertyRightsLayout);
        mPropertyRights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWheelViewDialog.show();
            }
        });

        mHouseTitle = findViewById(R.id.houseTitleLayout);
        mHouseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, TitleDetailActivity.class);
                // The current title object goes out as "title_info_edit", and the result is read
                // back as "title_info".
                mData.getTmpMemoryData().putIntentObject(mIntent, "title_info_edit",
                        mSellHouseInfo.mSimpleHouseTitle);
                startActivityForResult(mIntent, REQUEST_CODE_TITLE);
            }
        });

        mContactDetail = findViewById(R.id.contactDetailLayout);
        mContactDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, ContactDetailActivity.class);
                // The current contact goes out as "contact_info_edit", and the result is read back
                // as "contact_info".
                mData.getTmpMemoryData().putIntentObject(mIntent, "contact_info_edit",
                        mSellHouseInfo.mSimpleHouseContact);
                startActivityForResult(mIntent, REQUEST_CODE_CONTACT);
            }
        });

        mMoreDetail = findViewById(R.id.houseMoreLayout);
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The property type is required because HouseMoreDialog chooses its option lists
                // from mHouseTypeFlag.
                if (EmptyUtil.isEmpty(mSellHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mHouseMoreDialog != null) {
                    mHouseMoreDialog.show();
                }
            }
        });

        mPublishBtn = findViewByID(R.id.publishBtn);
        mPublishText = (TextView) findViewByID(R.id.publishText);
        // SellHouseApiCallback rewrites this label with progress and the final status while an
        // update runs.
        mPublishText.setText("修改");
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishHouse();
            }
        });

        // The id comes from the launching intent and is passed on unchecked. The loader's result,
        // not this value, later sets mSellHouseInfo.mHouseId.
        String houseId = getIntent().getStringExtra("extra_sell_house_edit_house_id");

        HouseDataLoader dataLoader = new HouseDataLoader(this, houseId);
        dataLoader.execute();
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows a toast and stops.
     * getPriceText also copies the trimmed edit text into mPrice as a side effect, which is how
     * the typed price reaches setQuotedPrice. An empty price shows two toasts: one from
     * getPriceText and then the one here.
     */
    private void publishHouse() {
        if (EmptyUtil.isEmpty(mSellHouseInfo.mPropertyTypeId)) {
            showToast("请选择房屋类型");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mSearchAutoCompleteInfo)) {
            showToast("请选择房源所在小区");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mSimpleHouseRoomType)) {
            showToast("请填写房屋户型信息");
        } else if (mSellHouseInfo.mSimpleHouseRoomType.houseTypeText.equals("")) {
            showToast("请选择房屋户型信息中的类型");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mPropertyRights)) {
            showToast("请选择产权性质信息");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.getPriceText())) {
            showToast("请填写售价");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mSimpleHouseTitle)) {
            showToast("请填写标题信息");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mSimpleHouseContact)) {
            showToast("请填写联系人信息");
        } else {
            // The button stays disabled until the callback re-enables it on failure, or until the
            // activity finishes on success, so an update cannot be sent twice at once.
            mPublishBtn.setEnabled(false);
            mPublishText.setText("正在修改...");

            String userId = mData.getUserData().getLoginUser(true).userId;
            // A new availability object is created for every publish, which makes any earlier
            // update request still in flight unavailable.
            UpdateHouseResourceApi api = new UpdateHouseResourceApi(new SellHouseApiAvailable(this));
            api.setUserId(userId);

            api.setType("1");
            api.setPropertyType(mSellHouseInfo.mPropertyTypeId);
            api.setHouseId(mSellHouseInfo.mHouseId);
            api.setAddress(mSellHouseInfo.mSearchAutoCompleteInfo.address);
            api.setBusinessId(mSellHouseInfo.mSearchAutoCompleteInfo.businessId);
            api.setBusinessName(mSellHouseInfo.mSearchAutoCompleteInfo.businessName);
            api.setCityId(mSellHouseInfo.mSearchAutoCompleteInfo.cityId);
            api.setCityName(mSellHouseInfo.mSearchAutoCompleteInfo.cityName);
            api.setDistrictId(mSellHouseInfo.mSearchAutoCompleteInfo.distinctId);
            api.setDistrictName(mSellHouseInfo.mSearchAutoCompleteInfo.distinctName);
            api.setVillageId(mSellHouseInfo.mSearchAutoCompleteInfo.villageId);
            api.setVillageName(mSellHouseInfo.mSearchAutoCompleteInfo.villageName);
            api.setRoom(mSellHouseInfo.mSimpleHouseRoomType.roomId);
            api.setHall(mSellHouseInfo.mSimpleHouseRoomType.hallId);
            api.setToilet(mSellHouseInfo.mSimpleHouseRoomType.toiletId);
            api.setKitchen(mSellHouseInfo.mSimpleHouseRoomType.kitchenId);
            api.setBalcony(mSellHouseInfo.mSimpleHouseRoomType.balconyId);
            api.setBuildingArea(mSellHouseInfo.mSimpleHouseRoomType.buildingAreaId);
            api.setOrientation(mSellHouseInfo.mSimpleHouseRoomType.orientationId);
            api.setFloar(mSellHouseInfo.mSimpleHouseRoomType.floarId);
            api.setAllFloar(mSellHouseInfo.mSimpleHouseRoomType.allFloarId);
            api.setHouseType(mSellHouseInfo.mSimpleHouseRoomType.houseTypeId);
            api.setBuildingType(mSellHouseInfo.mSimpleHouseRoomType.buildingTypeId);
            api.setRenovation(mSellHouseInfo.mRenovationId);
            api.setRightYears(mSellHouseInfo.mPropertyYearId);
            api.setPropertyRight(mSellHouseInfo.mPropertyRightsId);
            api.setBuildingYear(mSellHouseInfo.mBuildingYearId);
            api.setQuotedPrice(mSellHouseInfo.mPrice);
            api.setTitle(mSellHouseInfo.mSimpleHouseTitle.houseTitle);
            api.setDescription(mSellHouseInfo.mSimpleHouseTitle.houseDetail);
            api.setUserName(mSellHouseInfo.mSimpleHouseContact.contactName);
            api.setMoblie(mSellHouseInfo.mSimpleHouseContact.contactPhone);
            // The viewing time is sent as the start and stop ids joined by a hyphen, the same form
            // putValues splits on load. For example, start id 3 and stop id 7 are sent as "3-7".
            api.setLookHouseDate(mSellHouseInfo.mSimpleHouseContact.startTimeId + "-"
                    + mSellHouseInfo.mSimpleHouseContact.stopTimeId);
            api.setGuid(mSellHouseInfo.mGuid);
            api.setPicType(mSellHouseInfo.mPicType);
            api.setPicId(mSellHouseInfo.mPicId);
            // Until the more-info dialog is confirmed, the ids loaded with the listing are sent.
            api.setFeatures(mSellHouseInfo.mFeatureCheckedList == null && mSellHouseInfo.mFeaturesIds != null
                    ? mSellHouseInfo.mFeaturesIds : mSellHouseInfo.getFeatrueText());
            // Supporting facilities follow the same rule as features. Choosing a new house type
            // clears the checked lists only when they already exist, so while they are still null
            // the loaded id strings continue to be sent.
            api.setSupportingFacilities(mSellHouseInfo.mSupportingCheckedList == null
                    && mSellHouseInfo.mSupportingIds != null
                    ? mSellHouseInfo.mSupportingIds : mSellHouseInfo.getSupportingText());

            api.setRentType("0");
            api.setIsOnePrice("0");

            api.execute(new SellHouseApiCallback(this));
        }
    }

    /**
     * Empty messages are ignored, so callers can pass an optional text.
     */
    private void showToast(String msg) {
        if (!EmptyUtil.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each branch acts only on RESULT_OK with non-null data, and a result that arrives without
     * them is ignored. Objects are removed from the temporary store, so each one is consumed once.
     * Only the label that matches the request is refreshed. Request codes this screen does not own
     * go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PLOT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SearchAutoCompleteInfo autoCompleteInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData()
                        .removeIntentObject(data, "plot_info");
                if (autoCompleteInfo != null) {
                    mSellHouseInfo.mSearchAutoCompleteInfo = autoCompleteInfo;
                    mSellHouseInfoView.updatePlotView();
                }
            }
        } else if (requestCode == REQUEST_CODE_TITLE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SimpleHouseTitle title = (SimpleHouseTitle) mData.getTmpMemoryData().removeIntentObject(data,
                        "title_info");
                if (title != null) {
                    mSellHouseInfo.mSimpleHouseTitle = title;
                    mSellHouseInfoView.updateTitleView();
                }
            }
        } else if (requestCode == REQUEST_CODE_CONTACT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SimpleHouseContact contact = (SimpleHouseContact) mData.getTmpMemoryData().removeIntentObject(data,
                        "contact_info");
                if (contact != null) {
                    mSellHouseInfo.mSimpleHouseContact = contact;
                    mSellHouseInfoView.updateContactView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Each extra overwrites the stored value only when it is non-empty, so a result
                // that lacks one keeps the earlier value. No label shows photo state, so nothing
                // is refreshed.
                String guid = data.getStringExtra("extra_guid");
                String pictrueType = data.getStringExtra("extra_pictrue_type");
                String pictrueId = data.getStringExtra("extra_pictrue_id");

                if (!EmptyUtil.isEmpty(guid)) {
                    mSellHouseInfo.mGuid = guid;
                }
                if (!EmptyUtil.isEmpty(pictrueType)) {
                    mSellHouseInfo.mPicType = pictrueType;
                }
                if (!EmptyUtil.isEmpty(pictrueId)) {
                    mSellHouseInfo.mPicId = pictrueId;
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_ROOM_TYPE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SimpleHouseRoomType roomType = (SimpleHouseRoomType) mData.getTmpMemoryData().removeIntentObject(data,
                        "room_type_info");
                if (roomType != null) {

                    System.out.println("SimpleHouseRoomType Object:" + roomType);
                    mSellHouseInfo.mSimpleHouseRoomType = roomType;
                    mSellHouseInfoView.updateHouseRoomTypeView();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Copies the array into a new modifiable list in the same order, and the wheel dialogs are
     * built from that list.
     */
    public List<String> addDataList(String[] dataArray) {
        List<String> dataList = new ArrayList<String>();

        for (int i = 0; i < dataArray.length; i++) {
            dataList.add(dataArray[i]);
        }
        return dataList;
    }

    /**
     * These codes route child results in onActivityResult, so each one must stay distinct.
     */
    private static final int REQUEST_CODE_PLOT = 1;
    private static final int REQUEST_CODE_HOUSE_ROOM_TYPE = 2;
    private static final int REQUEST_CODE_HOUSE_PHOTO = 3;
    private static final int REQUEST_CODE_TITLE = 4;
    private static final int REQUEST_CODE_CONTACT = 5;

    /**
     * Offers a wheel of three property types. Picking index i stores id and flag i+1. For example,
     * the third entry gives id "3" and flag 3, which HouseMoreDialog treats as the villa option
     * set.
     */
    private class HouseTypeDialog {
        private final Context mContext;
        private final String mDataArr[] = {"住宅", "公寓", "别墅"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int index, String item) {
                mSellHouseInfo.mPropertyTypeId = (index + 1) + "";
                mSellHouseInfo.mPropertyTypeText = mDataArr[index];

                mHouseTypeFlag = index + 1;

                mSellHouseInfoView.updateHouseTypeView();

                // Changing the property type resets the room type's house type to id "1" with
                // empty text. The empty text makes publishHouse refuse to submit until the room
                // type is chosen again.
                if (mSellHouseInfo.mSimpleHouseRoomType != null) {
                    mSellHouseInfo.mSimpleHouseRoomType.houseTypeId = "1";
                    mSellHouseInfo.mSimpleHouseRoomType.houseTypeText = "";

                    Toast.makeText(mContext, "请重新选择房屋户型中类型选项", Toast.LENGTH_LONG).show();
                }
                // The checked feature and supporting lists store indexes into arrays that depend
                // on the property type, so they are cleared to stop stale indexes from pointing at
                // different options.
                clearHouseMoreInfo();
            }

            @Override
            public void onWheelViewCancel() {
            }
        };

        public HouseTypeDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0,
                    DimenUtil.dp2px(150));
        }

        /**
         * The listener and the title are set again on every show, after the wheel dialog is
         * displayed.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋类型");
        }

        private void clearHouseMoreInfo() {
            if (mSellHouseInfo.mFeatureCheckedList != null) {
                mSellHouseInfo.mFeatureCheckedList.clear();
            }

            if (mSellHouseInfo.mSupportingCheckedList != null) {
                mSellHouseInfo.mSupportingCheckedList.clear();
            }

            mSellHouseInfoView.updateMoreInfoView();
        }
    }

    /**
     * Offers a wheel of five renovation levels, and index i is stored as id i+1. For example, the
     * fourth entry is sent as renovation "4".
     */
    private class RenovationDialog {
        private final Context mContext;
        private final String mDataArr[] = {"毛坯", "简单装修", "中等装修", "精装修", "豪华装修"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int index, String item) {
                mSellHouseInfo.mRenovationId = (index + 1) + "";
                mSellHouseInfo.mRenovationText = mDataArr[index];

                mSellHouseInfoView.updateRenovationView();
            }

            @Override
            public void onWheelViewCancel() {
            }
        };

        public RenovationDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0,
                    DimenUtil.dp2px(150));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋装修情况");
        }

    }

    /**
     * Shows two checkbox grids, listing features and supporting facilities. The dialog is rebuilt
     * on every show and preselects items from the model's checked lists, which store positions in
     * these grids. Its choices are written back only on OK.
     */
    private class HouseMoreDialog {
        private final Context mContext;
        private int mHouseTypeTag = 1;
        private FreeDialog mHouseMoreDialog;
        private TextView mDialogTitleText;
        private View mCancelBtn;
        private View mOkBtn;

        private GridView mFeaturesGridView;
        private List<SimpleCheckboxInfo> mFeaturesDataList;
        private HouseMoreFeaturesAdapter mFeaturesAdapter;
        /**
         * House features have eleven entries and villa features have nine, so the same index can
         * name different options depending on which array was shown.
         */
        private String mHouseFeaturesDataArr[] = {"学区房", "独家委托", "地铁房", "商住两用", "满五唯一", "房本满五年", "LOFT", "复式", "平房", "小户型", "不限购"};
        private String mVillaFeaturesDataArr[] = {"学区房", "独家委托", "商住两用", "满五唯一", "房本满五年", "LOFT", "复式", "平房", "不限购"};

        private GridView mSupportingGridView;
        private List<SimpleCheckboxInfo> mSupportingDataList;
        private HouseMoreSupportingAdapter mSupportingAdapter;
        /**
         * House supporting facilities have nine entries and villa supporting facilities have six.
         */
        private String mHouseSupportingDataArr[] = {"煤气/天然气", "暖气", "电梯", "车位", "车库", "地下室", "花园", "露台", "阁楼"};
        private String mVillaSupportingDataArr[] = {"车库", "车位", "露台", "阁楼", "游泳池", "阳光房"};

        public HouseMoreDialog(Context context) {
            mContext = context;
        }

        /**
         * A new dialog is created on every show. show() runs onCreate, and so initView, before
         * returning, so the adapters exist by the time putValues runs.
         */
        private void initDialog() {
            mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_house_more_detail) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mHouseMoreDialog.setCanceledOnTouchOutside(true);
            mHouseMoreDialog.show();
        }

        /**
         * Clears the list and refills it with unchecked entries whose ids are 1-based positions.
         * getMoreInfoChecked later replaces these ids with the ConstantValues ids.
         */
        private void addData(String[] dataArr, List<SimpleCheckboxInfo> dataList) {
            dataList.clear();
            for (int i = 0; i < dataArr.length; i++) {
                SimpleCheckboxInfo info = new SimpleCheckboxInfo();
                info.id = (i + 1) + "";
                info.name = dataArr[i];

                dataList.add(info);
            }
        }

        private void initView() {
            // The type is read at show time, so a type changed since the last show takes effect
            // here.
            mHouseTypeTag = mHouseTypeFlag;

            mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("更多房源信息");

            // The lists are reused across shows. addData clears them, which resets every flag, and
            // putValues then re-marks the saved choices.
            if (mFeaturesDataList == null) {
                mFeaturesDataList = new ArrayList<SimpleCheckboxInfo>();
            }

            if (mSupportingDataList == null) {
                mSupportingDataList = new ArrayList<SimpleCheckboxInfo>();
            }

            if (mHouseTypeTag == 1 || mHouseTypeTag == 2) {
                addData(mHouseFeaturesDataArr, mFeaturesDataList);
                addData(mHouseSupportingDataArr, mSupportingDataList);
            } else {
                addData(mVillaFeaturesDataArr, mFeaturesDataList);
                addData(mVillaSupportingDataArr, mSupportingDataList);
            }

            mFeaturesGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.featuresGridView);
            mFeaturesAdapter = new HouseMoreFeaturesAdapter(mContext, mFeaturesDataList);
            mFeaturesGridView.setAdapter(mFeaturesAdapter);

            mSupportingGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.supportingGridView);
            mSupportingAdapter = new HouseMoreSupportingAdapter(mContext, mSupportingDataList);
            mSupportingGridView.setAdapter(mSupportingAdapter);

            mFeaturesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // At most five features can be checked. When five are already checked, a sixth
                    // is refused with a toast, while unchecking is always allowed.
                    if (mFeaturesDataList.get(position).flag) {
                        mFeaturesDataList.get(position).flag = false;
                    } else {
                        if (getFeaturesCheckedCount() < 5) {
                            mFeaturesDataList.get(position).flag = true;
                        } else {
                            Toast.makeText(mContext, "最多只可以选择5项", Toast.LENGTH_SHORT).show();
                        }
                    }

                    mFeaturesAdapter.notifyDataSetChanged();
                }
            });

            mSupportingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Supporting facilities have no limit, so a tap simply toggles the item.
                    if (mSupportingDataList.get(position).flag) {
                        mSupportingDataList.get(position).flag = false;
                    } else {
                        mSupportingDataList.get(position).flag = true;
                    }

                    mSupportingAdapter.notifyDataSetChanged();
                }
            });

            mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves the model's checked lists untouched, so the next show starts
                    // again from the last confirmed choices.
                    mHouseMoreDialog.dismiss();
                }
            });

            mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is updated before the label is refreshed, because
                    // updateMoreInfoView reads the model's lists.
                    getMoreInfoChecked();
                    mSellHouseInfoView.updateMoreInfoView();
                    mHouseMoreDialog.dismiss();
                }
            });
        }

        private void show() {
            initDialog();

            putValues();
        }

        /**
         * Items are re-marked by stored index, which assumes the same option arrays as when they
         * were saved. The id strings loaded with the listing are not applied here, so a listing
         * that has not been confirmed in this dialog opens with nothing checked.
         */
        private void putValues() {
            if (mSellHouseInfo.mFeatureCheckedList != null) {
                for (int i = 0; i < mSellHouseInfo.mFeatureCheckedList.size(); i++) {
                    mFeaturesDataList.get(mSellHouseInfo.mFeatureCheckedList.get(i).index).flag = true;
                }
                mFeaturesAdapter.notifyDataSetChanged();
            }
            if (mSellHouseInfo.mSupportingCheckedList != null) {
                for (int i = 0; i < mSellHouseInfo.mSupportingCheckedList.size(); i++) {
                    mSupportingDataList.get(mSellHouseInfo.mSupportingCheckedList.get(i).index).flag = true;
                }
                mSupportingAdapter.notifyDataSetChanged();
            }
        }

        private int getFeaturesCheckedCount() {
            int count = 0;
            // The adapter count equals the features list size, because the adapter wraps that same
            // list.
            for (int i = 0; i < mFeaturesAdapter.getCount(); i++) {
                if (mFeaturesDataList.get(i).flag) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Rebuilds both model lists from the grid flags. Each entry keeps its grid index, while
         * its id is looked up from ConstantValues by name, and entries whose id comes back as "0"
         * are dropped. After the first confirm both lists are non-null, so publishHouse sends
         * their joined ids, possibly empty, instead of the loaded strings.
         */
        private void getMoreInfoChecked() {
            if (mSellHouseInfo.mSupportingCheckedList == null) {
                mSellHouseInfo.mSupportingCheckedList = new ArrayList<SimpleCheckboxInfo>();
            } else {
                mSellHouseInfo.mSupportingCheckedList.clear();
            }

            if (mSellHouseInfo.mFeatureCheckedList == null) {
                mSellHouseInfo.mFeatureCheckedList = new ArrayList<SimpleCheckboxInfo>();
            } else {
                mSellHouseInfo.mFeatureCheckedList.clear();
            }

            for (int i = 0; i < mFeaturesDataList.size(); i++) {
                if (mFeaturesDataList.get(i).flag) {
                    SimpleCheckboxInfo info = new SimpleCheckboxInfo();
                    info.index = i;
                    info.id = ConstantValues.getFeatureId(mFeaturesDataList.get(i).name) + "";
                    info.name = mFeaturesDataList.get(i).name;
                    info.flag = true;

                    if (!info.id.equals("0")) {
                        mSellHouseInfo.mFeatureCheckedList.add(info);
                    }
                }
            }

            for (int i = 0; i < mSupportingDataList.size(); i++) {
                if (mSupportingDataList.get(i).flag) {
                    SimpleCheckboxInfo info = new SimpleCheckboxInfo();
                    info.index = i;
                    info.id = ConstantValues.getSupportingId(mSupportingDataList.get(i).name) + "";
                    info.name = mSupportingDataList.get(i).name;
                    info.flag = true;

                    if (!info.id.equals("0")) {
                        mSellHouseInfo.mSupportingCheckedList.add(info);
                    }
                }
            }
        }
    }

    /**
     * Displays the shared feature list. A checked item is shown by its background drawable rather
     * than by the CheckBox's own state, and the grid's item click handler flips the flag. Recycled
     * views keep their holder under the featuresGridView id.
     */
    private class HouseMoreFeaturesAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreFeaturesAdapter(Context context, List<SimpleCheckboxInfo> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);

                holder.mBox = (CheckBox) SupportActivity.findViewByID(convertView, R.id.box);
                // Android requires the key of setTag(int, Object) to be a resource id, which is
                // why a layout id is used as the key.
                convertView.setTag(R.id.featuresGridView, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.featuresGridView);
            }

            holder.mBox.setText(mDataList.get(position).name);

            if (mDataList.get(position).flag) {
                holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
            } else {
                holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
            }

            return convertView;
        }

        class ViewHolder {
            private CheckBox mBox;
        }
    }

    /**
     * Mirrors HouseMoreFeaturesAdapter for the supporting list, but stores its holder under the
     * supportingGridView id.
     */
    private class HouseMoreSupportingAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreSupportingAdapter(Context context, List<SimpleCheckboxInfo> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);

                holder.mBox = (CheckBox) SupportActivity.findViewByID(convertView, R.id.box);
                convertView.setTag(R.id.supportingGridView, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.supportingGridView);
            }

            holder.mBox.setText(mDataList.get(position).name);

            if (mDataList.get(position).flag) {
                holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
            } else {
                holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
            }

            return convertView;
        }

        class ViewHolder {
            private CheckBox mBox;
        }
    }

    /**
     * Shows three wheels in one dialog: property term, property right kind and building age. The
     * dialog is rebuilt on every show, and OK writes all three choices into the model together.
     */
    private class WheelViewDialog {
        private final Context mContext;
        private FreeDialog mDialog;
        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private WheelView mWheelView3;
        private TextView mDialogTitleText;
        private View mOkBtn;
        private View mCancelBtn;
        private String[] mDataArray1 = {"70年产权", "50年产权", "40年产权", "50年使用权", "40年使用权", "永久使用权"};
        private String[] mDataArray2 = {"个人产权", "单位产权", "经济适用房", "限价房", "使用权"};
        private String[] mDataArray3 = {"2005年以后", "2001~2005", "1991~2000", "1981~1990", "1980年以前"};

        public WheelViewDialog(Context context) {
            mContext = context;
        }

        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_property_rights) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    initView();

                    // The wheels are bound to their data only after initView has found them,
                    // because the wheel fields are null before that.
                    new SimpleWheelView(mContext, addData(mDataArray1), mWheelView1);
                    new SimpleWheelView(mContext, addData(mDataArray2), mWheelView2);
                    new SimpleWheelView(mContext, addData(mDataArray3), mWheelView3);
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        private List<String> addData(String[] dataArray) {
            List<String> dataList = new ArrayList<String>();

            for (int i = 0; i < dataArray.length; i++) {
                dataList.add(dataArray[i]);
            }
            return dataList;
        }

        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);

            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("产权性质");

            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();

                    // Term and right ids are index+1, while the building year id is the raw index.
                    // For example, choosing the first entry of every wheel stores "1", "1" and
                    // "0".
                    mSellHouseInfo.mPropertyYearId = (mWheelView1.getCurrentItem() + 1) + "";
                    mSellHouseInfo.mPropertyYear = mDataArray1[mWheelView1.getCurrentItem()];

                    mSellHouseInfo.mPropertyRightsId = (mWheelView2.getCurrentItem() + 1) + "";
                    mSellHouseInfo.mPropertyRights = mDataArray2[mWheelView2.getCurrentItem()];

                    mSellHouseInfo.mBuildingYearId = mWheelView3.getCurrentItem() + "";
                    mSellHouseInfo.mBuildingYear = mDataArray3[mWheelView3.getCurrentItem()];

                    mSellHouseInfoView.updatePropertyView();
                }
            });
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Holds the form's label views. Each update method first takes the current model reference and
     * writes its label only when the relevant value is non-empty, so an empty value leaves the
     * previous text showing.
     */
    private class SellHouseInfoView {
        private TextView mHouseType;
        private TextView mPlot;
        private TextView mHouseRoomType;
        private TextView mRenovation;
        private TextView mPropertyRight;
        private TextView mHouseTitle;
        private TextView mHouseContact;
        private EditText mPriceEdit;
        private TextView mMoreInfo;
        private SellHouseInfo mHouseInfo;

        public SellHouseInfoView(SupportActivity activity) {
            // The views are looked up through the enclosing activity's findViewByID.
            mHouseType = (TextView) findViewByID(R.id.houseType);
            mPlot = (TextView) findViewByID(R.id.plot);
            mHouseRoomType = (TextView) findViewByID(R.id.houseRoomType);
            mRenovation = (TextView) findViewByID(R.id.renovation);
            mPropertyRight = (TextView) findViewByID(R.id.propertyRights);
            mHouseTitle = (TextView) findViewByID(R.id.houseTitle);
            mPriceEdit = (EditText) findViewByID(R.id.priceEdit);
            mHouseContact = (TextView) findViewByID(R.id.houseContact);
            mMoreInfo = (TextView) findViewByID(R.id.moreInfo);
        }

        private void updateView() {
            mHouseInfo = mSellHouseInfo;
        }

        private void updateHouseTypeView() {
            updateView();

            if (!EmptyUtil.isEmpty(mHouseInfo.mPropertyTypeText)) {
                mHouseType.setText(mHouseInfo.mPropertyTypeText);
            }
        }

        private void updatePlotView() {
            updateView();

            if (!EmptyUtil.isEmpty(mHouseInfo.mSearchAutoCompleteInfo)) {
                mPlot.setText(mHouseInfo.mSearchAutoCompleteInfo.villageName + "小区");
            }
        }

        private void updateHouseRoomTypeView() {
            updateView();

            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseRoomType)) {
                // floarId and allFloarId are used rather than their texts, so the floor unit
                // appears only once. For example, 3室2厅1卫1厨1阳台, orientation text 南, and floors 5 of
                // 18 give 3室2厅1卫1厨1阳台—南向5/18层.
                mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
                        + mHouseInfo.mSimpleHouseRoomType.hallText
                        + mHouseInfo.mSimpleHouseRoomType.toiletText
                        + mHouseInfo.mSimpleHouseRoomType.kitchenText
                        + mHouseInfo.mSimpleHouseRoomType.balconyText + "—"
                        + mHouseInfo.mSimpleHouseRoomType.orientationText + "向"
                        + mHouseInfo.mSimpleHouseRoomType.floarId + "/"
                        + mHouseInfo.mSimpleHouseRoomType.allFloarId + "层");
            }
        }

        private void updateRenovationView() {
            updateView();

            // The id is checked but the text is shown, so a loaded id with no matching text shows
            // null.
            if (!EmptyUtil.isEmpty(mHouseInfo.mRenovationId)) {
                mRenovation.setText(mHouseInfo.mRenovationText);
            }
        }

        private void updateTitleView() {
            updateView();

            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseTitle)) {
                mHouseTitle.setText(mHouseInfo.mSimpleHouseTitle.houseTitle);
            }
        }

        private void updateContactView() {
            updateView();

            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseContact)) {
                mHouseContact.setText(mHouseInfo.mSimpleHouseContact.contactName + "  "
                        + mHouseInfo.mSimpleHouseContact.contactPhone);
            }
        }

        private void updatePropertyView() {
            updateView();

            // Shows term, right kind and building age joined by dashes, and the year id alone
            // decides whether the label is written.
            if (!EmptyUtil.isEmpty(mHouseInfo.mPropertyYearId)) {
                mPropertyRight.setText(mHouseInfo.mPropertyYear + "—"
                        + mHouseInfo.mPropertyRights + "—建于"
                        + mHouseInfo.mBuildingYear);
            }
        }

        private void updateMoreInfoView() {
            updateView();

            // The hint is shown when both lists are null or empty. Otherwise the names are joined
            // with a trailing slash each; for example, 学区房 in features and 电梯 in supporting give
            // "学区房/电梯/".
            if ((mSellHouseInfo.mFeatureCheckedList == null || mSellHouseInfo.mFeatureCheckedList.size() == 0)
                    && (mSellHouseInfo.mSupportingCheckedList == null || mSellHouseInfo.mSupportingCheckedList.size() == 0)) {
                mMoreInfo.setText(getResources().getString(R.string.sell_house_more_hint_text));
            } else {
                StringBuilder showText = new StringBuilder();
                showText.delete(0, showText.length());

                for (int i = 0; i < mSellHouseInfo.mFeatureCheckedList.size(); i++) {
                    showText.append(mSellHouseInfo.mFeatureCheckedList.get(i).name + "/");
                }

                for (int i = 0; i < mSellHouseInfo.mSupportingCheckedList.size(); i++) {
                    showText.append(mSellHouseInfo.mSupportingCheckedList.get(i).name + "/");
                }

                mMoreInfo.setText(showText.toString());
            }
        }
    }

    /**
     * Refreshes every label except the more-info label, reading only from mSellHouseInfo. The
     * price field is filled directly by putValues instead.
     */
    private void showValues(House data) {
        mSellHouseInfoView.updateHouseTypeView();
        mSellHouseInfoView.updatePlotView();
        mSellHouseInfoView.updateHouseRoomTypeView();
        mSellHouseInfoView.updateRenovationView();
        mSellHouseInfoView.updatePropertyView();
        mSellHouseInfoView.updateTitleView();
        mSellHouseInfoView.updateContactView();
    }

    /**
     * Copies a loaded House into the model and creates each missing sub-object first. A null
     * result or an empty houseId returns before anything is changed. A propertyType that is not an
     * integer makes Integer.parseInt throw.
     */
    private void putValues(House result) {
        if (result == null) {
            System.out.print(result + "--///");
            return;
        }

        if (EmptyUtil.isEmpty(result.houseId)) {
            Logx.e("update sellHouse: houseId is null.");
            return;
        }

        mSellHouseInfo.mHouseId = result.houseId;

        // The parsed property type also sets the flag that chooses the more-info option arrays and
        // is passed to the room type screen.
        mHouseTypeFlag = Integer.parseInt(result.propertyType);
        mSellHouseInfo.mPropertyTypeId = result.propertyType;
        mSellHouseInfo.mPropertyTypeText = ConstantValues.getpropertyTypeStr(Integer.parseInt(result.propertyType));

        // 地址
        if (mSellHouseInfo.mSearchAutoCompleteInfo == null) {
            mSellHouseInfo.mSearchAutoCompleteInfo = new SearchAutoCompleteInfo();
        }

        mSellHouseInfo.mSearchAutoCompleteInfo.address = result.address;
        mSellHouseInfo.mSearchAutoCompleteInfo.businessId = result.businessId;
        mSellHouseInfo.mSearchAutoCompleteInfo.businessName = result.businessName;
        mSellHouseInfo.mSearchAutoCompleteInfo.cityId = result.cityId;
        mSellHouseInfo.mSearchAutoCompleteInfo.cityName = result.cityName;
        mSellHouseInfo.mSearchAutoCompleteInfo.distinctId = result.districtId;
        mSellHouseInfo.mSearchAutoCompleteInfo.distinctName = result.districtName;
        mSellHouseInfo.mSearchAutoCompleteInfo.villageId = result.villageId;
        mSellHouseInfo.mSearchAutoCompleteInfo.villageName = result.villageName;

        // 房屋
        if (mSellHouseInfo.mSimpleHouseRoomType == null) {
            mSellHouseInfo.mSimpleHouseRoomType = new SimpleHouseRoomType();
        }
        mSellHouseInfo.mSimpleHouseRoomType.roomId = result.room;
        // Each display text is the raw value with its unit appended. For example, room "3" becomes
        // "3室".
        mSellHouseInfo.mSimpleHouseRoomType.roomText = result.room + "室";
        mSellHouseInfo.mSimpleHouseRoomType.hallId = result.hall;
        mSellHouseInfo.mSimpleHouseRoomType.hallText = result.hall + "厅";
        mSellHouseInfo.mSimpleHouseRoomType.toiletId = result.toilet;
        mSellHouseInfo.mSimpleHouseRoomType.toiletText = result.toilet + "卫";
        mSellHouseInfo.mSimpleHouseRoomType.kitchenId = result.kitchen;
        mSellHouseInfo.mSimpleHouseRoomType.kitchenText = result.kitchen + "厨";
        mSellHouseInfo.mSimpleHouseRoomType.balconyId = result.balcony;
        mSellHouseInfo.mSimpleHouseRoomType.balconyText = result.balcony + "阳台";
        mSellHouseInfo.mSimpleHouseRoomType.buildingAreaId = result.buildingArea;
        mSellHouseInfo.mSimpleHouseRoomType.buildingAreaText = result.buildingArea + "平米";
        mSellHouseInfo.mSimpleHouseRoomType.orientationId = result.orientation;
        mSellHouseInfo.mSimpleHouseRoomType.orientationText = ConstantValues.getOrientation(result.orientation);
        mSellHouseInfo.mSimpleHouseRoomType.floarId = result.floar;
        mSellHouseInfo.mSimpleHouseRoomType.floarText = result.floar + "层";
        mSellHouseInfo.mSimpleHouseRoomType.allFloarId = result.allFloar;
        mSellHouseInfo.mSimpleHouseRoomType.allFloarText = result.allFloar + "层";
        mSellHouseInfo.mSimpleHouseRoomType.houseTypeId = result.houseType;
        if (!EmptyUtil.isEmpty(result.houseType)) {
            // The text taken is the second comma-separated part of what ConstantValues returns for
            // this property type and house type. When houseType is empty, the previous text is
            // kept.
            mSellHouseInfo.mSimpleHouseRoomType.houseTypeText = ConstantValues.getHouseTypeText(result.propertyType,
                    result.houseType).split(",")[1];
        }
        mSellHouseInfo.mSimpleHouseRoomType.buildingTypeId = result.buildingType;
        mSellHouseInfo.mSimpleHouseRoomType.buildingTypeText = HouseUtil.getTip7(result);

        // 装修
        mSellHouseInfo.mRenovationId = result.renovation;
        // The renovation text comes from ConstantValues, while the label checks the id before
        // showing this text.
        mSellHouseInfo.mRenovationText = ConstantValues.getRenovationStr(result.renovation);

        // 产权性质
        mSellHouseInfo.mPropertyYearId = result.rightYears;
        // The display fields receive the same raw values as the ids, so the property label shows
        // these values until the wheel dialog is confirmed.
        mSellHouseInfo.mPropertyYear = result.rightYears;
        mSellHouseInfo.mPropertyRightsId = result.propertyRight;
        mSellHouseInfo.mPropertyRights = result.propertyRight;
        mSellHouseInfo.mBuildingYearId = result.buildingYear;
        mSellHouseInfo.mBuildingYear = result.buildingYear;

        // 售价
        mSellHouseInfo.mPrice = result.quotedPrice;
        // The price is also written into the edit box, because getPriceText reads from the box at
        // publish time.
        mSellHouseInfoView.mPriceEdit.setText(mSellHouseInfo.mPrice);

        // 房源描述
        if (mSellHouseInfo.mSimpleHouseTitle == null) {
            mSellHouseInfo.mSimpleHouseTitle = new SimpleHouseTitle();
        }

        mSellHouseInfo.mSimpleHouseTitle.houseTitle = result.title;
        mSellHouseInfo.mSimpleHouseTitle.houseDetail = result.description;

        // 联系人
        if (mSellHouseInfo.mSimpleHouseContact == null) {
            mSellHouseInfo.mSimpleHouseContact = new SimpleHouseContact();
        }

        mSellHouseInfo.mSimpleHouseContact.contactName = result.userName;
        mSellHouseInfo.mSimpleHouseContact.contactPhone = result.mobile;

        // 看房时间
        if (result.lookHouseDate != null && result.lookHouseDate.contains("-")) {
            // The stored string is split on hyphens; for example, "3-7" gives start id "3" and
            // stop id "7", each turned into display text through ConstantValues. Without a hyphen,
            // the contact times are left unchanged.
            mSellHouseInfo.mSimpleHouseContact.startTimeId = result.lookHouseDate.split("-")[0];
            mSellHouseInfo.mSimpleHouseContact.startTimeText = ConstantValues.getLookHouseDate(result.lookHouseDate
                    .split("-")[0]);
            mSellHouseInfo.mSimpleHouseContact.stopTimeId = result.lookHouseDate.split("-")[1];
            mSellHouseInfo.mSimpleHouseContact.stopTimeText = ConstantValues.getLookHouseDate(result.lookHouseDate
                    .split("-")[1]);
        }

        // 房源特色
        mSellHouseInfo.mFeaturesIds = result.features;

        // 配套设施
        mSellHouseInfo.mSupportingIds = result.supportingFacilities;
    }

    /**
     * Holds the mutable model of the form. Id fields are what publishHouse sends, and text fields
     * are what SellHouseInfoView shows.
     */
    private class SellHouseInfo {
        private String mGuid;
        private String mHouseId;
        private String mPicType;
        private String mPicId;
        /**
         * These hold comma-joined id strings, either loaded with the listing or cached by
         * getFeatrueText and getSupportingText.
         */
        private String mFeaturesIds;
        private String mSupportingIds;

        private String mPropertyTypeId;
        private String mPropertyTypeText;
        private SearchAutoCompleteInfo mSearchAutoCompleteInfo;
        private SimpleHouseRoomType mSimpleHouseRoomType;
        private String mRenovationId;
        private String mRenovationText;
        private String mPropertyYearId;
        private String mPropertyYear;
        private String mPropertyRightsId;
        private String mPropertyRights;
        private String mBuildingYearId;
        private String mBuildingYear;
        private String mPrice;
        private SimpleHouseTitle mSimpleHouseTitle;
        private SimpleHouseContact mSimpleHouseContact;
        /**
         * These lists stay null until the more-info dialog is first confirmed, and publishHouse
         * uses that null state to choose between them and the loaded id strings.
         */
        private List<SimpleCheckboxInfo> mFeatureCheckedList;
        private List<SimpleCheckboxInfo> mSupportingCheckedList;

        /**
         * Reads the price from the edit box rather than from mPrice. A non-empty trimmed value is
         * stored into mPrice and returned. An empty value shows a toast and returns null.
         */
        private String getPriceText() {
            String priceText = mSellHouseInfoView.mPriceEdit.getText().toString().trim();
            if (!EmptyUtil.isEmpty(priceText)) {
                mPrice = priceText;
            } else {
                Toast.makeText(mContext, "售房价格没有填写~", Toast.LENGTH_SHORT).show();
                priceText = null;
            }
            return priceText;
        }

        /**
         * Joins the ids with commas and drops the trailing comma, so ids "2" and "7" become "2,7",
         * which is also cached in mFeaturesIds. A null or empty list returns an empty string and
         * leaves mFeaturesIds unchanged.
         */
        private String getFeatrueText() {
            String featrueText = "";
            if (mFeatureCheckedList != null && mFeatureCheckedList.size() > 0) {
                for (int i = 0; i < mFeatureCheckedList.size(); i++) {
                    featrueText += mFeatureCheckedList.get(i).id + ",";
                }
                featrueText = featrueText.substring(0, featrueText.length() - 1);
                this.mFeaturesIds = featrueText;
            }
            return featrueText;
        }

        /**
         * Works like getFeatrueText for supporting ids, caching the joined string in
         * mSupportingIds only when the list has entries.
         */
        private String getSupportingText() {
            String supportingText = "";
            if (mSupportingCheckedList != null && mSupportingCheckedList.size() > 0) {
                for (int i = 0; i < mSupportingCheckedList.size(); i++) {
                    supportingText += mSupportingCheckedList.get(i).id + ",";
                }
                supportingText = supportingText.substring(0, supportingText.length() - 1);
                this.mSupportingIds = supportingText;
            }
            return supportingText;
        }
    }

    /**
     * Describes one grid option. index is its position in the grid list, id is either that
     * position plus one in the grid list or the ConstantValues id in the model's checked lists,
     * and flag marks whether it is checked.
     */
    private class SimpleCheckboxInfo {
        public int index;
        public String id;
        public String name;
        public boolean flag;

        @Override
        public String toString() {
            // The index is left out of this text.
            return "SimpleCheckboxInfo [id=" + id + ", name=" + name + ", flag=" + flag + "]";
        }
    }

}
