/*
 * Runs a rental-request form: the user types a contact name and phone number, picks area, price,
 * room count, property type and orientation from fixed wheel lists, and picks a district from
 * lists loaded from the server. On submit, getData validates the fields in order and builds
 * mBuyHouse. OnLoader then sends mBuyHouse through BuyHouseApi behind a modal progress dialog and
 * opens UserSelectServiceActivity on success. District picking chains OnlineLoader, which fetches
 * areas and opens AreaDialog, with OnDnameLoader, which runs on each first-wheel scroll and fills
 * AreaDialog's second wheel through initDnameDialog. The three loaders share one lifecycle:
 * execute, show the dialog, request, then notifyLoadEnd.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.BuyHouseApi;
import com.quavozo.landlord.api.impl.CityAreaApi;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.entity.CityArea;
import com.quavozo.landlord.api.impl.entity.PageLike;
import com.quavozo.landlord.api.impl.entity.SimpleBuyHouse;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.widget.wheel.SimpleDnameWheelView;
import com.quavozo.landlord.widget.wheel.SimpleWheelView;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.landlord.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

public class RentHouseActivity extends SupportActivity
{
    /**
     * Null until a submit passes validation; getData assigns it and OnLoader.startAssestApi reads
     * it field by field, so it must be set before that loader starts.
     */
    private SimpleBuyHouse mBuyHouse;
    private EditText mName, mPhone;
    private TextView mPropertyType, mTowards, mPrice, mArea, mRoom, mDName;
    private TextView mSubmit;
    private LinearLayout mAreaLayout, mPriceLayout, mRoomLayout, mDNameLayout, mPropertyTypeLayout, mTowardsLayout;

    private SupportBar mSupportBar;

    /**
     * Shared app data supplying the logged-in user and the selected city name and id that every
     * request reads at send time.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private User user;

    /**
     * Options shown in the wheel dialogs. The chosen string is copied as-is into its TextView, and
     * getData later passes that text to ConstantValues lookups, so the option text and those
     * lookups must agree.
     */
    private String[] mAreaDate = { "50平以下", "50-70平", "70-90平", "90-110平", "110-150平", "150-200平", "200平以上" };
    private String[] mPriceDate = { "1500以下", "1500-3000元", "3000-5000元", "5000-8000", "8000元以上" };
    private String[] mRoomDate = { "一居", "两居", "三居", "四居", "五居以上" };
    private String[] mTowardsDate = { "东", "南", "西", "北", "东南", "东北", "西南", "西北", "南北", "东西" };
    private String[] mPropertyTypeDate = { "住宅", "公寓", "别墅" };

    /**
     * Replaced on each tap of a picker row, so it only ever refers to the most recently opened
     * wheel dialog.
     */
    private HouseDialog mDialog;
    /**
     * Set by initAreaDialog when city areas arrive; initDnameDialog writes the second-level
     * results into it, so it must exist before any OnDnameLoader finishes.
     */
    private AreaDialog mAreaDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState)
    {
        super.onCreateSupport(savedInstanceState);
        // The layout must be inflated before findViews, because every lookup there searches this
        // content view.
        setContentView(R.layout.activity_rent_house);
        findViews();

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_rent_house_title_text));
        mAreaLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each tap builds a fresh dialog over the fixed options; confirming writes the
                // chosen entry straight into mArea.
                mDialog = new HouseDialog(mAreaDate, "您期望的物业面积", mArea);
                mDialog.show();
            }
        });

        mPriceLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mDialog = new HouseDialog(mPriceDate, "置业预算", mPrice);
                mDialog.show();
            }
        });

        mRoomLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mDialog = new HouseDialog(mRoomDate, "居室", mRoom);

                mDialog.show();
            }
        });

        mPropertyTypeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mDialog = new HouseDialog(mPropertyTypeDate, "类型", mPropertyType);
                mDialog.show();
            }
        });

        mTowardsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mDialog = new HouseDialog(mTowardsDate, "朝向", mTowards);
                mDialog.show();
            }
        });

        mDNameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // District options are not a fixed list. Each tap creates a new OnlineLoader, so
                // its execute guard never blocks a repeat tap; a successful load opens AreaDialog.
                new OnlineLoader(RentHouseActivity.this).execute();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // getData returns null after toasting the first invalid field, which also clears
                // mBuyHouse; only a complete form reaches loadData.
                mBuyHouse = getData();
                if (!EmptyUtil.isEmpty(mBuyHouse))
                {
                    loadData();

                }

            }
        });

    }

    /**
     * Each submit uses a new OnLoader, so one that ended in failure or cancel never blocks a fresh
     * attempt.
     */
    private void loadData()
    {
        new OnLoader(this).execute();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a single toast. For
     * example, an 11-character name is rejected by the length check before the phone is examined.
     * It returns null on failure; on success it returns the newly built object, which is also
     * stored in mBuyHouse.
     */
    private SimpleBuyHouse getData()
    {
        SimpleBuyHouse mBuyHouseNull = null;
        if (EmptyUtil.isEmpty(mName.getText().toString()))
        {
            toastUtil("请输入姓名");
        } else if (mName.getText().toString().length() > 10)
        {
            toastUtil("姓名格式错误");
        } else if (EmptyUtil.isEmpty(mPhone.getText().toString()))
        {
            toastUtil("请输入手机号");
        } else if (!RegexUtil.isChineseMobilePhoneNumber(mPhone.getText().toString()))
        {
            toastUtil("请输入正确的手机号");
        } else if (EmptyUtil.isEmpty(mPropertyType.getText().toString()))
        {
            toastUtil("请输入置业类型");
        } else if (EmptyUtil.isEmpty(mPrice.getText().toString()))
        {
            toastUtil("请输入价格");
        } else if (EmptyUtil.isEmpty(mArea.getText().toString()))
        {
            toastUtil("请输入面积");
        } else if (EmptyUtil.isEmpty(mRoom.getText().toString()))
        {
            toastUtil("请输入居室");
        } else if (EmptyUtil.isEmpty(mTowards.getText().toString()))
        {
            toastUtil("请输入朝向");
        } else if (EmptyUtil.isEmpty(mDName.getText().toString()))
        {
            toastUtil("请输入区域");
        } else
        {
            // Must be assigned before initPrice, initArea and initDname, because those helpers
            // write into mBuyHouse rather than returning values.
            mBuyHouse = new SimpleBuyHouse();
            // The request type comes from the launching intent; it is null when the caller did not
            // supply that extra.
            mBuyHouse.type = getIntent().getStringExtra("extra_buyhouse_or_rent");
            // Price and area texts are first mapped by ConstantValues. The helpers then expect a
            // "min-max" string followed by exactly one trailing character.
            initPrice(ConstantValues.getPrice(mPrice.getText().toString()));
            initArea(ConstantValues.getArea(mArea.getText().toString()));
            initDname(mDName.getText().toString());

            mBuyHouse.roomerName = mName.getText().toString();
            mBuyHouse.roomerPhone = mPhone.getText().toString();
            mBuyHouse.room = mRoom.getText().toString();
            mBuyHouse.towards = mTowards.getText().toString();
            mBuyHouse.propertyType = mPropertyType.getText().toString();

            // The API receives these three choices as ids looked up from the display text, while
            // the text itself is also kept on the object.
            mBuyHouse.towardsId = ConstantValues.getTowardsId(mBuyHouse.towards);
            mBuyHouse.propertyTypeId = ConstantValues.getPropertyTypeId(mBuyHouse.propertyType);
            mBuyHouse.roomId = ConstantValues.getRoomId(mBuyHouse.room);

            mBuyHouseNull = mBuyHouse;
        }
        return mBuyHouseNull;
    }

    /**
     * Splits the "district-business" text written by AreaDialog. "A-B" gives dName "A" and
     * businessName "B". "A" alone sets only dName. "A-B-C" sets dName "A" and leaves businessName
     * unset, because the length is not exactly 2. The parameter shadows the mName field.
     */
    private void initDname(String mName)
    {
        String[] dName = mName.split("-");
        mBuyHouse.dName = dName[0];
        if (dName.length == 2)
        {
            mBuyHouse.businessName = dName[1];
        }

    }

    /**
     * Short toast on the activity context, used for every validation message.
     */
    private void toastUtil(String string)
    {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    private void initArea(String areaName)
    {
        // Drops the final character, then splits on "-". For example, "70-90" plus one unit
        // character becomes "70-90", giving areaMin "70" and areaMax "90". A value without "-"
        // yields one element, and area[1] then throws ArrayIndexOutOfBoundsException.
        String[] area = areaName.substring(0, areaName.length() - 1).split("-");
        mBuyHouse.areaMin = area[0];
        mBuyHouse.areaMax = area[1];
    }

    private void initPrice(String price)
    {
        // Parsed the same way as area: "1500-3000" plus one trailing character gives priceMin
        // "1500" and priceMax "3000". The untrimmed mapped string is still stored in price.
        String[] onePrice = price.substring(0, price.length() - 1).split("-");
        mBuyHouse.price = price;
        mBuyHouse.priceMin = onePrice[0];
        mBuyHouse.priceMax = onePrice[1];

    }

    private void findViews()
    {
        mName = (EditText) findViewByID(R.id.buyContact);
        mPhone = (EditText) findViewByID(R.id.buyPhone);
        mPropertyType = (TextView) findViewByID(R.id.buyPropertyType);
        mTowards = (TextView) findViewByID(R.id.buyTowards);
        mPrice = (TextView) findViewByID(R.id.buyPrice);
        mArea = (TextView) findViewByID(R.id.buyArea);
        mRoom = (TextView) findViewByID(R.id.buyRoom);
        mDName = (TextView) findViewByID(R.id.buyDName);
        mSubmit = (TextView) findViewByID(R.id.buySubmit);

        mAreaLayout = (LinearLayout) findViewByID(R.id.layoutArea);
        mPriceLayout = (LinearLayout) findViewByID(R.id.layoutPrice);
        mRoomLayout = (LinearLayout) findViewByID(R.id.layoutRoom);
        mDNameLayout = (LinearLayout) findViewByID(R.id.layoutDName);
        mPropertyTypeLayout = (LinearLayout) findViewByID(R.id.layoutPropertyType);
        mTowardsLayout = (LinearLayout) findViewByID(R.id.layoutTowards);

        // The login user is fetched once here, and OnLoader later reads user.userId from it when
        // building the request.
        user = mData.getUserData().getLoginUser(false);

    }

    /**
     * Wraps a SimpleWheelViewDialog over one fixed string array and writes the confirmed entry
     * into the target TextView. Cancel leaves the previous text untouched.
     */
    public class HouseDialog
    {
        /**
         * Taken from the enclosing activity when the dialog object is constructed.
         */
        private final Context mContext = getContext();
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        String[] mDataArray;
        String mTitle;
        TextView mTextView;

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener()
        {
            @Override
            public void onWheelViewCancel()
            {
            }

            @Override
            public void onWheelViewOk(int i, String s)
            {

                // i is the wheel position. It indexes the same array the wheel was built from, so
                // both must keep the same order.
                mTextView.setText(mDataArray[i]);
            }
        };

        public HouseDialog(String[] date, String title, TextView textView)
        {
            this.mTitle = title;
            this.mTextView = textView;
            mDataArray = date;
            // The wheel starts at the first entry, and its height is 150 dp converted to pixels
            // for this device.
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150));

        }

        private void show()
        {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        /**
         * Copies the array into a new list in the same order, which keeps wheel positions matching
         * mDataArray indexes in onWheelViewOk.
         */
        public List<String> addDataList(String[] dataArray)
        {
            List<String> dataList = new ArrayList<String>();

            for (int index = 0; index < dataArray.length; index++)
            {
                dataList.add(dataArray[index]);
            }
            return dataList;
        }
    }

    /**
     * Sends mBuyHouse through BuyHouseApi behind a modal dialog offering cancel and retry. It is
     * static and holds the activity only weakly, so a pending request does not keep a finished
     * activity alive.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available
    {
        private WeakReference<RentHouseActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * mIsLoading is true from execute until notifyLoadEnd. Once mIsLoadSuccess is true, later
         * execute calls on this instance return without loading.
         */
        private boolean mIsLoading, mIsLoadSuccess;

        public OnLoader(RentHouseActivity activity)
        {
            setFlagShow(7);

            mActivityRef = new WeakReference<RentHouseActivity>(activity);
        }

        private RentHouseActivity getRentHouseActivity()
        {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Check-and-set runs under the lock, so two calls cannot both start. A call while loading
         * throws IllegalAccessError, a call after success does nothing, and a call after failure
         * or cancel loads again.
         */
        public void execute()
        {
            synchronized (this)
            {
                if (mIsLoading) throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess) return;

                mIsLoading = true;
            }

            load();
        }

        /**
         * Records the outcome and clears the dialog references under the lock, so isAvailable
         * turns false, then dismisses outside the lock. Calling it when no load is running throws
         * IllegalStateException, so each execute must be matched by exactly one call.
         */
        private void notifyLoadEnd(boolean isSuccess)
        {
            Dialog dialog;

            synchronized (this)
            {
                if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");

                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }

        /**
         * The request is not sent here; it starts inside the dialog's onCreate, so the weak
         * references to the text and retry views exist before any callback reads them.
         */
        private void load()
        {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea)
            {
                @Override
                protected void onCreate(Bundle savedInstanceState)
                {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // cancel() fires the OnCancelListener below, which ends the load as a
                            // failure.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // A retry resends using whatever mBuyHouse holds at that moment.
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };

            // The back key and outside touches cannot close it, so the Cancel button or the end of
            // the load are the only ways it goes away.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    notifyLoadEnd(false);
                }
            });

            mDialog.show();
        }

        private void startAssestApi()
        {
            // Retry is hidden while a request is in flight; onShowEnd makes it visible again only
            // after a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            RentHouseActivity activity = getRentHouseActivity();
            if (activity != null)
            {
                // This loader serves both as the availability check passed to the constructor and
                // as the callback passed to execute. City name and id are read from shared data at
                // send time, not at submit time.
                BuyHouseApi api = new BuyHouseApi(this);
                api.setUserId(activity.user.userId);
                api.setType(activity.mBuyHouse.type);
                api.setAreaMax(activity.mBuyHouse.areaMax);
                api.setRoomerName(activity.mBuyHouse.roomerName);
                api.setRoomerPhone(activity.mBuyHouse.roomerPhone);
                api.setSincerityAmount(activity.mBuyHouse.sincerityAmount);
                api.setAreaMin(activity.mBuyHouse.areaMin);
                api.setPriceMax(activity.mBuyHouse.priceMax);
                api.setPriceMin(activity.mBuyHouse.priceMin);
                api.setRoom(activity.mBuyHouse.roomId);
                api.setTowards(activity.mBuyHouse.towardsId);
                api.setPropertyType(activity.mBuyHouse.propertyTypeId);
                api.setCityName(activity.mData.getCitySelected());
                api.setCityId(activity.mData.getCitySelectedId());
                api.setDistrictName(activity.mBuyHouse.dName);
                api.setBusinessName(activity.mBuyHouse.businessName);
                api.execute(this);
            }
        }

        /**
         * Returns false once the activity is gone or reports itself unavailable, and also once
         * notifyLoadEnd has set mDialog to null.
         */
        @Override
        public boolean isAvailable()
        {
            RentHouseActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) return false;

            if (mDialog == null) return false;

            return true;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception e, SocketApiResponse.SARespFrom from)
        {
            // A network error leaves the dialog open with retry shown and does not call
            // notifyLoadEnd, so mIsLoading stays true until retry succeeds or the user cancels.
            if (ExceptionUtil.isNetworkException(e))
            {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null)
                {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else
            {
                RentHouseActivity activity = getRentHouseActivity();
                // If the activity has been collected, nothing happens and notifyLoadEnd is not
                // called.
                if (activity == null)
                {
                }

                else
                {
                    // Status 0 counts as success. Navigation then also requires a demand id:
                    // status 0 with a null demandId shows no toast, does not navigate, and just
                    // closes the dialog.
                    if (response != null && response.getStatusCode() == 0)
                    {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = response.getEntity();
                        SimpleOrderNoResult result = entity.result;
                        String mDemandId = result.demandId;
                        if (mDemandId != null)
                        {

                            // Hands the demand id and a service flag to the next screen, then
                            // finishes this one so the back key does not return to the filled
                            // form.
                            Intent intent = new Intent(activity, UserSelectServiceActivity.class);
                            intent.putExtra("extra_buy_service_demand_id", mDemandId);
                            intent.putExtra("extra_service_flag_demend", "extra_service_decurity");

                            activity.startActivity(intent);

                            activity.finish();
                        }

                    } else
                    {
                        // Shown for a null response or any non-zero status.
                        Toast.makeText(activity, "操作失败,请检查您的信息！", Toast.LENGTH_SHORT).show();
                    }

                    // The recorded outcome depends only on whether an exception arrived, not on
                    // the status code. A non-zero status with no exception still counts as
                    // success.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception e, SocketApiResponse.SARespFrom from)
        {
            TextView textView = mDialogText.get();
            if (textView != null)
            {
                // Replaces the initial prompt text as soon as the request reports it is loading.
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception e,
                                      SocketApiResponse.SARespFrom from)
        {
            TextView textView = mDialogText.get();
            if (textView != null)
            {
                // The percentage appears only when it is above 0. For example, 42.5 is appended as
                // "42.5%" through float-to-string concatenation.
                float progressPercent = progressInfo.getProgressPercent();
                if (progressPercent > 0) textView.setText("正在执行操作..." + progressPercent + "%");
            }
        }
    }

    /**
     * Keeps the AreaDialog in a field so later OnDnameLoader results can reach it through
     * initDnameDialog.
     */
    private void initAreaDialog(List<CityArea> list, String title)
    {
        mAreaDialog = new AreaDialog(list, title);
        mAreaDialog.show();
    }

    /**
     * Same lifecycle as OnLoader, but it requests the city's area list through CityAreaApi and
     * opens AreaDialog with the result.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<PageLike<CityArea>> implements Available
    {
        private WeakReference<RentHouseActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading, mIsLoadSuccess;

        public OnlineLoader(RentHouseActivity activity)
        {
            setFlagShow(7);

            mActivityRef = new WeakReference<RentHouseActivity>(activity);
        }

        private RentHouseActivity getRentHouseActivity()
        {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute()
        {
            synchronized (this)
            {
                if (mIsLoading) throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess) return;

                mIsLoading = true;
            }

            load();
        }

        private void notifyLoadEnd(boolean isSuccess)
        {
            Dialog dialog;

            synchronized (this)
            {
                if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");

                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }

        private void load()
        {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea)
            {
                @Override
                protected void onCreate(Bundle savedInstanceState)
                {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };

            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    notifyLoadEnd(false);
                }
            });

            mDialog.show();
        }

        private void startAssestApi()
        {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            RentHouseActivity activity = getRentHouseActivity();
            if (activity != null)
            {
                CityAreaApi api = new CityAreaApi(this);
                // Only the city name is sent; OnDnameLoader sends the same request with a district
                // name added.
                api.setCityName(activity.mData.getCitySelected());
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable()
        {
            RentHouseActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) return false;

            if (mDialog == null) return false;

            return true;
        }

        @Override
        protected void onShowEnd(ApiResponse<PageLike<CityArea>> response, Exception e, SocketApiResponse.SARespFrom from)
        {
            if (ExceptionUtil.isNetworkException(e))
            {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null)
                {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else
            {
                RentHouseActivity activity = getRentHouseActivity();
                if (activity == null)
                {
                }

                else
                {
                    // A non-null response with a non-null entity opens AreaDialog. If the entity
                    // is null, no dialog and no toast appear, and the load still ends.
                    if (response != null)
                    {
                        ApiResponse.Entity<PageLike<CityArea>> entity = response.getEntity();
                        if (entity != null)
                        {
                            List<CityArea> list = entity.result.list;
                            activity.initAreaDialog(list, "城市区域选择");
                        }

                    } else
                    {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }

                    // AreaDialog has already been shown at this point, so the loading dialog is
                    // dismissed after it appears.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageLike<CityArea>> response, Exception e, SocketApiResponse.SARespFrom from)
        {
            TextView textView = mDialogText.get();
            if (textView != null)
            {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageLike<CityArea>> response, ProgressInfo progressInfo, Exception e,
                                      SocketApiResponse.SARespFrom from)
        {
            TextView textView = mDialogText.get();
            if (textView != null)
            {
                float progressPercent = progressInfo.getProgressPercent();
                if (progressPercent > 0) textView.setText("正在执行操作..." + progressPercent + "%");
            }
        }
    }

    /**
     * A two-wheel district picker. The first wheel lists mList1. Scrolling it calls OnScrolled,
     * which loads the second level into mList2 and the second wheel. OK writes "first-second", or
     * only "first", into mDName, in the format that initDname splits.
     */
    public class AreaDialog implements SimpleDnameWheelView.OnScrollerWheelViewListener
    {

        TextView mDialogTitleText;
        FreeDialog mDialog;
        Context mContext = getContext();
        WheelView mWheelView1;
        WheelView mWheelView2;
        FrameLayout mOkBtn;
        FrameLayout mCancelBtn;
        String mTitle;
        List<CityArea> mList1;
        List<CityArea> mList2;

        public List<CityArea> getmList2()
        {
            return mList2;
        }

        public void setmList2(List<CityArea> mList2)
        {
            this.mList2 = mList2;
        }

        public AreaDialog(List<CityArea> list, String title)
        {
            mList1 = list;
            mTitle = title;

        }

        /**
         * initView runs after show(), so view lookups happen on the shown dialog. The first wheel
         * is then filled, and this object is registered as its scroll listener.
         */
        public void show()
        {
            mDialog = new FreeDialog(mContext, R.layout.dialog_select_dname);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            initView();

            SimpleDnameWheelView wheelView = new SimpleDnameWheelView(mContext, addData(mList1), mWheelView1);
            wheelView.setOnScrollerWheelViewListener(this);

        }

        /**
         * Replaces the second-level list and rebuilds the second wheel from it. It is reached
         * through initDnameDialog each time an OnDnameLoader succeeds.
         */
        public void showSimpleWheelView(List<CityArea> list)
        {
            mList2 = list;
            SimpleWheelView wheelView = new SimpleWheelView(mContext, addData(mList2), mWheelView2);

        }

        /**
         * Maps names in list order, so a wheel position is also an index into the list it came
         * from.
         */
        private List<String> addData(List<CityArea> list)
        {
            List<String> mDataArray = new ArrayList<String>();
            for (CityArea dname : list)
            {
                mDataArray.add(dname.name);
            }
            return mDataArray;
        }

        public void initView()
        {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText(mTitle);
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // getCurrentItem indexes the list the wheel was built from, so the lists and
                    // wheels must stay in step.
                    CityArea cityArea1 = mList1.get(mWheelView1.getCurrentItem());
                    // When EmptyUtil reports no second-level list, only the first-level name is
                    // written.
                    if (!EmptyUtil.isEmpty(mList2))
                    {
                        CityArea cityArea2 = mList2.get(mWheelView2.getCurrentItem());
                        // The "-" joiner is what initDname later splits on. A name that itself
                        // contains "-" gives initDname more than two parts, so no business name is
                        // set.
                        mDName.setText(cityArea1.name + "-" + cityArea2.name);
                        mDialog.dismiss();

                    } else
                    {
                        mDName.setText(cityArea1.name);
                        mDialog.dismiss();
                    }

                }
            });
            mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mDialog.dismiss();
                }
            });
        }

        /**
         * Each scroll event creates a new OnDnameLoader for the name passed in s, and each one
         * shows its own loading dialog.
         */
        @Override
        public void OnScrolled(String s)
        {
            new OnDnameLoader(RentHouseActivity.this, s).execute();
        }
    }

    /**
     * Same lifecycle as OnlineLoader, but it adds mDname to the request and sends the results to
     * AreaDialog's second wheel.
     */
    private static class OnDnameLoader extends ApiRequestSocketUiCallback.UiCallback<PageLike<CityArea>> implements Available
    {
        private String mDname;
        private WeakReference<RentHouseActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading, mIsLoadSuccess;

        public OnDnameLoader(RentHouseActivity activity, String dname)
        {
            setFlagShow(7);
            mDname = dname;
            mActivityRef = new WeakReference<RentHouseActivity>(activity);
        }

        private RentHouseActivity getRentHouseActivity()
        {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute()
        {
            synchronized (this)
            {
                if (mIsLoading) throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess) return;

                mIsLoading = true;
            }

            load();
        }

        private void notifyLoadEnd(boolean isSuccess)
        {
            Dialog dialog;

            synchronized (this)
            {
                if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");

                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }

        private void load()
        {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea)
            {
                @Override
                protected void onCreate(Bundle savedInstanceState)
                {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };

            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    notifyLoadEnd(false);
                }
            });

            mDialog.show();
        }

        private void startAssestApi()
        {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            RentHouseActivity activity = getRentHouseActivity();
            if (activity != null)
            {
                CityAreaApi api = new CityAreaApi(this);
                api.setCityName(activity.mData.getCitySelected());
                api.setDname(mDname);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable()
        {
            RentHouseActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) return false;

            if (mDialog == null) return false;

            return true;
        }

        @Override
        protected void onShowEnd(ApiResponse<PageLike<CityArea>> response, Exception e, SocketApiResponse.SARespFrom from)
        {
            if (ExceptionUtil.isNetworkException(e))
            {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null)
                {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else
            {
                RentHouseActivity activity = getRentHouseActivity();
                if (activity == null)
                {
                }

                else
                {
                    // Any non-null response shows the success toast, even when the entity is null
                    // and no list is applied.
                    if (response != null)
                    {
                        ApiResponse.Entity<PageLike<CityArea>> entity = response.getEntity();
                        if (entity != null)
                        {
                            List<CityArea> list = entity.result.list;
                            activity.initDnameDialog(list);
                        }

                        Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }

                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageLike<CityArea>> response, Exception e, SocketApiResponse.SARespFrom from)
        {
            TextView textView = mDialogText.get();
            if (textView != null)
            {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageLike<CityArea>> response, ProgressInfo progressInfo, Exception e,
                                      SocketApiResponse.SARespFrom from)
        {
            TextView textView = mDialogText.get();

            if (textView != null)
            {
                float progressPercent = progressInfo.getProgressPercent();
                if (progressPercent > 0) textView.setText("正在执行操作..." + progressPercent + "%");
            }
        }
    }

    /**
     * Depends on mAreaDialog having been set by initAreaDialog. OnDnameLoader runs only from
     * AreaDialog's scroll callback, so that dialog always exists first.
     */
    public void initDnameDialog(List<CityArea> list)
    {
        mAreaDialog.showSimpleWheelView(list);
    }
}
