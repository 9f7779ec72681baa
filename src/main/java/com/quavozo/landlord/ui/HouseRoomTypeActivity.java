/*
 * Collects the room-type section of a house form. The five room counts come from a wheel dialog,
 * orientation, house type and building type from single wheels, and area and floors are typed in.
 * The caller's SimpleHouseRoomType is taken from the temporary store, and each wheel choice is
 * written into it at once and redisplayed through showValues. Area and floors stay in their
 * EditTexts until finishRoomType validates every section, copies them in and hands the same object
 * back through the store with RESULT_OK.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.entity.SimpleHouseRoomType;
import com.quavozo.landlord.widget.wheel.SimpleWheelView;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.landlord.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

/**
 * 户型信息 of the publish and edit forms (rent and sale): rooms, halls, toilets, kitchens and
 * balconies, building area, orientation, floor and total floors, the house type of the chosen
 * property type ("extra_house_type_tag": 1 住宅, 2 公寓, 3 别墅) and, for a sale
 * ("extra_house_room_flag" "extra_house_room_sell_house"), the building type.
 * <p/>
 * The form's current value comes in through the temporary store under "room_type_info_edit" and
 * the result goes back under "room_type_info".
 */
public class HouseRoomTypeActivity extends SupportActivity {

    /**
     * The chosen text is stored as shown, and its id comes from passing that text to
     * ConstantValues.getTowardsId.
     */
    private static final String[] ORIENTATIONS = {"东", "南", "西", "北", "东南", "东北", "西南", "西北", "南北", "东西"};
    /**
     * One row per property type tag, row 0 for tag 1. getHouseTypes picks the row, and the chosen
     * text is turned into an id by the matching ConstantValues.getHouseTypeN.
     */
    private static final String[][] HOUSE_TYPES = {
            {"普通住宅", "两限房", "商住两用", "酒店式公寓", "经济适用房", "豪宅", "自住型商品房", "建筑综合体", "LOFT"},
            {"公寓", "酒店式公寓"},
            {"独栋别墅", "联排别墅", "花园洋房", "四合院"}};
    /**
     * Ids 1 to 5 in this order, as HouseUtil shows them.
     */
    private static final String[] BUILDING_TYPES = {"板楼", "塔楼", "平房", "板塔结合", "楼房"};

    private MainData mData = (MainData) MainData.getInstance();
    private Context mContext;
    private SupportBar mSupportBar;
    /**
     * The object under edit. Dialogs write ids and texts into it immediately, while area and
     * floors are copied in only by finishRoomType.
     */
    private SimpleHouseRoomType mRoomType;
    /**
     * Property type tag from the caller, 1 when absent. It selects both the house type row and the
     * ConstantValues lookup.
     */
    private int mHouseTypeTag;
    /**
     * True only when the flag extra equals the sale marker. It shows the building type row and
     * makes that row required.
     */
    private boolean mSellHouse;

    private TextView mRoom;
    private EditText mBuildingArea;
    private TextView mOrientation;
    private EditText mFloar;
    private EditText mAllFloar;
    private TextView mHouseType;
    private TextView mBuildingType;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_house_room_type);
        mContext = this;

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("户型信息");

        mHouseTypeTag = getIntent().getIntExtra("extra_house_type_tag", 1);
        mSellHouse = "extra_house_room_sell_house".equals(getIntent().getStringExtra("extra_house_room_flag"));

        mRoom = (TextView) findViewByID(R.id.houseRoomType);
        mBuildingArea = (EditText) findViewByID(R.id.buildingArea);
        mOrientation = (TextView) findViewByID(R.id.text1);
        mFloar = (EditText) findViewByID(R.id.floar);
        mAllFloar = (EditText) findViewByID(R.id.allFloar);
        mHouseType = (TextView) findViewByID(R.id.houseType);
        mBuildingType = (TextView) findViewByID(R.id.buildingType);
        findViewByID(R.id.buildingTypeLayout).setVisibility(mSellHouse ? View.VISIBLE : View.GONE);

        // The form's object is edited in place; a first entry starts a new one.
        mRoomType = mData.getTmpMemoryData().removeIntentObject(getIntent(), "room_type_info_edit");
        // A fresh object has every id unset, so showValues leaves the room, area, orientation and
        // floor rows as the layout has them.
        if (mRoomType == null) {
            mRoomType = new SimpleHouseRoomType();
        }
        // The EditTexts are still empty here, so this call fills them with any stored area and
        // floors.
        showValues();

        findViewByID(R.id.layoutRoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RoomDialog().show();
            }
        });
        findViewByID(R.id.layoutTowards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWheelDialog("选择朝向", ORIENTATIONS, new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int index, String value) {
                        mRoomType.orientationId = ConstantValues.getTowardsId(value);
                        mRoomType.orientationText = value;
                        showValues();
                    }

                    @Override
                    public void onWheelViewCancel() {
                    }
                });
            }
        });
        findViewByID(R.id.layoutHoustType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWheelDialog("选择房屋类型", getHouseTypes(), new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int index, String value) {
                        // the id within the property type, and its short name as the edit forms read it back
                        String id = String.valueOf(mHouseTypeTag == 1 ? ConstantValues.getHouseType1(value)
                                : mHouseTypeTag == 2 ? ConstantValues.getHouseType2(value) : ConstantValues.getHouseType3(value));
                        // Example: tag 2 with 酒店式公寓 is looked up through getHouseType2. Any tag
                        // other than 1 or 2 uses getHouseType3.
                        mRoomType.houseTypeId = id;
                        // The stored text is the second comma-separated part of getHouseTypeText's
                        // result, not the wheel text. That result must contain a comma, or
                        // indexing [1] throws.
                        mRoomType.houseTypeText = ConstantValues.getHouseTypeText(String.valueOf(mHouseTypeTag), id).split(",")[1];
                        showValues();
                    }

                    @Override
                    public void onWheelViewCancel() {
                    }
                });
            }
        });
        findViewByID(R.id.buildingTypeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWheelDialog("选择建筑类型", BUILDING_TYPES, new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int index, String value) {
                        // Building type ids are the wheel position plus one, so the array order
                        // fixes the ids: 塔楼 at index 1 is stored as "2".
                        mRoomType.buildingTypeId = String.valueOf(index + 1);
                        mRoomType.buildingTypeText = value;
                        showValues();
                    }

                    @Override
                    public void onWheelViewCancel() {
                    }
                });
            }
        });
        findViewByID(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRoomType();
            }
        });
    }

    private String[] getHouseTypes() {
        // Clamps the tag into 1..3 before subtracting one. Tag 0 or a negative tag gives row 0,
        // and tag 5 gives row 2.
        return HOUSE_TYPES[Math.max(0, Math.min(HOUSE_TYPES.length, mHouseTypeTag) - 1)];
    }

    /**
     * Labels are overwritten only when the stored value is set, and EditTexts only while they are
     * empty. Calling this after every dialog therefore never replaces what the user has typed.
     */
    private void showValues() {
        if (!EmptyUtil.isEmpty(mRoomType.roomId)) {
            // Only roomId is checked, because RoomDialog sets all five parts together.
            mRoom.setText(mRoomType.roomText + mRoomType.hallText + mRoomType.toiletText
                    + mRoomType.kitchenText + mRoomType.balconyText);
        }
        if (EmptyUtil.isEmpty(mBuildingArea.getText()) && !EmptyUtil.isEmpty(mRoomType.buildingAreaId)) {
            mBuildingArea.setText(mRoomType.buildingAreaId);
        }
        if (!EmptyUtil.isEmpty(mRoomType.orientationId)) {
            mOrientation.setText(mRoomType.orientationText);
        }
        if (EmptyUtil.isEmpty(mFloar.getText()) && !EmptyUtil.isEmpty(mRoomType.floarId)) {
            mFloar.setText(mRoomType.floarId);
        }
        if (EmptyUtil.isEmpty(mAllFloar.getText()) && !EmptyUtil.isEmpty(mRoomType.allFloarId)) {
            mAllFloar.setText(mRoomType.allFloarId);
        }
        // These two labels are set unconditionally; a null text shows as blank.
        mHouseType.setText(mRoomType.houseTypeText);
        mBuildingType.setText(mRoomType.buildingTypeText);
    }

    private void showWheelDialog(String title, String[] items, SimpleWheelViewDialog.OnWheelViewDialogListener listener) {
        // Every single wheel opens at position 0, not at the value already chosen.
        SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(mContext, toList(items, ""), 0);
        dialog.show();
        dialog.setOnWheelViewDialogListener(listener);
        dialog.setWheelViewTitle(title);
    }

    /**
     * Appends the unit to each entry, e.g. "3" and "室" give "3室"; the single wheels pass an empty
     * unit.
     */
    private static List<String> toList(String[] items, String unit) {
        List<String> list = new ArrayList<String>();
        for (String item : items) {
            list.add(item + unit);
        }
        return list;
    }

    /**
     * Checks the sections in the order shown and stops at the first one missing.
     */
    private void finishRoomType() {
        String area = mBuildingArea.getText().toString().trim();
        String floar = mFloar.getText().toString().trim();
        String allFloar = mAllFloar.getText().toString().trim();
        if (EmptyUtil.isEmpty(mRoomType.roomId)) {
            showToast("请选择户型");
        } else if (EmptyUtil.isEmpty(area)) {
            showToast("请填写建筑面积");
        } else if (EmptyUtil.isEmpty(mRoomType.orientationId)) {
            showToast("请选择朝向");
        } else if (EmptyUtil.isEmpty(floar) || EmptyUtil.isEmpty(allFloar)) {
            showToast("请填写楼层");
        } else if (Integer.parseInt(floar) > Integer.parseInt(allFloar)) {
            showToast("所在楼层不能高于总楼层");
        } else if (EmptyUtil.isEmpty(mRoomType.houseTypeText)) {
            showToast("请选择房屋类型");
        } else if (mSellHouse && EmptyUtil.isEmpty(mRoomType.buildingTypeId)) {
            showToast("请选择建筑类型");
        } else {
            // Typed values enter the object only now, each with its display text: area "89"
            // becomes "89平米", floor "5" becomes "5层".
            mRoomType.buildingAreaId = area;
            mRoomType.buildingAreaText = area + "平米";
            mRoomType.floarId = floar;
            mRoomType.floarText = floar + "层";
            mRoomType.allFloarId = allFloar;
            mRoomType.allFloarText = allFloar + "层";
            Intent intent = new Intent();
            // The edited object goes back through the temporary store under the result key, not as
            // a parcelable extra.
            mData.getTmpMemoryData().putIntentObject(intent, "room_type_info", mRoomType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Five wheels: 1 to 9 rooms, 0 to 9 halls, toilets, kitchens and balconies.
     */
    private class RoomDialog {
        /**
         * Units are indexed like the wheels: wheel 0 is rooms, wheel 4 balconies.
         */
        private final String[] mUnits = {"室", "厅", "卫", "厨", "阳台"};
        private final int[] mWheelIds = {R.id.wheelView1, R.id.wheelView2, R.id.wheelView3, R.id.wheelView4, R.id.wheelView5};
        /**
         * Filled by initView and read again when OK is pressed.
         */
        private final WheelView[] mWheels = new WheelView[5];
        private FreeDialog mDialog;

        private void show() {
            // initView runs from the dialog's onCreate, so its views are looked up only after the
            // dialog has its layout.
            mDialog = new FreeDialog(mContext, R.layout.dialog_room) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        private String[] values(int index) {
            // Wheel 0 (rooms) gets the 9 values 1..9, and every other wheel gets the 10 values
            // 0..9. So a position equals the count for most wheels, but is the count minus one for
            // rooms.
            String[] values = new String[index == 0 ? 9 : 10];
            for (int i = 0; i < values.length; i++) {
                values[i] = String.valueOf(index == 0 ? i + 1 : i);
            }
            return values;
        }

        /**
         * The wheel position of a stored count; with none yet the wheels start at 1.
         */
        private int position(String id, int index) {
            try {
                // A stored "3" gives position 2 for rooms and position 3 for halls; max keeps a
                // stored "0" rooms at position 0.
                return Math.max(0, Integer.parseInt(id) - (index == 0 ? 1 : 0));
            } catch (Exception e) {
                // An unset or unparsable count gives rooms position 0 ("1室") and the other wheels
                // position 1 ("1厅" and so on).
                return index == 0 ? 0 : 1;
            }
        }

        private void initView() {
            ((TextView) mDialog.findViewByID(R.id.dialogTitle)).setText("选择户型");
            // Stored counts in wheel order, matching mWheelIds and mUnits.
            String[] ids = {mRoomType.roomId, mRoomType.hallId, mRoomType.toiletId, mRoomType.kitchenId, mRoomType.balconyId};
            for (int i = 0; i < mWheels.length; i++) {
                mWheels[i] = (WheelView) mDialog.findViewByID(mWheelIds[i]);
                new SimpleWheelView(mContext, toList(values(i), mUnits[i]), mWheels[i], position(ids[i], i));
            }
            mDialog.findViewByID(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.findViewByID(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] id = new String[5];
                    for (int i = 0; i < mWheels.length; i++) {
                        // values(i) is rebuilt to turn the wheel position back into a count, using
                        // the same 1-based or 0-based list the wheel was given.
                        id[i] = values(i)[mWheels[i].getCurrentItem()];
                    }
                    mRoomType.roomId = id[0];
                    mRoomType.roomText = id[0] + mUnits[0];
                    mRoomType.hallId = id[1];
                    mRoomType.hallText = id[1] + mUnits[1];
                    mRoomType.toiletId = id[2];
                    mRoomType.toiletText = id[2] + mUnits[2];
                    mRoomType.kitchenId = id[3];
                    mRoomType.kitchenText = id[3] + mUnits[3];
                    mRoomType.balconyId = id[4];
                    mRoomType.balconyText = id[4] + mUnits[4];
                    // Refreshes the room label from the counts just stored before the dialog
                    // closes.
                    showValues();
                    mDialog.dismiss();
                }
            });
        }
    }
}
