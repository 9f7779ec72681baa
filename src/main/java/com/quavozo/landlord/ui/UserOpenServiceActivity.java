/*
 * Shows a services screen whose four entries each open their own service activity. It uses the
 * activity_publish_house_successful layout, which must contain the four addService views looked up
 * here.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class UserOpenServiceActivity extends SupportActivity {
    private View mAddServiceAd;
    private View mAddServiceHouseModel;
    private View mAddServiceExclusive;
    private View mAddServiceSecretary;

    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_publish_house_successful);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的服务");

        // findViewById returns null for an id that is not in the layout, and the
        // setOnClickListener calls below would then throw.
        mAddServiceAd = findViewById(R.id.addServiceAd);
        mAddServiceHouseModel = findViewById(R.id.addServiceHouseModel);
        mAddServiceExclusive = findViewById(R.id.addServiceExclusive);
        mAddServiceSecretary = findViewById(R.id.addServiceSecretary);

        // Each entry opens its target with startActivity, so no result comes back to this screen.
        mAddServiceAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserOpenServiceActivity.this, AdRecommendServiceActivity.class);
                startActivity(intent);
            }
        });
        mAddServiceHouseModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserOpenServiceActivity.this, HouseModelServiceActivity.class);
                startActivity(intent);
            }
        });
        mAddServiceExclusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(UserOpenServiceActivity.this, ServiceExclusiveActivity.class);
                startActivity(intent);
            }
        });

        mAddServiceSecretary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(UserOpenServiceActivity.this, HousingSecretaryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only delegates to the superclass; no result is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
