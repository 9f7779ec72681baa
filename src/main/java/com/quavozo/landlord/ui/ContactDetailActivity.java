/*
 * Collects a listing contact's name, sex, phone number and viewing-time range, either blank (with
 * the logged-in user's mobile filled in) or prefilled for re-editing, and returns it to the caller
 * once it passes validation. ContactInfo is the shared mutable state: the sex radio group, the
 * phone-update result and the time dialog write into it, and ContactInfoView reads it to refresh
 * the widgets. On OK, ContactInfoView validates the inputs and copies them into a
 * SimpleHouseContact. That object goes into MainData's temp memory under "contact_info", tied to
 * the result intent.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.SimpleHouseContact;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.widget.wheel.SimpleWheelView;
import com.quavozo.landlord.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

/**
 * @Description: 这个是房源发布页面，联系方式。支持二次编辑联系方式
 */
public class ContactDetailActivity extends SupportActivity {

    /**
     * Request code matched in onActivityResult to recognise the reply from
     * UpdatePhoneNumberActivity.
     */
    private static final int REQUEST_CODE_UPDATE_PHONE_NUMBER = 1;

    private Context mContext;
    private SupportBar mSupportBar;
    private ContactInfoView mContactInfoView;
    private ContactInfo mContactInfo;
    private LookHouseTimeDialog mLookHouseTimeDialog;
    private RadioGroup mSexRadioGroup;
    private View mChangePhoneBtn;
    private View mLookHouseTimeLayout;
    /**
     * Singleton reached for its temp memory store, which hands objects over through intents, and
     * for the logged-in user.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private View mOkBtn;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        mContext = this;

        // 初始化标题栏
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(
                getResources().getString(R.string.support_bar_contact_detail_titl_text));

        // The order matters: ContactInfoView looks up its widgets in its constructor, so it must
        // run after setContentView. ContactInfo must exist before any listener writes to it.
        mContactInfo = new ContactInfo();
        mContactInfoView = new ContactInfoView(this);
        mLookHouseTimeDialog = new LookHouseTimeDialog(mContext);

        // 性别选择
        mSexRadioGroup = (RadioGroup) findViewByID(R.id.sexRadioGroup);
        // Maps the two radio buttons to sex ids "1" and "2" and clears the sex text; any other
        // checked id leaves ContactInfo unchanged.
        mSexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBtn1:
                        mContactInfo.mSexId = "1";
                        mContactInfo.mSexText = "";
                        break;
                    case R.id.radioBtn2:
                        mContactInfo.mSexId = "2";
                        mContactInfo.mSexText = "";
                        break;
                }
            }
        });

        // 修改手机号码
        mChangePhoneBtn = findViewByID(R.id.changePhoneBtn);
        mChangePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UpdatePhoneNumberActivity.class);
                // The new number comes back through onActivityResult under the same request code.
                startActivityForResult(intent, REQUEST_CODE_UPDATE_PHONE_NUMBER);
            }
        });

        // 看房时间
        mLookHouseTimeLayout = findViewById(R.id.lookHouseTimeLayout);
        mLookHouseTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each call builds a new dialog, so the wheels start from their default positions
                // every time.
                mLookHouseTimeDialog.show();
            }
        });

        // 确认按钮
        mOkBtn = findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls ContactInfoView.finish, which closes the activity only when every check
                // passes; otherwise it shows a toast and the page stays open.
                mContactInfoView.finish();
            }
        });

        // Runs last so that all widgets and listeners already exist when the values are filled in.
        showValues();
    }

    /**
     * 显示值，如果是二次编辑，则获取传递过来的SimpleHouseContact对象，并显示相关信息
     */
    private void showValues() {
        // The object is looked up through the launching intent under "contact_info_edit"; null
        // means a new contact rather than a re-edit.
        SimpleHouseContact simpleHouseContact = (SimpleHouseContact) mData.getTmpMemoryData().removeIntentObject(getIntent(), "contact_info_edit");

        // 如果对象为空，则提取登陆者手机号码
        if (simpleHouseContact == null) {
            mContactInfoView.loadMyPhoneNumber();
        }
        // 如果不为空，则显示二次编辑内容
        else {
            System.out.println(simpleHouseContact + "***");
            // Copies the contact into ContactInfo first, because updatePhoneNumberView and
            // updateLookHouseTime below read from ContactInfo, not from the contact.
            mContactInfoView.putValues(simpleHouseContact);
            mContactInfo.mSimpleHouseContact = simpleHouseContact;

            String contactName =  mContactInfo.mSimpleHouseContact.contactName;
            if (contactName != null) {
                mContactInfoView.mContactNameEdit.setText(contactName);
            }

            String contactPhoneNumber =  mContactInfo.mSimpleHouseContact.contactPhone;
            if (contactPhoneNumber != null) {
                mContactInfoView.mContactPhoneEdit.setText(contactPhoneNumber);
            }

            // Both refreshes skip empty values, so fields the edited contact lacks keep what was
            // set above.
            mContactInfoView.updatePhoneNumberView();
            mContactInfoView.updateLookHouseTime();
        }
    }

    /**
     * 接收修改了联系方式回传过来的信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_PHONE_NUMBER: // 修改手机号码

                // A cancelled or empty result leaves the phone untouched. An empty extra still
                // overwrites mContactPhoneText but leaves the edit text as it was, and finish
                // reads from the edit text.
                if (resultCode == RESULT_OK && data != null) {
                    String phoneNumber = data.getStringExtra("extra_update_phone_number");
                    mContactInfo.mContactPhoneText = phoneNumber;
                    mContactInfoView.updatePhoneNumberView();
                }
                break;
            default:
                // Request codes not issued here are passed to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Copies the array into a new list in the same order; each wheel gets its own list. A null
     * array throws NullPointerException.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * 联系方式信息
     */
    private class ContactInfo {

        /**
         * Null for a new contact until OK succeeds. For a re-edit it is the passed-in object,
         * which finish then overwrites in place.
         */
        public SimpleHouseContact mSimpleHouseContact;
        /**
         * Defaults to "1", the same id the first radio button sets, so a value exists even if no
         * selection event fires.
         */
        public String mSexId = "1";
        public String mSexText = "";
        public String mContactNameText;
        public String mContactPhoneText;
        /**
         * Time ids are hours as decimal strings, derived from wheel position plus 9 (position 0
         * "09:00" gives "9", position 14 "23:00" gives "23"), and are compared with
         * Integer.parseInt in finish.
         */
        public String mStartTimeId;
        public String mStartTimeText;
        public String mStopTimeId;
        public String mStopTimeText;
    }

    /**
     * 联系方式视图
     */
    private class ContactInfoView {

        public EditText mContactNameEdit;
        public EditText mContactPhoneEdit;
        public TextView mLookHouseTime;
        private MainData mData = (MainData) MainData.getInstance();

        /**
         * Looks up views through the outer activity's findViewByID.
         */
        public ContactInfoView(SupportActivity activity) {
            mContactNameEdit = (EditText) findViewByID(R.id.contactNameEdit);
            mContactPhoneEdit = (EditText) findViewByID(R.id.contactPhoneEdit);
            mLookHouseTime = (TextView) findViewByID(R.id.lookHouseTime);
        }

        /**
         * 加载登陆着自己的手机号码
         */
        private void loadMyPhoneNumber() {
            // With no logged-in user, both the edit text and mContactPhoneText keep their current
            // values.
            User user = mData.getUserData().getLoginUser(false);
            if (user != null) {
                String phone = mData.getUserData().getLoginUser(false).mobile;
                mContactPhoneEdit.setText(phone);
                mContactInfo.mContactPhoneText = phone;
            }
        }

        /**
         * 更新手机号码视图
         */
        private void updatePhoneNumberView() {
            // An empty phone leaves the edit text as is, so a blank result never clears a number
            // already shown.
            if (!EmptyUtil.isEmpty(mContactInfo.mContactPhoneText)) {
                mContactInfoView.mContactPhoneEdit.setText(mContactInfo.mContactPhoneText);
            }
        }

        /**
         * 更新看房文本
         */
        private void updateLookHouseTime() {
            // Only the start id is checked; the two texts are joined with a dash, e.g. "10:00" and
            // "18:00" give "10:00—18:00".
            if (!EmptyUtil.isEmpty(mContactInfo.mStartTimeId)) {
                mContactInfoView.mLookHouseTime.setText(mContactInfo.mStartTimeText + "—" + mContactInfo.mStopTimeText);
            }
        }

        /**
         * 结束界面，判断联系方式信息
         */
        private void finish() {
            // Checks run in order name, phone, time; the first failure shows a toast and stops, so
            // later fields are not stored.
            String contactNameStr = mContactNameEdit.getText().toString().trim();

            // The name is trimmed first, so whitespace-only counts as empty. A length of 10 is
            // accepted and 11 is rejected.
            if (EmptyUtil.isEmpty(contactNameStr)) {
                Toast.makeText(mContext, "联系人姓名不能为空~", Toast.LENGTH_SHORT).show();
            } else if (contactNameStr.length() > 10) {
                Toast.makeText(mContext, "姓名长度不能大于10", Toast.LENGTH_SHORT).show();
            } else {
                mContactInfo.mContactNameText = contactNameStr;

                String contactPhoneNumberStr = mContactPhoneEdit.getText().toString().trim();

                // The trimmed text must match RegexUtil's mainland mobile pattern; only then is it
                // stored.
                if (!RegexUtil.isChineseMobilePhoneNumber(contactPhoneNumberStr)) {
                    Toast.makeText(mContext, "手机号格式输入有误", Toast.LENGTH_SHORT).show();
                } else {
                    mContactInfo.mContactPhoneText = contactPhoneNumberStr;

                    // After presence, the literal string "null" for either id is rejected, then
                    // the numeric order is checked. Start "14" and stop "10" fails, while equal
                    // ids pass. Non-numeric ids would make parseInt throw NumberFormatException.
                    if (EmptyUtil.isEmpty(mContactInfo.mStartTimeId) || EmptyUtil.isEmpty(mContactInfo.mStopTimeId)) {
                        Toast.makeText(mContext, "请选择看房时间", Toast.LENGTH_SHORT).show();
                    } else if (mContactInfo.mStartTimeId.equals("null") || mContactInfo.mStopTimeId.equals("null")) {
                        Toast.makeText(mContext, "看房时间有误，请重新选择", Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(mContactInfo.mStartTimeId) > Integer.parseInt(mContactInfo.mStopTimeId)) {
                        Toast.makeText(mContext, "选择看房时间有误，请重新选择~", Toast.LENGTH_SHORT).show();
                    } else {
                        // Reuses the edited object when there is one, so the caller's instance
                        // receives the new values.
                        if (mContactInfo.mSimpleHouseContact == null) {
                            mContactInfo.mSimpleHouseContact = new SimpleHouseContact();
                        }

                        // Copies every ContactInfo field. mSexText is always "" at this point
                        // because every code path here that sets it uses "".
                        mContactInfo.mSimpleHouseContact.contactName = mContactInfo.mContactNameText;
                        mContactInfo.mSimpleHouseContact.contactSexId = mContactInfo.mSexId;
                        mContactInfo.mSimpleHouseContact.contactSexText = mContactInfo.mSexText;
                        mContactInfo.mSimpleHouseContact.contactPhone = mContactInfo.mContactPhoneText;
                        mContactInfo.mSimpleHouseContact.startTimeId = mContactInfo.mStartTimeId;
                        mContactInfo.mSimpleHouseContact.startTimeText = mContactInfo.mStartTimeText;
                        mContactInfo.mSimpleHouseContact.stopTimeId = mContactInfo.mStopTimeId;
                        mContactInfo.mSimpleHouseContact.stopTimeText = mContactInfo.mStopTimeText;

                        if (mContactInfo.mSimpleHouseContact != null) {
                            Intent intent = new Intent();
                            // The contact is stored in temp memory keyed by the intent and
                            // "contact_info" instead of being put in the intent as an extra.
                            mData.getTmpMemoryData().putIntentObject(intent, "contact_info", mContactInfo.mSimpleHouseContact);
                            setResult(RESULT_OK, intent);
                            // Qualified with the outer class because this inner method is itself
                            // named finish; an unqualified call would recurse.
                            ContactDetailActivity.this.finish();
                        }
                    }
                }
            }
        }

        /**
         * 设置值，二次编辑传递过来的。
         */
        private void putValues(SimpleHouseContact simpleHouseContact) {
            // The sex id is taken from the contact, but the sex text is always reset to "" rather
            // than copied.
            mContactInfo.mContactNameText = simpleHouseContact.contactName;
            mContactInfo.mSexId = simpleHouseContact.contactSexId;

            // 写死的
            mContactInfo.mSexText = "";
            mContactInfo.mContactPhoneText = simpleHouseContact.contactPhone;
            mContactInfo.mStartTimeId = simpleHouseContact.startTimeId;
            mContactInfo.mStartTimeText = simpleHouseContact.startTimeText;
            mContactInfo.mStopTimeId = simpleHouseContact.stopTimeId;
            mContactInfo.mStopTimeText = simpleHouseContact.stopTimeText;
        }
    }

    /**
     * 看房时间对话框
     */
    private class LookHouseTimeDialog {
        /**
         * mWheelView1 selects the start hour and mWheelView2 the end hour; both index into
         * mDataArray.
         */
        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private TextView mDialogTitleText;
        private View mOkBtn;
        private View mCancelBtn;
        private Context mContext;
        private FreeDialog mDialog;

        /**
         * 15 hourly labels from 09:00 to 23:00; position i stands for hour i + 9, which the OK
         * handler relies on when building the ids.
         */
        private String[] mDataArray = new String[]{"09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};

        public LookHouseTimeDialog(Context context) {
            mContext = context;
        }

        public void show() {
            // initView is called from the dialog's onCreate because the views exist only once its
            // layout is created there.
            mDialog = new FreeDialog(mContext, R.layout.dialog_look_house_time) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    LookHouseTimeDialog.this.initView();
                    // Both wheels use the full list; the last argument is 0 for the start wheel
                    // and 14, the last index, for the end wheel.
                    new SimpleWheelView(LookHouseTimeDialog.this.mContext, addDataList(mDataArray), mWheelView1, 0);
                    new SimpleWheelView(LookHouseTimeDialog.this.mContext, addDataList(mDataArray), mWheelView2, mDataArray.length - 1);
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("看房时间");
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before validating, so an invalid range closes it
                    // with only a toast and ContactInfo keeps its previous times.
                    mDialog.dismiss();
                    // 如果起始时间大于截至时间，则Toast提示
                    if (mWheelView1.getCurrentItem() > mWheelView2.getCurrentItem()) {
                        Toast.makeText(mContext, "起始时间不能超过截止时间", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mDataArray[mWheelView1.getCurrentItem()] + "-" + mDataArray[mWheelView2.getCurrentItem()], Toast.LENGTH_LONG).show();
                        // Example: positions 1 and 9 give ids "10" and "18" and texts "10:00" and
                        // "18:00".
                        mContactInfo.mStartTimeId = (mWheelView1.getCurrentItem() + 9) + "";
                        mContactInfo.mStartTimeText = mDataArray[mWheelView1.getCurrentItem()];
                        mContactInfo.mStopTimeId = (mWheelView2.getCurrentItem() + 9) + "";
                        mContactInfo.mStopTimeText = mDataArray[mWheelView2.getCurrentItem()];
                        // Refreshes the label right away; finish later checks the same ids again.
                        mContactInfoView.updateLookHouseTime();
                    }
                }
            });

            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; any earlier selection stays in ContactInfo.
                    mDialog.dismiss();
                }
            });


        }
    }
}
