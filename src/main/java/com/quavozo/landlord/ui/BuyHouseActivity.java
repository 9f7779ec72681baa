/*
 * Collects a house-buying request. The user types a name and phone, and picks area, budget, room
 * count, property type and orientation from wheel dialogs; each dialog writes the chosen label
 * back into its TextView. On submit, getData checks every field in order and builds a
 * SimpleBuyHouse, splitting the area and budget labels into min and max values and mapping text
 * choices to ids through ConstantValues. The request is passed to SincerityActivity through the
 * shared temp memory store. A RESULT_OK reply for request code 1 opens PaymentSuccessfulActivity
 * and closes this screen.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.entity.SimpleBuyHouse;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;

public class BuyHouseActivity extends SupportActivity {
    /**
     * App-wide data holder; its temp memory store carries the request object to the next screen.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    private EditText mName;
    private EditText mPhone;

    private TextView mPropertyType;
    private TextView mTowards;
    private TextView mPrice;
    private TextView mArea;
    private TextView mRoom;
    private TextView mDName;
    private TextView mSubmit;

    private LinearLayout mAreaLayout;
    private LinearLayout mPriceLayout;
    private LinearLayout mRoomLayout;
    private LinearLayout mDNameLayout;
    private LinearLayout mPropertyTypeLayout;
    private LinearLayout mTowardsLayout;

    /**
     * Holds whichever picker was opened last; every layout tap replaces it with a new dialog.
     */
    private BuyHouseDialog mAreaDialog;
    private SimpleBuyHouse mBuyHouse;

    /**
     * Each area and price label must be two whole numbers joined by one '-' and followed by
     * exactly one unit character. initArea and initPrice strip the last character and split on
     * '-', and initPrice also parses both parts as integers.
     */
    private String[] mAreaDate = {"30-50平", "50-70平", "70-90平", "110-130平", "130-150平"};
    private String[] mPriceDate = {"30-50万", "50-100万", "100-150万", "150-200万"};
    /**
     * Room, orientation and type labels are stored as chosen and also passed to ConstantValues
     * lookups for their ids.
     */
    private String[] mRoomDate = {"一居", "两居", "三居", "四居", "五居以上"};
    private String[] mTowardsDate = {"东", "南", "西", "北", "东南", "东北", "西南", "西北", "南北", "东西"};
    private String[] mPropertyTypeDate = {"住宅", "公寓", "别墅"};

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_buy_house);

        mName = findViewByID(R.id.buyContact);
        mPhone = findViewByID(R.id.buyPhone);

        mPropertyType = findViewByID(R.id.buyPropertyType);
        mTowards = findViewByID(R.id.buyTowards);
        mPrice = findViewByID(R.id.buyPrice);
        mArea = findViewByID(R.id.buyArea);
        mRoom = findViewByID(R.id.buyRoom);
        mDName = findViewByID(R.id.buyDName);
        mSubmit = findViewByID(R.id.buySubmit);

        mAreaLayout = findViewByID(R.id.layoutArea);
        mPriceLayout = findViewByID(R.id.layoutPrice);
        mRoomLayout = findViewByID(R.id.layoutRoom);
        mDNameLayout = findViewByID(R.id.layoutDName);
        mPropertyTypeLayout = findViewByID(R.id.layoutPropertyType);
        mTowardsLayout = findViewByID(R.id.layoutTowards);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_buy_house_title_text));

        //设置期望的物业面积
        mAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the target TextView, so picking an entry fills it directly; that
                // text is what getData later checks and stores.
                mAreaDialog = new BuyHouseDialog(mAreaDate, "您期望的物业面积", mArea);
                mAreaDialog.show();
            }
        });

        //设置职业预算
        mPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreaDialog = new BuyHouseDialog(mPriceDate, "职业预算", mPrice);
                mAreaDialog.show();
            }
        });
        //设置居室
        mRoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreaDialog = new BuyHouseDialog(mRoomDate, "居室", mRoom);
                mAreaDialog.show();
            }
        });
        //设置类型
        mPropertyTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreaDialog = new BuyHouseDialog(mPropertyTypeDate, "类型", mPropertyType);
                mAreaDialog.show();
            }
        });
        //设置朝向
        mTowardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreaDialog = new BuyHouseDialog(mTowardsDate, "朝向", mTowards);
                mAreaDialog.show();
            }
        });
        mDNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getData shows a toast and returns null when any field fails; in that case no
                // screen is opened.
                mBuyHouse = getData();
                if (!EmptyUtil.isEmpty(mBuyHouse)) {
                    Intent intent = new Intent(BuyHouseActivity.this,SincerityActivity.class);
                    // The request goes through the temp memory store under the key search_info
                    // rather than as a plain intent extra.
                    mData.getTmpMemoryData().putIntentObject(intent, "search_info", mBuyHouse);
                    // Request code 1 is the value onActivityResult checks for.
                    BuyHouseActivity.this.startActivityForResult(intent, 1);
                }

            }
        });
    }

    /**
     * Checks fields top to bottom and stops at the first problem, so one tap shows only one toast.
     * The phone must be non-empty and also pass RegexUtil's mobile-number check.
     */
    private SimpleBuyHouse getData() {
        if (EmptyUtil.isEmpty(mName.getText().toString())) {
            toastUtil("请输入姓名");
        } else if (EmptyUtil.isEmpty(mPhone.getText().toString())) {
            toastUtil("请输入手机号");

        } else if (!RegexUtil.isChineseMobilePhoneNumber(mPhone.getText().toString())) {
            toastUtil("请输入正确的手机号");
        } else if (EmptyUtil.isEmpty(mPropertyType.getText().toString())) {
            toastUtil("请输入置业类型");

        } else if (EmptyUtil.isEmpty(mPrice.getText().toString())) {
            toastUtil("请输入价格");

        } else if (EmptyUtil.isEmpty(mArea.getText().toString())) {
            toastUtil("请输入面积");

        } else if (EmptyUtil.isEmpty(mRoom.getText().toString())) {
            toastUtil("请输入居室");

        } else if (EmptyUtil.isEmpty(mTowards.getText().toString())) {
            toastUtil("请输入朝向");
        } else {
            mBuyHouse = new SimpleBuyHouse();
            // type comes from the caller's extra_buyhouse_or_rent extra and is null if the caller
            // did not supply it.
            mBuyHouse.type = getIntent().getStringExtra("extra_buyhouse_or_rent");
            // Both helpers write into the mBuyHouse created just above, so they must stay after
            // that assignment.
            initPrice(mPrice.getText().toString());
            initArea(mArea.getText().toString());
            mBuyHouse.roomerName = mName.getText().toString();//姓名
            mBuyHouse.roomerPhone = mPhone.getText().toString();//手机
            mBuyHouse.room = mRoom.getText().toString();    //居所
            mBuyHouse.towards = mTowards.getText().toString();//朝向
            mBuyHouse.propertyType = mPropertyType.getText().toString();//置业类型
            // Ids are looked up from the chosen display text, so editing the label arrays changes
            // what these lookups receive.
            mBuyHouse.towardsId = ConstantValues.getTowardsId(mBuyHouse.towards);
            mBuyHouse.propertyTypeId = ConstantValues.getPropertyTypeId(mBuyHouse.propertyType);
            mBuyHouse.roomId = ConstantValues.getRoomId(mBuyHouse.room);
            return mBuyHouse;
        }
        return null;
    }

    private void toastUtil(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * 切割面积
     */
    private void initArea(String area) {
        // Drops the trailing unit: 70-90平 becomes 70-90, which splits into areaMin 70 and areaMax
        // 90, kept as strings.
        String mH = area.substring(0, area.length() - 1);
        String[] mString = mH.split("-");
        mBuyHouse.areaMin = mString[0];
        mBuyHouse.areaMax = mString[1];
    }

    /**
     * 切割价格
     */
    private void initPrice(String Price) {
        // For example, 100-150万 is cut to 100-150 and split, and each part is multiplied by 10000
        // (the value of 万), giving priceMin 1000000 and priceMax 1500000. price keeps the full
        // label.
        String mH = Price.substring(0, Price.length() - 1);
        String[] mString = mH.split("-");
        mBuyHouse.price = Price;
        mBuyHouse.priceMin = "" + Integer.parseInt(mString[0]) * 10000;
        mBuyHouse.priceMax = "" + Integer.parseInt(mString[1]) * 10000;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request-code-1 launch continues; a cancel leaves the
        // form as it was.
        if (1 == requestCode && RESULT_OK == resultCode) {
            Intent intent = new Intent(getContext(), PaymentSuccessfulActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Wraps a SimpleWheelViewDialog for one list of choices and one target TextView. It is an
     * inner class so it can take the activity's context.
     */
    public class BuyHouseDialog {
        private final Context mContext = getContext();
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        String[] mDataArray;
        String mTitle;
        TextView mTextView;

        public BuyHouseDialog(String[] date, String text, TextView view) {
            mTitle = text;
            mTextView = view;
            mDataArray = date;
            // The wheel starts on the first entry (index 0), and 150dp is converted to pixels for
            // the size argument.
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
                    addDataList(mDataArray), 0,
                    DimenUtil.dp2px(150));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            // The listener and title are applied right after show(), on the same dialog instance.
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        /**
         * Copies the array into a new list in the same order, so list positions match array
         * indexes.
         */
        public List<String> addDataList(String[] arr) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            return list;
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            @Override
            public void onWheelViewCancel() {
            }

            @Override
            public void onWheelViewOk(int currentItem, String content) {
                // Indexes the label array with currentItem instead of using content; this holds
                // only because addDataList kept the array order.
                mTextView.setText(mDataArray[currentItem]);
            }
        };
    }
}
