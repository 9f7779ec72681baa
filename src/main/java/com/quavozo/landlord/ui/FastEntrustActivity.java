/*
 * Collects a quick property-entrustment form and submits it through FastEntrustApi. Text watchers
 * and picker dialogs write each entry as a string into one shared FastEntrueInfo. The chosen
 * village and any changed phone number come back from two child screens through onActivityResult.
 * Submitting needs a village, copies the info and the user's mobile into the request, and
 * RentHouseApiCallback closes the screen when the reply's status code is 0. RentHouseApiAvailable
 * ties each request to the tag most recently stored on the activity, so only the newest submission
 * still reports as available.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.FastEntrustApi;
import com.quavozo.landlord.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.widget.wheel.SimpleWheelView;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.landlord.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

/**
 * Form screen whose whole state lives in mFastEntrueInfo and the logged-in user; the views only
 * feed that state and show what was picked.
 */
public class FastEntrustActivity extends SupportActivity {

    /**
     * App-wide data holder, used for the login user and for passing the picked village back from
     * the selector screen.
     */
    private MainData mData;
    /**
     * Written only by RentHouseApiAvailable; each new submission replaces it, which makes every
     * earlier request report as unavailable.
     */
    private Object mKeywordsTag;

    private View mVillageNameView, mTypeView, mHouseTypeView, mPropertyTypeView, mSumbit;
    private TextView mVillageName, mType, mPropertyType, mPhone, mHouseType;
    private EditText mArea, mPrice, mUserName, mFloar, mAllFloor;
    private View mUpdatePhone;
    private SupportBar mSupportBar;
    /**
     * Its mobile is shown on the form, replaced after a successful phone update, and sent with
     * every submission.
     */
    private User user;
    private Intent mIntent;
    //请求码
    private int REQUEST_CODE_VILLAGE = 1;
    private int REQUEST_CODE_UPDATE_PHONE = 2;

    /**
     * Created in onCreateSupport; each field stays null until its watcher, dialog or result
     * handler first sets it.
     */
    private FastEntrueInfo mFastEntrueInfo;


    /**
     * Runs before onCreateSupport, so user is ready when the phone field is filled there.
     */
    public FastEntrustActivity() {
        mData = (MainData) MainData.getInstance();
        user = mData.getUserData().getLoginUser(true);
    }

    /**
     * Every value is kept as a string, including the numeric ones; pickers store indexes or counts
     * as text rather than the labels shown.
     */
    private class FastEntrueInfo {
        //小区信息
        public SearchAutoCompleteInfo mSearchAutoCompleteInfo;
        //委托类型
        public String type;
        //物业类型
        public String propertyType;
        //实用面积
        public String useArea;
        /**
         * No code in this class sets this field, so it is sent as null.
         */
        public String payType;
        //委托总价格
        public String maxPrice, minPrice;
        //楼层
        public String floor;
        //总楼层号
        public String allFloor;
        //房间数
        public String room;
        //厅数
        public String hall;
        //厕所数
        public String toilet;
        //用户名称
        public String userName;
    }


    /**
     * Binds the views, opens a child screen or picker for each selectable row, and mirrors each
     * typed field into mFastEntrueInfo on every keystroke.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_fast_entrust);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("快速委托");
        mFastEntrueInfo = new FastEntrueInfo();
        mVillageNameView = findViewByID(R.id.layoutVillageName);
        mTypeView = findViewByID(R.id.layoutType);
        mHouseTypeView = findViewByID(R.id.layoutHoustType);
        mPropertyTypeView = findViewByID(R.id.layoutPropertyType);

        mVillageName = (TextView) findViewByID(R.id.villageName);
        mType = (TextView) findViewByID(R.id.type);
        mPropertyType = (TextView) findViewByID(R.id.propertyType);
        mPropertyType = (TextView) findViewByID(R.id.propertyType);

        mArea = (EditText) findViewByID(R.id.area);
        mPrice = (EditText) findViewByID(R.id.price);
        mPhone = (TextView) findViewByID(R.id.mobile);
        mUserName = (EditText) findViewByID(R.id.userName);
        mSumbit = findViewById(R.id.Submit);
        mFloar = (EditText) findViewByID(R.id.floar);
        mAllFloor = (EditText) findViewByID(R.id.allFloar);
        mHouseType = (TextView) findViewByID(R.id.houseType);
        // Assumes a logged-in user exists by now, since user was read in the constructor.
        mPhone.setText(user.mobile);
        mUpdatePhone = findViewById(R.id.changePhoneBtn);
        // Every tap submits again and builds a new API request; there is no in-flight guard here.
        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumbitData();
            }
        });
        mUpdatePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned number arrives under "extra_update_phone_number" in
                // onActivityResult.
                mIntent = new Intent(getContext(), UpdatePhoneNumberActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_UPDATE_PHONE);
            }
        });
        mVillageNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen village returns under "plot_info" through the shared temporary store,
                // not as a plain intent extra.
                mIntent = new Intent(getContext(), KeywordsSelectorActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_VILLAGE);
            }
        });

        mTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog object is built on each tap, so no picker state carries over
                // between openings.
                FastEntrustTypeDialog dialog = new FastEntrustTypeDialog();
                dialog.show();
            }
        });
        mHouseTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HouseTypeDialog dialog = new HouseTypeDialog();
                dialog.show();
            }
        });
        mPropertyTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastEntrustPropertyTypeDialog dialog = new FastEntrustPropertyTypeDialog();
                dialog.show();
            }
        });

        // onTextChanged fires on each edit, so the stored value always matches the field's current
        // text; clearing the field stores an empty string rather than null.
        mArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFastEntrueInfo.useArea = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mFloar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFastEntrueInfo.floor = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAllFloor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFastEntrueInfo.allFloor = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFastEntrueInfo.userName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A single price box fills both bounds: typing "150" sets maxPrice and minPrice to "150".
        mPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFastEntrueInfo.maxPrice = s.toString();
                mFastEntrueInfo.minPrice = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns true while no entrust type has been picked or it is empty.
     */
    public boolean isTyoe() {
        return EmptyUtil.isEmpty(mFastEntrueInfo.type);
    }

    /**
     * Only the village is required; any other field the user never touched is passed to its setter
     * as null, and the mobile comes from user, so a phone update made earlier is included.
     */
    public void sumbitData() {
        if (mFastEntrueInfo.mSearchAutoCompleteInfo == null) {
            Toast.makeText(this, "请选择小区", Toast.LENGTH_SHORT).show();
            return;
        }
        // Building the availability object stores a new tag on this activity, so any earlier
        // request still pending stops reporting as available.
        FastEntrustApi api = new FastEntrustApi(new RentHouseApiAvailable(this));
        api.setAllFloor(mFastEntrueInfo.allFloor);
        // City id and name come from the picked village, not from a separate field.
        api.setCityId(mFastEntrueInfo.mSearchAutoCompleteInfo.cityId);
        api.setCityName(mFastEntrueInfo.mSearchAutoCompleteInfo.cityName);
        api.setFloor(mFastEntrueInfo.floor);
        api.setHall(mFastEntrueInfo.hall);
        api.setToilet(mFastEntrueInfo.toilet);
        api.setRoom(mFastEntrueInfo.room);
        api.setMaxPrice(mFastEntrueInfo.maxPrice);
        api.setMinPrice(mFastEntrueInfo.minPrice);
        api.setMobile(user.mobile);
        api.setPayType(mFastEntrueInfo.payType);
        api.setPropertyType(mFastEntrueInfo.propertyType);
        api.setType(mFastEntrueInfo.type);
        api.setUseArea(mFastEntrueInfo.useArea);
        api.setUserName(mFastEntrueInfo.userName);
        api.setVillageName(mFastEntrueInfo.mSearchAutoCompleteInfo.villageName);
        // The callback holds the activity weakly, so a request that finishes after the screen is
        // gone does nothing.
        api.execute(new RentHouseApiCallback(this));

    }

    /**
     * Handles the two child screens by request code and hands any other code to the superclass;
     * cancelled results and missing data leave the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VILLAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The object is removed from the store as it is read, so each village pick is
                    // consumed once.
                    SearchAutoCompleteInfo searchAutoCompleteInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
                    if (searchAutoCompleteInfo != null) {
                        mFastEntrueInfo.mSearchAutoCompleteInfo = searchAutoCompleteInfo;
                        mVillageName.setText(searchAutoCompleteInfo.villageName);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_UPDATE_PHONE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String phone = data.getStringExtra("extra_update_phone_number");
                    // An empty or absent number is ignored, keeping the previous mobile for both
                    // the display and the next submission.
                    if (!EmptyUtil.isEmpty(phone)) {
                        mPhone.setText(phone);
                        user.mobile = phone;
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static with a weak reference so a pending request does not keep a closed activity alive.
     */
    private static class RentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> {

        private WeakObject<FastEntrustActivity> mActivity;

        public RentHouseApiCallback(FastEntrustActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private FastEntrustActivity getActivity() {
            // Null when the callback had no activity or the activity has already been collected.
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception
                , SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo
                progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        /**
         * The two checks are independent: status code 0 closes the screen, an exception shows a
         * toast, and a non-zero status with no exception leaves the form open without a message.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception
                , SocketApiResponse.SARespFrom from) {
            FastEntrustActivity activity = getActivity();
            if (activity != null) {
                if (result != null && (result.getStatusCode() == 0)) {
                    activity.finish();
                }
                if (exception != null) {
                    Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    /**
     * Each instance owns a new tag object and writes it onto the activity, so identity comparison
     * tells which request is the latest.
     */
    private static class RentHouseApiAvailable extends WeakAvailable {

        private Object mKeywordsTag = new Object();

        public RentHouseApiAvailable(FastEntrustActivity activity) {
            super(activity);
            activity.mKeywordsTag = mKeywordsTag;
        }

        /**
         * True only if the base check passes, the activity still exists, and the activity's tag is
         * still this instance's; a second submit makes the first one's check return false.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (super.isAvailable()) {
                FastEntrustActivity activity = (FastEntrustActivity) getObject();
                if (activity != null && mKeywordsTag == activity.mKeywordsTag) {
                    available = true;
                }
            }
            return available;
        }

    }

    /**
     * Inner, not static, so the listener can write straight into mType and mFastEntrueInfo.
     */
    public class FastEntrustTypeDialog {
        String[] mDataArray = {"委托买房", "委托出售", "委托求租 ", "委托求购"};
        private final Context mContext = getContext();
        /**
         * Built during field initialisation, so the dialog exists as soon as the picker is
         * constructed; the height is given in dp and turned into pixels.
         */
        private SimpleWheelViewDialog mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150.0F));

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("委托房屋类型");
        }

        /**
         * Copies the array into a new ArrayList in the same order, so wheel positions match the
         * array indexes.
         */
        public List<String> addDataList(String[] dataArray) {
            List<String> dataList = new ArrayList<>();
            for (int i = 0; i < dataArray.length; i++) {
                dataList.add(dataArray[i]);
            }
            return dataList;
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int position, String value) {
                mType.setText(value);
                mFastEntrueInfo.type = "" + position;
            }

            @Override
            public void onWheelViewCancel() {

            }
        };

    }

    /**
     * Same layout as the entrust-type picker, but it writes the property type.
     */
    public class FastEntrustPropertyTypeDialog {
        String[] mDataArray = {"个人产权", "单位产权", "经济适用房", "限价房", "使用权"};
        private final Context mContext = getContext();
        private SimpleWheelViewDialog mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150.0F));

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("委托房屋类型");
        }

        public List<String> addDataList(String[] dataArray) {
            List<String> dataList = new ArrayList<>();
            for (int i = 0; i < dataArray.length; i++) {
                dataList.add(dataArray[i]);
            }
            return dataList;
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int position, String value) {
                mPropertyType.setText(value);
                mFastEntrueInfo.propertyType = "" + position;
            }

            @Override
            public void onWheelViewCancel() {

            }
        };

    }


    /**
     * Three wheels in a custom dialog for rooms, halls and toilets; unlike the other pickers it
     * builds its dialog on each show.
     */
    public class HouseTypeDialog {

        Context mContext = getContext();
        FreeDialog mDialog;
        WheelView mWheelView1, mWheelView2, mWheelView3;
        TextView mDialogTitleText;
        FrameLayout mOkBtn, mCancelBtn;
        String[] mDataArray1 = {"一居", "二居", "三居", "四居", "五居"};
        String[] mDataArray2 = {"一厅", "二厅", "三厅", "四厅", "五厅"};
        String[] mDataArray3 = {"一卫", "二卫", "三卫", "四卫", "五卫"};


        /**
         * Order matters: the dialog must exist and be shown before initView looks up its views,
         * and the wheels must be found before SimpleWheelView binds data to them, or those
         * references are still null.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_house_type_layout);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            initView();
            new SimpleWheelView(mContext, addData(mDataArray1), mWheelView1);
            new SimpleWheelView(mContext, addData(mDataArray2), mWheelView2);
            new SimpleWheelView(mContext, addData(mDataArray3), mWheelView3);

        }

        private List<String> addData(String[] dataArray) {
            List<String> dataList = new ArrayList<>();
            for (int i = 0; i < dataArray.length; i++) {
                dataList.add(dataArray[i]);
            }
            return dataList;
        }

        /**
         * Finds the wheels, title and buttons inside the dialog's own layout, so it can only run
         * after mDialog is created.
         */
        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("房屋类型");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wheel indexes start at 0, so one is added to get counts: indexes 2, 1 and 0
                    // give room "3", hall "2" and toilet "1".
                    mFastEntrueInfo.room = (mWheelView1.getCurrentItem() + 1) + "";
                    mFastEntrueInfo.hall = (mWheelView2.getCurrentItem() + 1) + "";
                    mFastEntrueInfo.toilet = (mWheelView3.getCurrentItem() + 1) + "";
                    notifyDataSetChanged();
                    mDialog.dismiss();
                }

                // Writes the counts with unit characters, so the example above is shown as
                // "3室2厅1卫".
                private void notifyDataSetChanged() {
                    mHouseType.setText(mFastEntrueInfo.room + "室" + mFastEntrueInfo.hall +
                            "厅" + mFastEntrueInfo.toilet + "卫");
                }
            });

            mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; the stored room, hall and toilet values stay
                    // as they were.
                    mDialog.dismiss();
                }
            });
        }

    }
}
