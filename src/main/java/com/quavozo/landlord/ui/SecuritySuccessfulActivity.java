/*
 * Shows the details of a just-purchased service: it takes a PerfectInformationEntity out of the
 * shared temporary store tied to this intent and fills text fields with lease dates, landlord,
 * rents, pay day and payment terms, and loads the bill and contract images from their URLs. From
 * there the user can open ServiceActivity, which closes this page. The user can also tap the
 * contact text, which asks for confirmation in a SimpleTextDialog before opening the phone dialer.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.PerfectInformationEntity;
import com.quavozo.landlord.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;

public class SecuritySuccessfulActivity extends SupportActivity {

    /**
     * Process-wide singleton whose temporary memory store is where the purchase entity for this
     * intent is taken from.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private PerfectInformationEntity mInfo;
    private TextView mStartDate;
    private TextView mEndDate;
    private TextView mLandlord;
    private TextView mFirstPay;
    private TextView mDeposit;
    private TextView mPayDay;
    private ImageView mContract;
    private TextView mLookService;
    private ImageView mBill;
    private TextView mFirstYearRent;
    private TextView mLandlordMobile;
    private TextView mSecondYearRent;
    private TextView mPay;
    private View mOkBtn;
    private View mCallPhoneText;
    /**
     * Created anew on each callPhone; mOkListener dismisses whichever instance was shown last, so
     * that listener depends on callPhone having run first.
     */
    private SimpleTextDialog mDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        mInfo = new PerfectInformationEntity();
        // This replaces the empty entity created on the line above with the object stored under
        // "search_info" for this intent. Every setText below dereferences mInfo, so the page
        // closes when the lookup returns no entity.
        mInfo = mData.getTmpMemoryData().removeIntentObject(getIntent(), "search_info");
        if (mInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_security_successfu);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("成功购买服务");

        mStartDate = findViewByID(R.id.startDate);
        mEndDate = findViewByID(R.id.endDate);
        mLandlord = findViewByID(R.id.landlord);
        mFirstPay = findViewByID(R.id.firstPay);
        mDeposit = findViewByID(R.id.deposit);
        mPayDay = findViewByID(R.id.payDay);
        mContract = findViewByID(R.id.contract);
        mLookService = findViewByID(R.id.lookService);
        mBill = findViewByID(R.id.bill);
        mFirstYearRent = findViewByID(R.id.firstYearRent);
        mLandlordMobile = findViewByID(R.id.landlordMobile);
        mSecondYearRent = findViewByID(R.id.secondYearRent);
        mPay = findViewByID(R.id.mortgage);

        mStartDate.setText(mInfo.startDate);
        mEndDate.setText(mInfo.endDate);
        mLandlord.setText(mInfo.landlord);
        mFirstPay.setText(mInfo.firstPay);
        mLandlordMobile.setText(mInfo.landlordMobile);
        mFirstYearRent.setText(mInfo.firstYearRent);
        mSecondYearRent.setText(mInfo.secondYearRent);
        // The pay day is a bare day number, so the suffix is appended here; e.g. payDay 15 becomes
        // "15号".
        mPayDay.setText(mInfo.payDay + "号");
        mDeposit.setText(mInfo.deposit);
        // Combines the months of deposit and the months paid per period into one label; e.g.
        // mortgage 1 and pay 3 give "压1付3".
        mPay.setText("压"+mInfo.mortgage +"付"+mInfo.pay);

        // ImageLoader fills the bill and contract ImageViews from the URLs carried by the entity.
        ImageLoader.display(mInfo.billUrl, mBill);
        ImageLoader.display(mInfo.contractUrl, mContract);

        mOkBtn = findViewById(R.id.okBtn);

        mLookService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecuritySuccessfulActivity.this, ServiceActivity.class);
                startActivity(intent);
                // Finishing here removes this confirmation page from the back stack, so backing
                // out of the service list does not return to it.
                finish();
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mCallPhoneText = findViewById(R.id.callPhoneText);
        mCallPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
    }


    /**
     * Runs when the dialog is confirmed: it closes the dialog, then starts ACTION_DIAL, which
     * opens the dialer with the number filled in but leaves placing the call to the user.
     */
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:4001234567");
            intent.setData(data);
            startActivity(intent);

        }
    };

    /**
     * Only builds and shows the confirmation dialog; the dialing itself happens in mOkListener
     * when the user confirms.
     */
    private void callPhone() {

        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示例租房？", mOkListener);
        mDialog.show();
    }

}
