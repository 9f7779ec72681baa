/*
 * Screen for editing a house's title and detailed description. On creation it prefills both fields
 * from an object passed in through MainData's temporary memory under "title_info_edit". When OK is
 * tapped, it requires both trimmed fields to be non-empty. It then stores a SimpleHouseTitle
 * holding them under "title_info" in the result intent, sets RESULT_OK and finishes.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.SimpleHouseTitle;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

public class TitleDetailActivity extends SupportActivity{
    private Context mContext;
    /**
     * The shared MainData singleton is read when the activity is constructed; its temp memory
     * carries objects in both directions.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;

    private EditText mTitleEdit;
    private EditText mDetailEdit;
    private View mOkBtn;

    private SimpleHouseTitle mSimpleHouseTitle;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_title_detail);

        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_house_title_text));

        mTitleEdit =  (EditText)findViewByID(R.id.titleEdit);
        mDetailEdit =  (EditText)findViewByID(R.id.detailEdit);
        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        showValues();
    }

    private void showValues(){
        // The key must match the one the caller used. If no object arrives, the edit fields keep
        // their layout defaults.
        SimpleHouseTitle tmp = mData.getTmpMemoryData().removeIntentObject(getIntent(), "title_info_edit");
        if (mSimpleHouseTitle == null) {
            // The result object is new and is filled with only the title and detail strings on
            // submit, not taken from the passed-in object.
            mSimpleHouseTitle = new SimpleHouseTitle();
        }

        if (tmp != null) {
            mTitleEdit.setText(tmp.houseTitle);
            mDetailEdit.setText(tmp.houseDetail);
        }
    }

    private void getData(){
        // Values are trimmed before the empty check, so the stored values carry no leading or
        // trailing spaces.
        String houseTitle = mTitleEdit.getText().toString().trim();
        // The title is checked first, so if both fields are empty only the title toast appears,
        // and the detail is validated on a later tap.
        if(EmptyUtil.isEmpty(houseTitle)){
            Toast.makeText(mContext, "出售标题不能为空，请填写~", Toast.LENGTH_LONG).show();
        }else{
            String houseDetail = mDetailEdit.getText().toString().trim();
            if(EmptyUtil.isEmpty(houseDetail)){
                Toast.makeText(mContext, "详细描述不能为空，请填写~", Toast.LENGTH_LONG).show();
            }else{
                mSimpleHouseTitle.houseTitle = houseTitle;
                mSimpleHouseTitle.houseDetail = houseDetail;
                if (mSimpleHouseTitle != null) {
                    Intent resultIntent = new Intent();
                    // The result uses a different key, "title_info", from the input key
                    // "title_info_edit", and the caller must read it under that name.
                    mData.getTmpMemoryData().putIntentObject(resultIntent, "title_info", mSimpleHouseTitle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        }
    }
}
