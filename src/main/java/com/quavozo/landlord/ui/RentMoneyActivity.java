/*
 * Lets the user edit one rent record (monthly rent, a rent type chosen with two radio buttons, and
 * a pay type picked from a wheel dialog) and hands the result back to the caller. On creation it
 * fetches an incoming SimpleRentMoney from MainData's temporary memory under
 * "rent_money_info_edit" and fills the form from it. Every listener writes into the shared
 * RentMoneyInfo holder, which RentMoneyInfoView both displays and validates. The OK button copies
 * the holder into a SimpleRentMoney, stores it under "rent_money_info" and finishes with
 * RESULT_OK.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.SimpleRentMoney;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 租金明细
 */
public class RentMoneyActivity extends SupportActivity {

    private Context mContext;
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private RentMoneyInfoView mRentMoneyInfoView;
    /**
     * Single mutable holder shared by the radio listener, the pay-type dialog listener and
     * RentMoneyInfoView; it starts with rent type "0" so an untouched form still carries a type.
     */
    private RentMoneyInfo mRentMoneyInfo;
    private View mPayType;
    private RadioGroup mRentMoneyRadioGroup;
    private View mOkBtn;
    private RadioButton mRadioBtn1;
    private RadioButton mRadioBtn2;

    private PayTypeDialog mPayTypeDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_rent_money_detail);
        this.mContext = this;

        this.mSupportBar = new SupportBar(this);
        this.mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_rent_money_title_text));
        this.mRentMoneyInfoView = new RentMoneyInfoView(mContext);
        this.mRentMoneyInfo = new RentMoneyInfo();

        this.mPayTypeDialog = new PayTypeDialog(mContext);
        // The same R.id.payType view is also held by RentMoneyInfoView, which writes the chosen
        // pay-type text into it; here it only opens the picker.
        this.mPayType = findViewById(R.id.payType);
        this.mPayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayTypeDialog.show();
            }
        });

        this.mRentMoneyRadioGroup = (RadioGroup) findViewByID(R.id.rentMoneyRadioGroup);
        this.mRadioBtn1 = (RadioButton) findViewByID(R.id.radioBtn1);
        this.mRadioBtn2 = (RadioButton) findViewByID(R.id.radioBtn2);

        this.mRentMoneyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the two buttons to fixed id/label pairs ("0" and "1"); any other id leaves
                // the previous values untouched.
                switch (checkedId) {
                    case R.id.radioBtn1:
                        mRentMoneyInfo.rentMoneyTypeId = "0";
                        mRentMoneyInfo.rentMoneyTypeText = "暂定价";
                        break;
                    case R.id.radioBtn2:
                        mRentMoneyInfo.rentMoneyTypeId = "1";
                        mRentMoneyInfo.rentMoneyTypeText = "一口价";
                        break;
                    default:
                        break;
                }
            }
        });

        this.mOkBtn = findViewById(R.id.okBtn);
        this.mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRentMoneyInfoView.finish();
            }
        });

        // Runs last because it needs the radio buttons and RentMoneyInfoView's views fetched
        // above.
        showValues();
    }

    /**
     * 用传入的租金信息为界面赋值
     */
    private void showValues() {
        // A null result means no record was passed in, so the form keeps its defaults and finish()
        // later creates a new record.
        SimpleRentMoney simpleRentMoney = (SimpleRentMoney) mData.getTmpMemoryData().removeIntentObject(getIntent(), "rent_money_info_edit");
        if (simpleRentMoney != null) {
            mRentMoneyInfoView.putValues(simpleRentMoney);

            // Keeps the incoming object so finish() updates it in place instead of building a new
            // one.
            this.mRentMoneyInfo.mSimpleRentMoney = simpleRentMoney;

            String money = this.mRentMoneyInfo.mSimpleRentMoney.rentMoney;
            if (money != null)
                mRentMoneyInfoView.mRentMoney.setText(money);

            // Only "0" selects the first button; every other id, such as "1", selects the second.
            if (this.mRentMoneyInfo.mSimpleRentMoney.rentMoneyTypeId.equals("0")) {
                mRadioBtn1.setChecked(true);
                mRadioBtn2.setChecked(false);
            } else {
                mRadioBtn1.setChecked(false);
                mRadioBtn2.setChecked(true);
            }
            mRentMoneyInfoView.updatePayTypeView();
        }
    }

    /**
     * Working copy of the form values; mSimpleRentMoney is the object returned to the caller.
     */
    private class RentMoneyInfo {
        public String rentMoney;
        public String rentMoneyTypeText = "暂定价";
        public String rentMoneyTypeId = "0";
        public String payTypeText;
        public String payTypeId;
        public SimpleRentMoney mSimpleRentMoney;
    }

    /**
     * Wraps the rent input and pay-type label, and owns loading, validating and returning the
     * values.
     */
    private class RentMoneyInfoView {

        private Context mContext;
        private EditText mRentMoney; // 每月租金
        private TextView mPayType;  // 支付方式

        public RentMoneyInfoView(Context context) {
            this.mContext = context;
            this.mRentMoney = (EditText) findViewByID(R.id.rentMoneyEdit); // 每月租金 edit
            this.mPayType = (TextView) findViewByID(R.id.payType);  // 支付方式
        }


        /**
         * 更新UI - 支付方式
         */
        private void updatePayTypeView() {
            // While no pay type is chosen, the label keeps whatever text the layout gave it.
            if (!EmptyUtil.isEmpty(mRentMoneyInfo.payTypeId)) {
                mPayType.setText(mRentMoneyInfo.payTypeText);
            }
        }

        private void finish() {
            // Checks the rent first and the pay type second, so at most one toast is shown per
            // tap; the rent is trimmed, so an all-space entry counts as empty.
            String rentMoney = mRentMoney.getText().toString().trim();
            if (EmptyUtil.isEmpty(rentMoney)) {
                showToast("请输入每月租金");
            } else if (EmptyUtil.isEmpty(mRentMoneyInfo.payTypeId)) {
                showToast("请选择支付方式");
            } else {
                mRentMoneyInfo.rentMoney = rentMoney;
                // Reuses the record received in showValues when one exists, else starts a fresh
                // one.
                if (mRentMoneyInfo.mSimpleRentMoney == null) {
                    mRentMoneyInfo.mSimpleRentMoney = new SimpleRentMoney();
                }
                mRentMoneyInfo.mSimpleRentMoney.rentMoney = mRentMoneyInfo.rentMoney;
                mRentMoneyInfo.mSimpleRentMoney.rentMoneyTypeId = mRentMoneyInfo.rentMoneyTypeId;
                mRentMoneyInfo.mSimpleRentMoney.rentMoneyTypeText = mRentMoneyInfo.rentMoneyTypeText;
                mRentMoneyInfo.mSimpleRentMoney.payTypeId = mRentMoneyInfo.payTypeId;
                mRentMoneyInfo.mSimpleRentMoney.payTypeText = mRentMoneyInfo.payTypeText;

                // Always true here, because the branch above has just ensured the object exists.
                if (mRentMoneyInfo.mSimpleRentMoney != null) {
                    Intent intent = new Intent();
                    // The record travels through MainData's temporary memory under a key set on
                    // the intent, not as an intent extra.
                    mData.getTmpMemoryData().putIntentObject(intent, "rent_money_info", mRentMoneyInfo.mSimpleRentMoney);
                    setResult(RESULT_OK, intent);
                    RentMoneyActivity.this.finish();
                }
            }
        }

        /**
         * Copies only the field values; the record itself is attached separately in showValues.
         */
        private void putValues(SimpleRentMoney simpleRentMoney) {
            mRentMoneyInfo.rentMoney = simpleRentMoney.rentMoney;
            mRentMoneyInfo.rentMoneyTypeId = simpleRentMoney.rentMoneyTypeId;
            mRentMoneyInfo.rentMoneyTypeText = simpleRentMoney.rentMoneyTypeText;
            mRentMoneyInfo.payTypeId = simpleRentMoney.payTypeId;
            mRentMoneyInfo.payTypeText = simpleRentMoney.payTypeText;
        }

        private void showToast(String content) {
            if (content != null) {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the array into a new list in the same order, so list indices match array indices.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }


    /**
     * 支付方式数据字典对话框
     */
    private class PayTypeDialog {
        private final Context mContext;
        /**
         * The order here fixes the stored ids: each entry's id is its index plus one.
         */
        private final String[] mDataArr = {"押一付三", "押二付二", "半年付", "年付", "押一付一", "押一付二", "押二付一", "押二付三", "押三付一", "押三付三", "支付方式面议"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        public PayTypeDialog(Context context) {
            this.mContext = context;
            // The wheel is built once per activity, starting at position 0.
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0);
        }

        /**
         * The listener and title are set on every show, after the dialog is displayed.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择支付方式");
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int position, String data) {
                // Converts the zero-based wheel position to a one-based id string, e.g. position 0
                // ("押一付三") gives "1" and the last entry, index 10, gives "11"; the text comes from
                // mDataArr rather than the dialog's data argument.
                mRentMoneyInfo.payTypeId = (position + 1) + "";
                mRentMoneyInfo.payTypeText = mDataArr[position];
                mRentMoneyInfoView.updatePayTypeView();
            }

            @Override
            public void onWheelViewCancel() {

            }
        };
    }
}
