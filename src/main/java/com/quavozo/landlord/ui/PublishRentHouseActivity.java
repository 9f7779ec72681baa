package com.quavozo.landlord.ui;

import android.content.Intent;
import android.widget.TextView;

import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.PublishHouseResourceApi;
import com.quavozo.landlord.api.impl.entity.SimpleResult;

import support.vx.lang.Available;

/**
 * 发布出租房源: the rent house form of PublishRentHouseEditActivity, empty, sent as a new house
 * (PublishHouseResourceApi, as SellHouseActivity sends a sale); once published the landlord picks
 * services for the new house.
 */
public class PublishRentHouseActivity extends PublishRentHouseEditActivity {

    /**
     * A new house has nothing to load.
     */
    @Override
    protected void loadHouse() {
    }

    @Override
    protected String getPublishActionText() {
        // Label for the form's action button, since this form publishes a new house rather than
        // saving changes to an existing one.
        return "发布";
    }

    @Override
    protected PublishHouseResourceApi newHouseResourceApi(Available available) {
        // A new house goes to the publish API instead of the update API that the edit form uses.
        return new PublishHouseResourceApi(available);
    }

    /**
     * The services are offered for the new house, named by the id the server gave it.
     */
    @Override
    protected void onHouseResourceSaved(SimpleResult result) {
        Intent intent = new Intent(this, PublishHouseSuccessfulActivity.class);
        intent.putExtra("house_id", result.houseId);
        // The title is read from the form as typed, not from the server's reply.
        intent.putExtra("house_title", ((TextView) findViewByID(R.id.houseTitle)).getText().toString());
        startActivity(intent);
        // The form closes so that going back from the services screen skips the already published
        // form.
        finish();
    }
}
