/*
 * Lists the logged-in user's favourite houses and lets the user open or remove them.
 * onCreateSupport wires the list and starts loadData, which hides the list behind a loading cover
 * and sends HouseFavListApi with a DataCallback. The callback passes the end of the request to
 * onShowDataEnd, which uncovers the list and refills the adapter. A tap opens HouseDetailActivity
 * with the house id. A long press opens a confirm dialog whose OK button drops the row from the
 * adapter and then sends HouseFavRemoveApi.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestLocalUiCallback;
import com.quavozo.landlord.api.ApiResponseLocal;
import com.quavozo.landlord.api.impl.HouseFavListApi;
import com.quavozo.landlord.api.impl.HouseFavRemoveApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class HouseFavListActivity extends SupportActivity {

    /**
     * Shared app data; both the list request and the remove request read the logged-in user's id
     * from it.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private ListView mList;
    private DataAdapter mDataAdapter;
    /**
     * Covering view shown while loading; showLoading and hideLoading always set it and the list to
     * opposite visibility.
     */
    private View mLoadingCovering;

    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.house_fav_list_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("收藏的房源");

        mList = (ListView) findViewByID(R.id.list);
        mDataAdapter = new DataAdapter(this);
        mList.setAdapter(mDataAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                House house = (House) parent.getAdapter().getItem(position);
                Logx.d("click House position=%s, >>>%s", position, house);
                Intent intent = new Intent(getContext(), HouseDetailActivity.class);
                // Only the id is passed under "house_id", so the detail screen works from that id
                // rather than from this House object.
                intent.putExtra("house_id", house.houseId);
                startActivity(intent);
            }
        });

        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                House house = (House) parent.getAdapter().getItem(position);
                Logx.d("long click House position=%s, >>>%s", position, house);
                // Returning true marks the long press as handled, so Android does not also deliver
                // an item click that would open the detail screen.
                showDeleteDialog(position, house);
                return true;
            }
        });

        mLoadingCovering = findViewByID(R.id.loadingCovering);

        loadData();
    }

    private void showDeleteDialog(int position, final House item) {
        // The user id is read once, when the dialog is built, and the OK handler captures it as a
        // final local.
        final String userId = mData.getUserData().getLoginUser(false).userId;
        FreeDialog dialog = new FreeDialog(this, R.layout.house_fav_list_activity_dialog_remove) {
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row leaves the adapter before the request is sent, and execute()
                        // gets no callback, so the list keeps the row removed whatever the server
                        // answers, until the next full load.
                        mDataAdapter.remove(item);

                        HouseFavRemoveApi api = new HouseFavRemoveApi(HouseFavListActivity.this);
                        api.setHouse(item);
                        api.setUserId(userId);
                        api.execute();

                        dismiss();
                    }
                });
            }
        };
        // A touch outside the dialog closes it the same way Cancel does, with no request.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void loadData() {
        // The list stays hidden until onShowDataEnd calls hideLoading, so stale rows are not seen
        // during the request.
        showLoading();

        String userId = mData.getUserData().getLoginUser(false).userId;
        HouseFavListApi api = new HouseFavListApi(this);
        api.setUserId(userId);
        api.execute(new DataCallback(this));
    }

    /**
     * Forwards the callback stages to the activity through a weak reference, so the pending
     * request does not keep the activity reachable; once it has been collected, each stage is
     * silently dropped.
     */
    private static class DataCallback extends ApiRequestLocalUiCallback.UiCallback<List<House>> {
        private WeakReference<HouseFavListActivity> mActivity;

        public DataCallback(HouseFavListActivity activity) {
            mActivity = new WeakReference<HouseFavListActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<List<House>> result, Exception exception) {
            HouseFavListActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDataLoading(result, exception);
            }
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<List<House>> result, ProgressInfo progressInfo, Exception exception) {
            HouseFavListActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDataProgress(result, progressInfo, exception);
            }
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<List<House>> result, Exception exception) {
            HouseFavListActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDataEnd(result, exception);
            }
        }
    }

    private void showLoading() {
        mList.setVisibility(View.GONE);
        mLoadingCovering.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mList.setVisibility(View.VISIBLE);
        mLoadingCovering.setVisibility(View.GONE);
    }

    /**
     * Left empty: the loading state is already shown by showLoading before the request starts.
     */
    private void onShowDataLoading(ApiResponseLocal<List<House>> result, Exception exception) {

    }

    private void onShowDataProgress(ApiResponseLocal<List<House>> result, ProgressInfo progressInfo, Exception exception) {

    }

    private void onShowDataEnd(ApiResponseLocal<List<House>> result, Exception exception) {
        hideLoading();
        // Clearing before filling makes a repeated load replace the rows instead of appending
        // duplicates.
        mDataAdapter.clear();

        List<House> list = null;
        if (result != null) {
            list = result.getEntity();
        }

        // A null result, a null entity and an empty list all end here with a short toast and an
        // empty list.
        if (EmptyUtil.isEmpty(list)) {
            Toast.makeText(this, "暂无收藏的房源", Toast.LENGTH_SHORT).show();
        } else {
            mDataAdapter.addAll(list);
        }
    }

    /**
     * Passes resource id 0 to the base adapter because getView inflates the row layout itself.
     */
    private class DataAdapter extends ArrayAdapterSupport<House> {

        public DataAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder;
            House item = getItem(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.house_fav_list_activity_item, parent, false);
                viewHolder = new Holder();
                viewHolder.image = (ImageView) findViewByID(convertView, R.id.image);
                viewHolder.title = (TextView) findViewByID(convertView, R.id.title);
                viewHolder.price = (TextView) findViewByID(convertView, R.id.price);
                viewHolder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                viewHolder.tip2 = (TextView) findViewByID(convertView, R.id.tip2);
                // The holder is stored under the R.id.title tag key, and the recycled branch reads
                // it back with the same key.
                convertView.setTag(R.id.title, viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag(R.id.title);
            }

            viewHolder.title.setText(item.title);

            try {
                // The quoted price is parsed and printed with no decimals, so "1500.6" gives
                // "1501元/月". A null or non-numeric value throws and is caught, leaving the price
                // blank.
                float fl = Float.valueOf(item.quotedPrice);
                String price = String.format("%.0f", fl);
                viewHolder.price.setText(price + "元/月");
            } catch (Exception e) {
                viewHolder.price.setText("");
            }

            viewHolder.tip1.setText(HouseUtil.getTip1(item));
            viewHolder.tip2.setText(HouseUtil.getTip2(item));

            // The image is bound on every call, so a recycled row gets the picture of its current
            // item.
            ImageLoader.display(item.pictureUrl, viewHolder.image);

            return convertView;
        }

        class Holder {
            ImageView image;
            TextView title;
            TextView price;
            TextView tip1;
            TextView tip2;
        }
    }
}
