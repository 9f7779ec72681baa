/*
 * Lists the landlord's houses through the AdRecommendServiceActivity base, which calls these
 * overrides for the title, the prompt and the click. A click sends one house to a toast, to the
 * model service screen, or to the model list, checked in that order.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.widget.Toast;

import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.util.HouseUtil;

/**
 * 房模代言: 选择要房模代言的房源
 * <br/>列出我发布的房源; 点击房源与首页房源操作的"房模代言"相同: 已申请独家委托的不可操作,
 * 已开通的查看房模代言服务, 否则进入房模选择
 */
public class HouseModelServiceActivity extends AdRecommendServiceActivity {

    @Override
    protected String getTitleText() {
        return "房模代言-选择房源";
    }

    @Override
    protected String getPickText() {
        return "请选择要房模代言的房源";
    }

    @Override
    protected void onHouseClick(House item) {
        // The exclusive entrust check runs first, so a house that is also a model house still only
        // gets the toast.
        if (item.isPlat()) {
            Toast.makeText(this, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
        } else if (item.isModelHouse()) {
            Intent intent = new Intent(this, ServiceForHouseModelActivity.class);
            startActivity(intent);
        } else {
            // Only this branch passes the house id and title; the service screen above is started
            // with no extras.
            Intent intent = new Intent(this, HouseModelListActivity.class);
            intent.putExtra("house_id", item.houseId);
            intent.putExtra("house_title", HouseUtil.getHouseTitle(item));
            startActivity(intent);
        }
    }
}
