/*
 * Lets the user pick one house model for a house and apply for it. onCreateSupport reads the house
 * extras, sets up the grid and starts ModelLoader, whose result onModelsLoaded adds to
 * ModelAdapter. Tapping a model's check mark toggles the single selection in mHouseModel. onSubmit
 * either sends the user to pick a house first or sends HouseModelApi with the chosen model.
 * ApplyCallback brings the answer to onApplyEnd, which opens the success page or shows an error.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.HouseModelApi;
import com.quavozo.landlord.api.impl.HouseModelListApi;
import com.quavozo.landlord.api.impl.entity.HouseModel;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

/**
 * 房模代言: 选择房模
 * <br/>房模列表中选中一个(至多一个), 确定后为房源申请该房模在其可预约日期代言, 成功后显示代言信息;
 * 没有房源时先去选择房源
 */
public class HouseModelListActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    /**
     * Null or empty when the page is started without house_id; onSubmit then leads to house
     * selection.
     */
    private String mHouseId;
    private String mHouseTitle;
    /**
     * The current selection, shared with ModelAdapter's click handler; null means none is chosen.
     */
    private HouseModel mHouseModel;
    /**
     * Refers to the model that was submitted, so a selection change while the request runs does
     * not change what the success page gets.
     */
    private HouseModel mApplyModel;
    private ModelAdapter mAdapter;
    private View mOkBtn;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_house_model_list);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("房模代言-选择房模");

        mHouseId = getIntent().getStringExtra("house_id");
        mHouseTitle = getIntent().getStringExtra("house_title");

        mAdapter = new ModelAdapter();
        GridView gridView = findViewByID(R.id.gridView);
        gridView.setAdapter(mAdapter);

        mOkBtn = findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        new ModelLoader(this).load();
    }

    private void onSubmit() {
        if (EmptyUtil.isEmpty(mHouseId)) {
            // 首页进入时没有房源, 先选择房源, 选好后再回到房模选择
            Toast.makeText(getContext(), "请先选择要房模代言的房源", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, HouseModelServiceActivity.class);
            startActivity(intent);
            finish();
        } else if (mHouseModel == null) {
            Toast.makeText(getContext(), "请选择一个房模", Toast.LENGTH_SHORT).show();
        } else {
            // Disabled until onApplyEnd, which re-enables it for every outcome.
            mOkBtn.setEnabled(false);
            mApplyModel = mHouseModel;
            ApplyCallback callback = new ApplyCallback(this);
            // The callback serves both as the api's Available and as its result receiver.
            HouseModelApi api = new HouseModelApi(callback);
            // Assumes a logged-in user: the result of getLoginUser is dereferenced directly.
            api.setUserId(mData.getUserData().getLoginUser(false).userId);
            api.setHouseId(mHouseId);
            api.setModelId(mHouseModel.modelId);
            api.setImgId(null);
            // The chosen model's own applyDate goes out as the application dates, and no image id
            // is sent.
            api.setApplyDates(mHouseModel.applyDate);
            api.execute(callback);
        }
    }

    private void onApplyEnd(ApiResponse<SimpleResult> result, Exception exception) {
        mOkBtn.setEnabled(true);
        // Network exceptions are checked first. Any other exception usually comes with no usable
        // result and falls to the generic failure toast.
        if (ExceptionUtil.isNetworkException(exception)) {
            Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
        } else if (result != null && result.isOk() && result.getEntity() != null
                && result.getEntity().result != null && result.getEntity().result.isTrue()) {
            // houseTitle is set on the submitted model before it is handed to the success page
            // through TmpMemoryData.
            mApplyModel.houseTitle = mHouseTitle;
            Intent intent = new Intent(this, HouseModelSuccessfulActivity.class);
            mData.getTmpMemoryData().putIntentObject(intent, "extra_house_model_info", mApplyModel);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "申请失败！", Toast.LENGTH_SHORT).show();
        }
    }

    private void onModelsLoaded(ApiResponse<List<HouseModel>> result, Exception exception) {
        List<HouseModel> models = null;
        if (result != null && result.isOk() && result.getEntity() != null) {
            models = result.getEntity().result;
        }
        // On failure the grid stays empty, and nothing retries the request.
        if (exception != null || models == null) {
            Toast.makeText(this, "获取失败！", Toast.LENGTH_SHORT).show();
        } else {
            // Appends. load is called only from onCreateSupport, so the grid is filled once.
            mAdapter.addAll(models);
        }
    }

    /**
     * 房模网格, 选中状态在 HouseModel.isChecked 和 mHouseModel 上, 至多选中一个
     */
    private class ModelAdapter extends ArrayAdapter<HouseModel> {
        public ModelAdapter() {
            super(HouseModelListActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HouseModel item = getItem(position);
            // Only the view is reused; the lookups below run on every call because no holder is
            // kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.house_model_gridview_item, parent, false);
            }
            ImageView image = findViewByID(convertView, R.id.image);
            TextView modelText = findViewByID(convertView, R.id.modelText);
            ImageView okBtn = findViewByID(convertView, R.id.okBtn);

            ImageLoader.display(item.pictureUrl, image);
            // Example: a modelId of 12 shows "12号房模", and a null modelId shows "房模".
            modelText.setText(item.modelId != null ? item.modelId + "号房模" : "房模");
            okBtn.setImageResource(item.isChecked ? R.drawable.ic_house_model_checked : R.drawable.ic_house_model_normal);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the checked model clears the selection. Tapping another one first
                    // clears the old model's flag, so at most one isChecked is true.
                    // notifyDataSetChanged then redraws both marks.
                    if (item.isChecked) {
                        item.isChecked = false;
                        mHouseModel = null;
                    } else {
                        if (mHouseModel != null) {
                            mHouseModel.isChecked = false;
                        }
                        item.isChecked = true;
                        mHouseModel = item;
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    private static class ModelLoader extends ApiRequestSocketUiCallback.UiCallback<List<HouseModel>> implements Available {
        /**
         * Weak, so the pending list request does not keep a closed page reachable.
         */
        private WeakReference<HouseModelListActivity> mActivityRef;

        public ModelLoader(HouseModelListActivity activity) {
            setFlagShow(4);
            mActivityRef = new WeakReference<HouseModelListActivity>(activity);
        }

        public void load() {
            HouseModelListApi api = new HouseModelListApi(this);
            // The loader is both the Available and the callback, so isAvailable turns false once
            // the page is gone.
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            HouseModelListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<List<HouseModel>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseModelListActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onModelsLoaded(result, exception);
            }
        }
    }

    /**
     * Works like ModelLoader, but for the apply request.
     */
    private static class ApplyCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakReference<HouseModelListActivity> mActivityRef;

        public ApplyCallback(HouseModelListActivity activity) {
            setFlagShow(4);
            mActivityRef = new WeakReference<HouseModelListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            HouseModelListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseModelListActivity activity = mActivityRef.get();
            // onApplyEnd also re-enables the button; if the page was collected, nothing happens.
            if (activity != null) {
                activity.onApplyEnd(result, exception);
            }
        }
    }
}
