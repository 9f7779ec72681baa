/*
 * Shown after a house is published, it offers add-on services for that house. onCreateSupport
 * reads house_id and house_title from the launching intent and wires the submit view and four
 * service views; each click starts another activity with house_id. Only the ad position option
 * also forwards house_title. This activity stays on the back stack underneath each one.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class PublishHouseSuccessfulActivity extends SupportActivity {
    private SupportBar mSupportBar;
    /**
     * Read from the "house_id" extra and forwarded unchanged. It is null if the extra was not
     * supplied.
     */
    private String mHouseId;
    private View mAddServiceAd;
    private View mAddServiceHouseModel;
    private View mAddServiceExclusive;
    private View mAddServiceSecretary;
    /**
     * Used only by the ad position option.
     */
    private String mHouseTitle;
    private View mSubmit;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mHouseId = getIntent().getStringExtra("house_id");
        mHouseTitle = getIntent().getStringExtra("house_title");
        setContentView(R.layout.activity_user_publish_house_my_service);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择服务");
        mAddServiceAd = findViewById(R.id.addServiceAd);
        mAddServiceHouseModel = findViewById(R.id.addServiceHouseModel);
        mAddServiceExclusive = findViewById(R.id.addServiceExclusive);
        mAddServiceSecretary = findViewById(R.id.addServiceSecretary);
        mSubmit = findViewByID(R.id.submit);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit opens the house detail screen without finishing this one.
                Intent intent = new Intent(PublishHouseSuccessfulActivity.this, HouseDetailActivity.class);
                intent.putExtra("house_id", mHouseId);
                startActivity(intent);
            }
        });
        mAddServiceAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only target that also receives the house title.
                Intent intent = new Intent(PublishHouseSuccessfulActivity.this, AdPositionPannelActivity.class);
                intent.putExtra("house_id", mHouseId);
                intent.putExtra("house_title", mHouseTitle);
                startActivity(intent);
            }
        });

        mAddServiceHouseModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishHouseSuccessfulActivity.this, HouseModelListActivity.class);
                intent.putExtra("house_id", mHouseId);
                startActivity(intent);
            }
        });

        mAddServiceExclusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishHouseSuccessfulActivity.this, ServiceExclusiveActivity.class);
                intent.putExtra("house_id", mHouseId);
                startActivity(intent);
            }
        });

        mAddServiceSecretary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishHouseSuccessfulActivity.this, HousingSecretaryActivity.class);
                intent.putExtra("house_id", mHouseId);
                startActivity(intent);
            }
        });
    }

    /**
     * Only delegates to super; no results are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
