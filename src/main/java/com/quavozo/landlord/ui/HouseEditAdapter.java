/*
 * Builds each row of the user's house list and hands button taps to overridable hooks. getView
 * first lets the SwipeAdapter see the position, then reuses or creates a Holder kept in the row's
 * tag. It fills the image and texts from the House, shows buttons by state and authStatus, and
 * rebinds all seven listeners to that row's house. The try* methods do nothing here, so a subclass
 * supplies the actions; the online and offline hooks also receive the row's Holder.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.util.HouseUtil;

import support.vx.app.SupportActivity;
import support.vx.imageloader.ImageLoader;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;

/**
 * 我发布的房源列表的Adapter
 * <p/>
 * 每行显示房源的图片、标题、价格、审核状态和上下架状态, 以及操作按钮: 编辑、删除、刷新(已上架时)、
 * 上架或下架、驳回理由(审核驳回时)、我的服务。点击按钮调用对应的 try*Item, 由子类完成操作。
 */
public class HouseEditAdapter extends ArrayAdapterSupport<House> {

    /**
     * Only its getViewSwipe is used, once on each getView call.
     */
    private final SwipeAdapter<Adapter> mSwipeAdapter;
    private final LayoutInflater mInflater;

    public HouseEditAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
        // getView inflates its own row layout, so the resource passed to the base class is 0.
        super(context, 0);
        mSwipeAdapter = swipeAdapter;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 滑到最后一行时由 SwipeAdapter 加载更多
        mSwipeAdapter.getViewSwipe(position, convertView, parent);

        // Final so the click listeners below can capture this row's house.
        final House item = getItem(position);
        final Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_publish_house_list_listview_item, parent, false);
            holder = new Holder();
            holder.picture = (ImageView) SupportActivity.findViewByID(convertView, R.id.houseItemPicture);
            holder.title = (TextView) SupportActivity.findViewByID(convertView, R.id.houseItemTitle);
            holder.price = (TextView) SupportActivity.findViewByID(convertView, R.id.houseItemPrice);
            holder.authState = (TextView) SupportActivity.findViewByID(convertView, R.id.houseItemAuthState);
            holder.onlineState = (TextView) SupportActivity.findViewByID(convertView, R.id.houseItemOnlineState);
            holder.btnEdit = SupportActivity.findViewByID(convertView, R.id.houseItemEdit);
            holder.btnDelete = SupportActivity.findViewByID(convertView, R.id.houseItemDelete);
            holder.btnRefresh = SupportActivity.findViewByID(convertView, R.id.houseItemRefresh);
            holder.btnOnline = SupportActivity.findViewByID(convertView, R.id.houseItemOnline);
            holder.btnOffline = SupportActivity.findViewByID(convertView, R.id.houseItemOffline);
            holder.btnRemark = SupportActivity.findViewByID(convertView, R.id.houseItemRemark);
            holder.btnMyService = SupportActivity.findViewByID(convertView, R.id.houseItemMyService);
            // The holder is stored under R.id.title as the tag key; setTag with a key needs an app
            // resource id. Any view handed back as convertView must have been inflated here, or
            // the lookup below finds no holder.
            convertView.setTag(R.id.title, holder);
        } else {
            // A reused view keeps the holder from its first inflation, so only the data below is
            // rebound.
            holder = (Holder) convertView.getTag(R.id.title);
        }

        // Only pictureUrl is used here; no picture from pictureList is tried.
        ImageLoader.display(item.pictureUrl, holder.picture);
        holder.title.setText(HouseUtil.getHouseTitle(item));
        holder.price.setText(HouseUtil.getPricesTip(item));
        holder.authState.setText(getAuthStateText(item));
        holder.onlineState.setText(HouseUtil.getStatus(item));

        // A state of "1" shows the refresh and offline buttons and hides online. Any other value,
        // null included, shows only the online button of the three.
        boolean online = "1".equals(item.state);
        holder.btnRefresh.setVisibility(online ? View.VISIBLE : View.GONE);
        holder.btnOnline.setVisibility(online ? View.GONE : View.VISIBLE);
        holder.btnOffline.setVisibility(online ? View.VISIBLE : View.GONE);
        // The remark button appears only for authStatus "2", the same value that gives the
        // rejected text.
        holder.btnRemark.setVisibility("2".equals(item.authStatus) ? View.VISIBLE : View.GONE);

        // 行视图会复用, 每次都按当前行的房源重新设置点击事件
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryEditItem(item);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryDeleteItem(item);
            }
        });
        holder.btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryRefreshItem(item);
            }
        });
        holder.btnOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online and offline hooks get the row's holder as well as the house.
                tryOnlineItem(holder, item);
            }
        });
        holder.btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryOfflineItem(holder, item);
            }
        });
        holder.btnRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryRemarkItem(item);
            }
        });
        holder.btnMyService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryMyServiceItem(item);
            }
        });
        return convertView;
    }

    /**
     * 审核状态: "0" 审核中, "1" 审核通过, "2" 审核驳回(与列表上方的筛选一致)
     */
    private String getAuthStateText(House item) {
        // Example: authStatus "1" gives 审核通过. Null or any other value gives "", which leaves the
        // state text blank.
        if ("0".equals(item.authStatus)) {
            return "审核中";
        } else if ("1".equals(item.authStatus)) {
            return "审核通过";
        } else if ("2".equals(item.authStatus)) {
            return "审核驳回";
        }
        return "";
    }

    /**
     * An empty hook, as are the other try* methods below: a click does nothing unless a subclass
     * overrides it.
     */
    protected void tryEditItem(House item) {
    }

    protected void tryDeleteItem(House item) {
    }

    protected void tryRefreshItem(House item) {
    }

    protected void tryOnlineItem(Holder holder, House item) {
    }

    protected void tryOfflineItem(Holder holder, House item) {
    }

    protected void tryRemarkItem(House item) {
    }

    protected void tryMyServiceItem(House item) {
    }

    /**
     * 一行的控件
     */
    public static class Holder {
        /**
         * Package-private fields, so only code in this package can read a holder's views.
         */
        ImageView picture;
        TextView title;
        TextView price;
        TextView authState;
        TextView onlineState;
        View btnEdit;
        View btnDelete;
        View btnRefresh;
        View btnOnline;
        View btnOffline;
        View btnRemark;
        View btnMyService;
    }
}
