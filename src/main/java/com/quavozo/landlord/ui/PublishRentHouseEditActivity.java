/*
 * Drives a rent-listing form: the listing named in the intent is fetched behind a blocking dialog
 * with retry, copied into one shared PublishRentHouseInfo model and rendered by
 * PublishRentHouseInfoView. Each form section edits that model through a wheel dialog, a grid
 * dialog, or a child activity that receives and returns its section object through mData's
 * temporary memory store. Subway lines are fetched once, on the first opening of the more-info
 * dialog, and cached in the loader. publishHouse checks the model in form order and copies it onto
 * the request from newHouseResourceApi, whose callback reports progress on the button text.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.HouseDetailPreApi;
import com.quavozo.landlord.api.impl.PublishHouseResourceApi;
import com.quavozo.landlord.api.impl.SubWayLineStationQueryApi;
import com.quavozo.landlord.api.impl.UpdateHouseResourceApi;
import com.quavozo.landlord.api.impl.entity.CityBusiness;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.landlord.api.impl.entity.SimpleCheckboxInfo;
import com.quavozo.landlord.api.impl.entity.SimpleHouseContact;
import com.quavozo.landlord.api.impl.entity.SimpleHouseRoomType;
import com.quavozo.landlord.api.impl.entity.SimpleHouseTitle;
import com.quavozo.landlord.api.impl.entity.SimpleRentMoney;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.api.impl.entity.SubWayLineStationQuery;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.HouseUtil;
import com.quavozo.landlord.widget.wheel.OnWheelChangedListener;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.landlord.widget.wheel.WheelView;
import com.quavozo.landlord.widget.wheel.adapter.NumericWheelAdapter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * The four protected methods below set how the form is filled, how its button and messages are
 * worded, which request is sent and what follows a save. A subclass can override them and reuse
 * the rest of the form unchanged.
 */
public class PublishRentHouseEditActivity extends SupportActivity {
    private RadioGroup mRentTypeRadioGroup;
    private RadioButton mRentTypeRadioBtn1,mRentTypeRadioBtn2;
    private RadioGroup mHouseResourceTypeRadioGroup;
    private RadioButton mHouseResourceTypeRadioBtn1,mHouseResourceTypeRadioBtn2;
    /**
     * Date picker opened whenever the pre-rent radio button becomes checked; its OK button writes
     * the picked date into mPublishRentHouseInfo.mPreRentHouseTime.
     */
    private HouseDateWheelViewDialog mHouseDateWheelViewDialog;

    private View mHouseType;   //房源类型
    private View mPlotSelector; //所在小区
    private View mHouseRoomType; //户型信息
    private View mRenovation;   //装修情况
    private View mHousePhoto; //房源图片
    private View mRentMoney;    //租金信息
    private View mHouseTitle;   //标题信息
    private View mContactDetail;  //联系信息
    private View mMoreDetail;   //房源的更多信息（设施）
    /**
     * Its visibility doubles as a flag: publishHouse adds the rent type to the request only while
     * this container is VISIBLE.
     */
    private LinearLayout mRentTypeContainer;  //出租方式

    private View mPublishBtn;
    private TextView mPublishText;
    private CheckBox mOpenIm, mOpenPhone;
    /**
     * Reused by every click handler for the child activity it starts, so only the most recent
     * intent is held here.
     */
    private Intent mIntent;
    private Context mContext;
    private RenovationDialog mRenovationDialog;
    private HouseTypeDialog mHouseTypeDialog;
    private HouseMoreDialog mHouseMoreDialog;

    private SupportBar mSupportBar;

    /**
     * Identity token stamped by the newest PublishRentHouseApiAvailable. An older request compares
     * its own token with this one and stops reporting available once a newer request has replaced
     * it.
     */
    private Object mPublishRentHouseTag;
    /**
     * App-wide data holder; it supplies the logged-in user id, the selected city for the subway
     * query, and the temporary memory store used to pass section objects to and from child
     * activities.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Assigned once in onCreateSupport and never replaced; every dialog, child-activity result and
     * loaded listing writes into it, and publishHouse reads from it.
     */
    private PublishRentHouseInfo mPublishRentHouseInfo; //发布房源信息
    private PublishRentHouseInfoView mPublishRentHouseInfoView;
    /**
     * Kept for the activity's life, so its cached subway lines survive between openings of the
     * more-info dialog.
     */
    private SubwayLineLoader mSubwayLineLoader;
    /**
     * Null until the first successful, non-empty subway load; the more-info click treats null as
     * the signal to load.
     */
    private List<CityBusiness> mSubwayLines;
    /**
     * Same order as mSubwayLines. Positions in this list are the indexes stored in
     * mFeatureCheckedList, and getSubwayCheckValues and updateMoreInfoView turn them back into
     * names.
     */
    private List<String> mSubwayLineNames;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and any other
     * code goes to the superclass.
     */
    private static final int REQUEST_CODE_PLOT = 1;
    private static final int REQUEST_CODE_HOUSE_ROOM_TYPE = 2;
    private static final int REQUEST_CODE_HOUSE_PHOTO = 3;
    private static final int REQUEST_CODE_TITLE = 4;
    private static final int REQUEST_CODE_CONTACT = 5;
    private static final int REQUEST_CODE_RENT_MONEY = 6;


    /**
     * Property type as a number: 1 to 3 from the house-type wheel (住宅, 公寓, 别墅), or the parsed
     * propertyType of a loaded listing. It is passed to the room-type activity as
     * extra_house_type_tag.
     */
    private int mHouseTypeFlag;

    /**
     * Builds the form and wires every row to its dialog or child activity. The radio listeners are
     * set before loadHouse, so values checked while loading pass through them, and the load starts
     * last.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_publish_rent_house);
        mContext = this;

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_publish_rent_house_title_text));

        mPublishRentHouseInfo = new PublishRentHouseInfo();
        // Must follow setContentView, because PublishRentHouseInfoView looks up its TextViews in
        // its field initializers when constructed.
        mPublishRentHouseInfoView = new PublishRentHouseInfoView(this);

        mRentTypeContainer = (LinearLayout) findViewByID(R.id.rentTypeContainer);
        // The rent-type section starts hidden. Choosing 住宅 (item 0) in the house-type dialog,
        // or loading a 住宅 listing, shows it.
        mRentTypeContainer.setVisibility(View.GONE); //默认隐藏出租方式

        // The house-type, renovation and date dialogs are built once here; the more-info dialog
        // only keeps its context and builds a new FreeDialog on every show.
        mHouseTypeDialog = new HouseTypeDialog(mContext);
        mRenovationDialog = new RenovationDialog(mContext);
        mHouseMoreDialog = new HouseMoreDialog(mContext);
        mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(mContext);

        mHouseType = findViewById(R.id.houseTypeLayout);
        mHouseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mHouseTypeDialog!=null){
                    mHouseTypeDialog.show();
                }
            }
        });

        mPlotSelector = findViewById(R.id.plotLayout);
        mPlotSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plot picker returns its choice under plot_info in the temporary store, which
                // onActivityResult reads.
                mIntent = new Intent(mContext, KeywordsSelectorActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_PLOT);
            }
        });

        mHouseRoomType = findViewById(R.id.houseRoomTypeLayout); //户型信息
        mHouseRoomType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room-type screen receives mHouseTypeFlag, so a property type must be chosen
                // first; with none, only a toast shows.
                if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                mIntent = new Intent(mContext, HouseRoomTypeActivity.class);
                mIntent.putExtra("extra_house_type_tag", mHouseTypeFlag);
                mIntent.putExtra("extra_house_room_flag",
                        "extra_house_type_publish_rent_house");
                // The current room-type object, null on an empty form, goes to the child under
                // room_type_info_edit; the edited one comes back under room_type_info in
                // onActivityResult.
                mData.getTmpMemoryData().putIntentObject(mIntent, "room_type_info_edit", mPublishRentHouseInfo.mSimpleHouseRoomType);
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_ROOM_TYPE);
            }
        });

        mRenovation = findViewById(R.id.renovationLayout);
        mRenovation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRenovationDialog.show();
            }
        });

        mHousePhoto = findViewById(R.id.housePhotoLayout);
        mHousePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, PictureListActivity.class);
                // An existing guid, from a loaded listing or an earlier photo result, is sent as
                // extra_guid; otherwise no extra is sent, and a guid returned in onActivityResult
                // is adopted.
                if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mGuid)) {
                    mIntent.putExtra("extra_guid", mPublishRentHouseInfo.mGuid);
                }
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
            }
        });

        mRentMoney = findViewById(R.id.rentMoneyLayout);
        mRentMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, RentMoneyActivity.class);
                // Rent money, title and contact rows follow one pattern: the current section
                // object goes out under a key ending in _edit, null on an empty form, and the
                // edited one returns under the same key without _edit.
                mData.getTmpMemoryData().putIntentObject(mIntent, "rent_money_info_edit", mPublishRentHouseInfo.mSimpleRentMoney);
                startActivityForResult(mIntent, REQUEST_CODE_RENT_MONEY);
            }
        });

        mHouseTitle = findViewById(R.id.houseTitleLayout);
        mHouseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, TitleDetailActivity.class);
                mData.getTmpMemoryData().putIntentObject(mIntent, "title_info_edit", mPublishRentHouseInfo.mSimpleHouseTitle);
                startActivityForResult(mIntent, REQUEST_CODE_TITLE);
            }
        });

        mContactDetail = findViewById(R.id.contactDetailLayout);
        mContactDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, ContactDetailActivity.class);
                mData.getTmpMemoryData().putIntentObject(mIntent, "contact_info_edit", mPublishRentHouseInfo.mSimpleHouseContact);
                startActivityForResult(mIntent, REQUEST_CODE_CONTACT);
            }
        });

        mMoreDetail = findViewById(R.id.houseMoreLayout);
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same property-type precondition as the room-type row. While mSubwayLines is null
                // the loader runs and the dialog opens only after a successful, non-empty result.
                // A successful but empty result is toasted as a failure, and since the loader then
                // counts itself loaded, later clicks get the same empty list back at once.
                if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSubwayLines == null) {
                    mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                        @Override
                        public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success) {
                            if (success && !EmptyUtil.isEmpty(subwayLines)) {
                                mSubwayLines = subwayLines;
                                mSubwayLineNames = subwayLinesName;
                                mHouseMoreDialog.show();
                            } else {
                                Toast.makeText(getContext(), "地铁数据载入失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    mHouseMoreDialog.show();
                }
            }
        });

        mRentTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentTypeRadioGroup);
        mRentTypeRadioBtn1 = (RadioButton) findViewByID(mRentTypeRadioGroup,R.id.radioBtn1);
        mRentTypeRadioBtn2 = (RadioButton) findViewByID(mRentTypeRadioGroup,R.id.radioBtn2);
        mRentTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to rent-type codes 1, 2 or 3; radioBtn3 has no field
                // here but is still handled. Checking a button from code, as putValues does, also
                // runs this listener, so mRentType follows the button.
                switch (checkedId) {
                    case R.id.radioBtn1:
                        mPublishRentHouseInfo.mRentType = "1";
                        break;
                    case R.id.radioBtn2:
                        mPublishRentHouseInfo.mRentType = "2";
                        break;
                    case R.id.radioBtn3:
                        mPublishRentHouseInfo.mRentType = "3";
                        break;
                }
            }
        });


        mHouseResourceTypeRadioGroup = (RadioGroup) findViewByID(R.id.houseResourceTypeRadioGroup);
        mHouseResourceTypeRadioBtn1 = (RadioButton) findViewByID(R.id.houseRadioBtn1);
        mHouseResourceTypeRadioBtn2 = (RadioButton) findViewByID(R.id.houseRadioBtn2);
        mHouseResourceTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 0 marks an immediately available listing and 1 a pre-rent one. The date dialog
                // opens each time button 2 becomes checked, including when putValues checks it for
                // a loaded pre-rent listing.
                switch (checkedId) {
                    case R.id.houseRadioBtn1:  //即时
                        mPublishRentHouseInfo.mHouseResourceType = "0";
                        break;
                    case R.id.houseRadioBtn2:  //预租
                        mPublishRentHouseInfo.mHouseResourceType = "1";
                        mHouseDateWheelViewDialog.show();
                        break;
                }
            }
        });

        mPublishBtn = findViewByID(R.id.publishBtn);
        mPublishText = (TextView) findViewByID(R.id.publishText);
        // The button wording comes from the getPublishActionText hook, 修改 in this class.
        mPublishText.setText(getPublishActionText());
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishHouse();
            }
        });
        // Both boxes are set from the loaded listing in putValues; publishHouse requires at least
        // one to be ticked.
        mOpenIm = (CheckBox) findViewByID(R.id.openIm);
        mOpenPhone = (CheckBox) findViewByID(R.id.openPhone);

        // mSubwayLineLoader is assigned after this call; it is read only by the more-info click
        // handler, which runs after onCreateSupport has returned.
        loadHouse();

        mSubwayLineLoader = new SubwayLineLoader(this, mData.getCitySelected());
    }

    /**
     * Loads the house to edit, named by the intent. PublishRentHouseActivity publishes a new house
     * on this form and loads nothing.
     */
    protected void loadHouse() {
        // With no id extra, only a toast reports it; the screen stays open with an empty form
        // holding only the model's defaults.
        String houseId = getIntent().getStringExtra("extra_publish_rent_house_edit_house_id");
        if (houseId != null) {
            HouseDataLoader houseDataLoader = new HouseDataLoader(this, houseId);
            houseDataLoader.execute();
        } else {
            Toast.makeText(mContext, "房源编号获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The word of the button and of the request's progress and result texts.
     */
    protected String getPublishActionText() {
        return "修改";
    }

    /**
     * The request that sends the form: the update of the loaded house.
     */
    protected PublishHouseResourceApi newHouseResourceApi(Available available) {
        return new UpdateHouseResourceApi(available);
    }

    /**
     * Called once the server has taken the form; the edit screen closes.
     */
    protected void onHouseResourceSaved(SimpleResult result) {
        finish();
    }

    /**
     * 发布房源
     */
    private void publishHouse() {
        // The checks run in form order and stop at the first missing section, so only one toast
        // shows at a time. Renovation is not checked here.
        if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
            showToast("请选择房屋类型");
            return;
        }
        if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSearchAutoCompleteInfo)) {
            showToast("请选择房源所在小区");
            return;
        }

        if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseRoomType)) {
            showToast("请填写房屋户型信息");
            return;
        }

        if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleRentMoney)) {
            showToast("请填写租金信息");
            return;
        }

        if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseTitle)) {
            showToast("请填写标题信息");
            return;
        }

        if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseContact)) {
            showToast("请填写联系人信息");
            return;
        }

        // Passes when either box is checked; with both unchecked it stops with a toast.
        if (mOpenIm.isChecked() || mOpenPhone.isChecked()) {
        } else {
            showToast("请至少选择一种联系方式");
            return;
        }

        /*************************************** 发布逻辑 *******************************************/
        mPublishBtn.setEnabled(false);
        // The button was disabled just before, so repeated taps cannot send a second request.
        // PublishRentHouseApiCallback re-enables it only on failure; on success
        // onHouseResourceSaved runs instead.
        mPublishText.setText("正在发布...");

        String mUserId = mData.getUserData().getLoginUser(true).userId;
        // Each call creates a new PublishRentHouseApiAvailable, which replaces the activity's
        // token, so a request started earlier reports unavailable from then on.
        PublishHouseResourceApi updateHouseResourceApi = newHouseResourceApi(new PublishRentHouseApiAvailable(PublishRentHouseEditActivity.this));
        updateHouseResourceApi.setUserId(mUserId);
        // The type is fixed to "0" for this rent house.
        updateHouseResourceApi.setType("0");
        updateHouseResourceApi.setPropertyType(mPublishRentHouseInfo.mPropertyTypeId);

        // mHouseId is set only by putValues; on a form that never loaded a listing it is still
        // null.
        updateHouseResourceApi.setHouseId(mPublishRentHouseInfo.mHouseId);

        updateHouseResourceApi.setAddress(mPublishRentHouseInfo.mSearchAutoCompleteInfo.address);
        updateHouseResourceApi.setBusinessId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId);
        updateHouseResourceApi.setBusinessName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName);
        updateHouseResourceApi.setCityId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityId);
        updateHouseResourceApi.setCityName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityName);
        updateHouseResourceApi.setDistrictId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctId);
        updateHouseResourceApi.setDistrictName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName);
        updateHouseResourceApi.setVillageId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId);
        updateHouseResourceApi.setVillageName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageName);

        updateHouseResourceApi.setRoom(mPublishRentHouseInfo.mSimpleHouseRoomType.roomId);
        updateHouseResourceApi.setHall(mPublishRentHouseInfo.mSimpleHouseRoomType.hallId);
        updateHouseResourceApi.setToilet(mPublishRentHouseInfo.mSimpleHouseRoomType.toiletId);
        updateHouseResourceApi.setKitchen(mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenId);
        updateHouseResourceApi.setBalcony(mPublishRentHouseInfo.mSimpleHouseRoomType.balconyId);
        updateHouseResourceApi.setBuildingArea(mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaId);
        updateHouseResourceApi.setOrientation(mPublishRentHouseInfo.mSimpleHouseRoomType.orientationId);
        updateHouseResourceApi.setFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.floarId);
        updateHouseResourceApi.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarId);

        updateHouseResourceApi.setRenovation(mPublishRentHouseInfo.mRenovationId);
        updateHouseResourceApi.setQuotedPrice(mPublishRentHouseInfo.mSimpleRentMoney.rentMoney);
        updateHouseResourceApi.setTitle(mPublishRentHouseInfo.mSimpleHouseTitle.houseTitle);
        updateHouseResourceApi.setDescription(mPublishRentHouseInfo.mSimpleHouseTitle.houseDetail);
        updateHouseResourceApi.setUserName(mPublishRentHouseInfo.mSimpleHouseContact.contactName);
        updateHouseResourceApi.setMoblie(mPublishRentHouseInfo.mSimpleHouseContact.contactPhone);
        // The viewing period is sent as start and stop ids joined by '-', e.g. 9 and 23 give
        // "9-23", the same form putValues splits when loading.
        updateHouseResourceApi.setLookHouseDate(mPublishRentHouseInfo.mSimpleHouseContact.startTimeId + "-" + mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId);
        // The guid may come from the loaded listing, but picture type and id come only from a
        // picture-screen result, so they stay null without one.
        updateHouseResourceApi.setGuid(mPublishRentHouseInfo.mGuid);
        updateHouseResourceApi.setPicType(mPublishRentHouseInfo.mPicType);
        updateHouseResourceApi.setPicId(mPublishRentHouseInfo.mPicId);
        // Until the more-info dialog is confirmed, the ids loaded with the listing are sent.
        updateHouseResourceApi.setFeatures(mPublishRentHouseInfo.mFeatureCheckedList == null
                && mPublishRentHouseInfo.mFeaturesIds != null
                ? mPublishRentHouseInfo.mFeaturesIds : mPublishRentHouseInfo.getFeatrueText());
        // Supporting facilities follow the same rule as features. Loaded ids are sent while
        // mSupportingCheckedList is still null; otherwise the comma list built from the checked
        // items is sent, which is empty once the list exists but holds nothing.
        updateHouseResourceApi.setSupportingFacilities(mPublishRentHouseInfo.mSupportingCheckedList == null
                && mPublishRentHouseInfo.mSupportingIds != null
                ? mPublishRentHouseInfo.mSupportingIds : mPublishRentHouseInfo.getSupportingText());
        updateHouseResourceApi.setPreRentTag(mPublishRentHouseInfo.mHouseResourceType);
        // mHouseResourceType starts as "0" and is only ever set to "0" or "1", so it is never null
        // here. For a pre-rent listing the dialog's date is added; mPreRentHouseTime is empty
        // until that dialog's OK is pressed.
        if (mPublishRentHouseInfo.mHouseResourceType.equals("1")) {
            //预租
            updateHouseResourceApi.setPreRentTime(mPublishRentHouseInfo.mPreRentHouseTime);
        }
        // The container is hidden for 公寓 and 别墅 and on a form where no type has been chosen; then
        // no rent type is sent at all.
        if (mRentTypeContainer.getVisibility() == View.VISIBLE) {
            updateHouseResourceApi.setRentType(mPublishRentHouseInfo.mRentType);
        }
        updateHouseResourceApi.setPayType(mPublishRentHouseInfo.mSimpleRentMoney.payTypeId);

        // Each contact flag is sent only as "1" when its box is checked; an unchecked box adds
        // nothing to the request.
        if (mOpenIm.isChecked()) {
            updateHouseResourceApi.setChatWithIM("1");
        }
        if (mOpenPhone.isChecked()) {
            updateHouseResourceApi.setChatWithMobile("1");
        }

        // School and bus-line text come from the more-info dialog or the loaded listing, but
        // subways come only from the dialog's OK.
        updateHouseResourceApi.setSchools(mPublishRentHouseInfo.mSchoolHouse);
        updateHouseResourceApi.setSubways(mPublishRentHouseInfo.mSubways);
        updateHouseResourceApi.setBusLines(mPublishRentHouseInfo.mBusLines);

        // The callback ignores every event once its activity reference returns null.
        updateHouseResourceApi.execute(new PublishRentHouseApiCallback(this));

        /*************************************** 发布逻辑 end *****************************
         */
    }

    /**
     * Empty or null text is dropped, so no blank toast appears.
     */
    private void showToast(String content) {
        if (!EmptyUtil.isEmpty(content)) {
            Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PLOT) {
            if (resultCode == RESULT_OK && data != null) {
                SearchAutoCompleteInfo searchAutoCompleteInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
                if (searchAutoCompleteInfo != null) {
                    mPublishRentHouseInfo.mSearchAutoCompleteInfo = searchAutoCompleteInfo;
                    mPublishRentHouseInfoView.updatePlotView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
            // Each photo extra overwrites the model only when non-empty, so a result that lacks
            // one leaves the older guid, type or id in place.
            if (resultCode == RESULT_OK && data != null) {
                String guidId = data.getStringExtra("extra_guid");
                String picType = data.getStringExtra("extra_pictrue_type");
                String picId = data.getStringExtra("extra_pictrue_id");
                if (!EmptyUtil.isEmpty(guidId)) {
                    mPublishRentHouseInfo.mGuid = guidId;
                }
                if (!EmptyUtil.isEmpty(picType)) {
                    mPublishRentHouseInfo.mPicType = picType;
                }
                if (!EmptyUtil.isEmpty(picId)) {
                    mPublishRentHouseInfo.mPicId = picId;
                }
            }
        } else if (requestCode == REQUEST_CODE_RENT_MONEY) {
            if (resultCode == RESULT_OK && data != null) {
                SimpleRentMoney simpleRentMoney = (SimpleRentMoney) mData.getTmpMemoryData().removeIntentObject(data, "rent_money_info");
                if (simpleRentMoney != null) {
                    mPublishRentHouseInfo.mSimpleRentMoney = simpleRentMoney;
                    mPublishRentHouseInfoView.updateRentMoneyView();
                }
            }
        } else if (requestCode == REQUEST_CODE_TITLE) {
            if (resultCode == RESULT_OK && data != null) {
                SimpleHouseTitle simpleHouseTitle = (SimpleHouseTitle) mData.getTmpMemoryData().removeIntentObject(data, "title_info");
                if (simpleHouseTitle != null) {
                    mPublishRentHouseInfo.mSimpleHouseTitle = simpleHouseTitle;
                    mPublishRentHouseInfoView.updateTitleView();
                }
            }
        } else if (requestCode == REQUEST_CODE_CONTACT) {
            if (resultCode == RESULT_OK && data != null) {
                SimpleHouseContact simpleHouseContact = (SimpleHouseContact) mData.getTmpMemoryData().removeIntentObject(data, "contact_info");
                if (simpleHouseContact != null) {
                    mPublishRentHouseInfo.mSimpleHouseContact = simpleHouseContact;
                    mPublishRentHouseInfoView.updateContactView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_ROOM_TYPE) {
            if (resultCode == RESULT_OK && data != null) {
                SimpleHouseRoomType simpleHouseRoomType = (SimpleHouseRoomType) mData.getTmpMemoryData().removeIntentObject(data, "room_type_info");
                if (simpleHouseRoomType != null) {
                    mPublishRentHouseInfo.mSimpleHouseRoomType = simpleHouseRoomType;
                    mPublishRentHouseInfoView.updateHouseRoomTypeView();
                }
            }
        } else {
            // Codes this screen did not issue go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 添加数据集合
     */

    public List<String> addDataList(String[] stringArray) {
        // Copies the array into a new list in the same order; the wheel dialogs rely on position i
        // of the list being mDataArr[i].
        List<String> stringList = new ArrayList<String>();
        for (int position = 0; position < stringArray.length; position++) {
            stringList.add(stringArray[position]);
        }
        return stringList;
    }

    //显示已加载的房源信息
    private void showValues(House house) {
        // Reads the model, not the House, so putValues must run first. Each update method leaves
        // its row unchanged when that part of the model is empty.
        mPublishRentHouseInfoView.updatePropertyTypeView();
        mPublishRentHouseInfoView.updatePlotView();
        mPublishRentHouseInfoView.updateHouseRoomTypeView();
        mPublishRentHouseInfoView.updateRenovationView();
        mPublishRentHouseInfoView.updatePropertyTypeView();
        mPublishRentHouseInfoView.updateTitleView();
        mPublishRentHouseInfoView.updateContactView();
        mPublishRentHouseInfoView.updateRentMoneyView();
    }

    //把加载的房源信息填入发布信息
    private void putValues(House house) {
        // A null house or one without an id leaves the model untouched and only prints or logs it,
        // so the form keeps its defaults.
        if (house == null) {
            System.out.print(house + "--///");
        } else if (EmptyUtil.isEmpty(house.houseId)) {
            Logx.e("update PublishHouse: houseId is null.");
        } else {
            mPublishRentHouseInfo.mHouseId = house.houseId;
            mPublishRentHouseInfo.mGuid = house.guid;
            // A preRentTag of "1" checks the pre-rent button, which also opens the date dialog
            // through its listener; any other value checks the immediate button.
            if (house.preRentTag.equals("1")) {
                mHouseResourceTypeRadioBtn2.setChecked(true);
            } else {
                mHouseResourceTypeRadioBtn1.setChecked(true);
            }
            // propertyType must be an integer string; parseInt throws NumberFormatException
            // otherwise, and it is parsed again for the type text below.
            mHouseTypeFlag = Integer.parseInt(house.propertyType);
            // As in the house-type dialog, 公寓 (2) and 别墅 (3) hide the rent-type section.
            mRentTypeContainer.setVisibility(mHouseTypeFlag == 2 || mHouseTypeFlag == 3 ? View.GONE : View.VISIBLE);
            mPublishRentHouseInfo.mPropertyTypeId = house.propertyType;
            mPublishRentHouseInfo.mPropertyTypeText = ConstantValues.getpropertyTypeStr(Integer.parseInt(house.propertyType));

            // Each section object is reused when present and created when null, then overwritten
            // field by field from the listing, so every section object is non-null after a load.
            if (mPublishRentHouseInfo.mSearchAutoCompleteInfo == null) {
                mPublishRentHouseInfo.mSearchAutoCompleteInfo = new SearchAutoCompleteInfo();
            }
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.address = house.address;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId = house.businessId;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName = house.businessName;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityId = house.cityId;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityName = house.cityName;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctId = house.districtId;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName = house.districtName;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId = house.villageId;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageName = house.villageName;

            if (mPublishRentHouseInfo.mSimpleHouseRoomType == null) {
                mPublishRentHouseInfo.mSimpleHouseRoomType = new SimpleHouseRoomType();
            }
            mPublishRentHouseInfo.mSimpleHouseRoomType.roomId = house.room;
            // Display texts are the raw value plus a unit, e.g. room 2 and hall 1 become 2室 and
            // 1厅. The summary row prints the floor ids, not these floor texts, and adds 层 itself.
            mPublishRentHouseInfo.mSimpleHouseRoomType.roomText = house.room + "室";
            mPublishRentHouseInfo.mSimpleHouseRoomType.hallId = house.hall;
            mPublishRentHouseInfo.mSimpleHouseRoomType.hallText = house.hall + "厅";
            mPublishRentHouseInfo.mSimpleHouseRoomType.toiletId = house.toilet;
            mPublishRentHouseInfo.mSimpleHouseRoomType.toiletText = house.toilet + "卫";
            mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenId = house.kitchen;
            mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenText = house.kitchen + "厨";
            mPublishRentHouseInfo.mSimpleHouseRoomType.balconyId = house.balcony;
            mPublishRentHouseInfo.mSimpleHouseRoomType.balconyText = house.balcony + "阳台";
            mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaId = house.buildingArea;
            mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaText = house.buildingArea + "平米";
            mPublishRentHouseInfo.mSimpleHouseRoomType.orientationId = house.orientation;
            mPublishRentHouseInfo.mSimpleHouseRoomType.orientationText = ConstantValues.getOrientation(house.orientation);
            mPublishRentHouseInfo.mSimpleHouseRoomType.floarId = house.floar;
            mPublishRentHouseInfo.mSimpleHouseRoomType.floarText = house.floar + "层";
            mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarId = house.allFloar;
            mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarText = house.allFloar + "层";
            mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeId = house.houseId;
            // getHouseTypeText must return text containing a comma, because the part after the
            // first comma is shown; indexing [1] throws otherwise. Without a houseType the text is
            // left as it was.
            if (!EmptyUtil.isEmpty(house.houseType)) {
                mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeText = ConstantValues.getHouseTypeText(house.propertyType,
                        house.houseType).split(",")[1];
            }
            mPublishRentHouseInfo.mSimpleHouseRoomType.buildingTypeId = house.buildingType;
            mPublishRentHouseInfo.mSimpleHouseRoomType.buildingTypeText = HouseUtil.getTip7(house);

            mPublishRentHouseInfo.mRenovationId = house.renovation;
            mPublishRentHouseInfo.mRenovationText = ConstantValues.getRenovationStr(house.renovation);
            // Any rentType other than "1" checks button 2; the check also runs the radio listener,
            // which writes mRentType again from the button.
            mPublishRentHouseInfo.mRentType = house.rentType;
            if (house.rentType.equals("1")) {
                mRentTypeRadioBtn1.setChecked(true);
            } else {
                mRentTypeRadioBtn2.setChecked(true);
            }

            if (mPublishRentHouseInfo.mSimpleRentMoney == null) {
                mPublishRentHouseInfo.mSimpleRentMoney = new SimpleRentMoney();
            }
            mPublishRentHouseInfo.mSimpleRentMoney.payTypeId = house.payType;
            mPublishRentHouseInfo.mSimpleRentMoney.payTypeText = ConstantValues.getPayTypeText(house.payType);
            mPublishRentHouseInfo.mSimpleRentMoney.rentMoney = house.quotedPrice;
            // The listing's rentType is reused as the rent-money type id, and its text comes from
            // isOnePriceStr.
            mPublishRentHouseInfo.mSimpleRentMoney.rentMoneyTypeId = house.rentType;
            mPublishRentHouseInfo.mSimpleRentMoney.rentMoneyTypeText = ConstantValues.isOnePriceStr(house.rentType);

            if (mPublishRentHouseInfo.mSimpleHouseTitle == null) {
                mPublishRentHouseInfo.mSimpleHouseTitle = new SimpleHouseTitle();
            }
            mPublishRentHouseInfo.mSimpleHouseTitle.houseTitle = house.title;
            mPublishRentHouseInfo.mSimpleHouseTitle.houseDetail = house.description;

            if (mPublishRentHouseInfo.mSimpleHouseContact == null) {
                mPublishRentHouseInfo.mSimpleHouseContact = new SimpleHouseContact();
            }
            mPublishRentHouseInfo.mSimpleHouseContact.contactName = house.userName;
            mPublishRentHouseInfo.mSimpleHouseContact.contactPhone = house.mobile;
            // The stored period is split on '-' into start and stop ids, each shown through
            // getLookHouseDate. Without a '-' the period 9 to 23 is used.
            if (house.lookHouseDate != null && house.lookHouseDate.contains("-")) {
                mPublishRentHouseInfo.mSimpleHouseContact.startTimeId = house.lookHouseDate.split("-")[0];
                mPublishRentHouseInfo.mSimpleHouseContact.startTimeText = ConstantValues.getLookHouseDate(house.lookHouseDate.split("-")[0]);
                mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId = house.lookHouseDate.split("-")[1];
                mPublishRentHouseInfo.mSimpleHouseContact.stopTimeText = ConstantValues.getLookHouseDate(house.lookHouseDate.split("-")[1]);
            } else {
                //默认看房时段
                mPublishRentHouseInfo.mSimpleHouseContact.startTimeId = "9";
                mPublishRentHouseInfo.mSimpleHouseContact.startTimeText = "09:00";
                mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId = "23";
                mPublishRentHouseInfo.mSimpleHouseContact.stopTimeText = "23:00";
            }

            // The raw id strings are kept and the checked lists stay null, which makes
            // publishHouse send these ids unchanged until the more-info dialog is confirmed.
            mPublishRentHouseInfo.mFeaturesIds = house.features;
            mPublishRentHouseInfo.mSupportingIds = house.supportingFacilities;
            mOpenIm.setChecked(house.isChatWithIM());
            mOpenPhone.setChecked(house.isChatWithMobile());
            mPublishRentHouseInfo.mSchoolHouse = house.schools;
            mPublishRentHouseInfo.mBusLines = house.buslines;
        }
    }

    /**
     * Fetches one listing behind a non-cancelable dialog: Retry reissues the request after a
     * network error, and Cancel ends the load as failed. The loading state lives in mIsLoading and
     * mIsLoadSuccess under the object's lock. The dialog's text and Retry button are held through
     * weak references that exist only while a load is open. A good response is handed to the
     * activity's putValues and showValues.
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakReference<PublishRentHouseEditActivity> mActivityRef;
        private String mHouseId;

        public HouseDataLoader(PublishRentHouseEditActivity activity, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<PublishRentHouseEditActivity>(activity);
            mHouseId = houseId;
        }

        private PublishRentHouseEditActivity getPublishRentHouseEditActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while a load runs throws IllegalAccessError. After a successful load it
         * returns without doing anything, and after a failed or cancelled one it starts again. The
         * flags change under the lock, but load runs outside it.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }

            load();
        }

        /**
         * Ends the current load; a call with no load running throws IllegalStateException. The
         * dialog and widget references are taken and cleared under the lock, and the dialog is
         * dismissed afterwards outside it. Clearing mDialog also makes isAvailable return false.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request is started from the dialog's onCreate, so nothing is sent until the
            // dialog is first shown; mDialogText and mDialogBtnRetry are also set only there.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("加载房源信息");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() runs the OnCancelListener set below, which ends the load as
                            // failed; setCancelable(false) stops the Back key from cancelling.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Hides Retry for the new attempt. If the activity is gone, nothing is sent and the
            // dialog stays; otherwise the listing is requested for mHouseId and the logged-in
            // user, with this loader as both availability check and callback.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
            if (activity != null) {
                HouseDetailPreApi houseHttpApi = new HouseDetailPreApi(this);
                houseHttpApi.setHouseId(mHouseId);
                String userId = activity.mData.getUserData().getLoginUser(true).userId;
                houseHttpApi.setUserId(userId);
                houseHttpApi.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            PublishRentHouseEditActivity activity = mActivityRef.get();
            // False once the activity is collected or reports itself unavailable, or once
            // notifyLoadEnd has cleared mDialog.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<House> response, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error keeps the load open: the dialog stays, its text asks for a retry,
            // the Retry button is shown, and notifyLoadEnd is not called.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
                if (activity != null) {
                    // Status 0 with an entity fills the form; any other outcome only shows a
                    // toast. The load is then closed with success meaning no exception, so a
                    // non-zero status without an exception still counts as loaded, and a later
                    // execute returns at once.
                    if (response != null && response.getStatusCode() == 0) {
                        ApiResponse.Entity<House> value = response.getEntity();
                        if (value != null) {
                            //赋值
                            activity.putValues(value.result);
                            activity.showValues(value.result);
                            Toast.makeText(activity, "加载信息成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "加载信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "加载信息失败！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(e == null);
                }


            }
        }


        @Override
        protected void onShowLoading(ApiResponse<House> response, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载房源信息...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> response, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // The percent is appended only above 0, so a zero update leaves the plain loading
                // text.
                float percent = pi.getProgressPercent();
                if (percent > 0) {
                    textView.setText("正在加载房源信息..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Fetches the subway lines of the city given at construction, behind the same kind of dialog
     * as HouseDataLoader, and keeps the result so later requests are answered from memory. Each
     * request hands in a listener that is called once the load ends, whether it succeeded, failed
     * or was cancelled.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery> implements Available {
        private FreeDialog mDialog;
        private final String mCityName;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private OnSubwayLineLoadListener mPreLoadListener;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private WeakReference<SupportActivity> mActivityRef;

        public SubwayLineLoader(SupportActivity activity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mCityName = cityName;
        }

        /**
         * A call while loading throws IllegalAccessError. After a successful load the listener is
         * called at once with the cached lists, on the caller's thread and inside the lock.
         * Otherwise the listener is kept and a new dialog starts the load.
         */
        public void loadSubwayLines(OnSubwayLineLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, true);
                    return;
                }
                mPreLoadListener = listener;
                mIsLoading = true;
            }

            load();
        }

        /**
         * Stores the lines and builds the name list in the same order, e.g. lines A and B give
         * names [A, B], so positions match. A null list, as after Cancel, leaves the previous name
         * list in place. The listener field is cleared under the lock, and the saved listener is
         * called after the dialog is dismissed.
         */
        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
            Dialog dialog;
            OnSubwayLineLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                this.mSubwayLines = subwayLines;
                if (subwayLines != null) {
                    this.mSubwayLinesName = new ArrayList<String>(subwayLines.size());
                    for (CityBusiness line : subwayLines) {
                        this.mSubwayLinesName.add(line.name);
                    }
                }
                dialog = mDialog;
                listener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, success);
        }

        /**
         * As in HouseDataLoader, the query starts in the dialog's onCreate, so only once the
         * dialog shows; Cancel ends the load with null lines and success false.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("加载地铁线路信息");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLoadSubwayLines();
                        }
                    });

                    startLoadSubwayLines();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides Retry and queries by the city name fixed at construction, with this loader as both
         * availability check and callback.
         */
        private void startLoadSubwayLines() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi subWayLineStationQueryApi = new SubWayLineStationQueryApi(this);
            subWayLineStationQueryApi.setCityName(mCityName);
            subWayLineStationQueryApi.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> response, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog up with Retry, as in HouseDataLoader. Any other end
            // takes result.list when the response, entity and result are all present, else null,
            // and reports success as the absence of an exception, so an empty or null list can
            // still arrive with success true.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("SubwayLineLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                List<CityBusiness> subwayLines = null;
                if (response != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> value = response.getEntity();
                    if (value != null) {
                        SubWayLineStationQuery result = value.result;
                        if (result != null) {
                            subwayLines = result.list;
                        }
                    }
                }
                notifyLoadEnd(subwayLines, e == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> response, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> response, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float percent = pi.getProgressPercent();
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            }
        }

        /**
         * subwayLinesName runs parallel to subwayLines; after Cancel, subwayLines is null and
         * success is false.
         */
        public interface OnSubwayLineLoadListener {
            void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success);
        }
    }

    /**
     * Availability token for the send request: it holds the activity through WeakAvailable and
     * stamps a fresh Object on the activity in its constructor. isAvailable is true only while the
     * base check passes and the activity still carries this instance's object, so creating a newer
     * token turns every older one off.
     */
    private static class PublishRentHouseApiAvailable extends WeakAvailable {
        private Object mPublishRentHouseTag = new Object();

        public PublishRentHouseApiAvailable(PublishRentHouseEditActivity publishRentHouseActivity) {
            super(publishRentHouseActivity);
            publishRentHouseActivity.mPublishRentHouseTag = mPublishRentHouseTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                PublishRentHouseEditActivity publishRentHouseActivity = (PublishRentHouseEditActivity) getObject();
                return publishRentHouseActivity != null && mPublishRentHouseTag == publishRentHouseActivity.mPublishRentHouseTag;
            }
            return false;
        }
    }

    /**
     * Turns the send request's events into button text and, on success, into a toast and a call to
     * onHouseResourceSaved.
     */
    private static class PublishRentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<PublishRentHouseEditActivity> mActivity;

        public PublishRentHouseApiCallback(PublishRentHouseEditActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private PublishRentHouseEditActivity getPublishRentHouseEditActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            PublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
            if (activity != null) {
                activity.mPublishText.setText("正在" + activity.getPublishActionText() + "...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {
            PublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
            if (activity != null) {
                SocketApiProgressInfo spi = (SocketApiProgressInfo) pi;
                int progress = (int) spi.getProgressPercent();
                // Request and response progress share one 0 to 100 scale: the request covers 0 to
                // 50 and the response 50 to 100, e.g. 60% of the request shows 30% and 60% of the
                // response shows 80%. Any other source throws IllegalAccessError.
                if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    progress /= 2;
                } else if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    progress = progress / 2 + 50;
                } else {
                    throw new IllegalAccessError("error progress from " + spi.getFrom());
                }
                activity.mPublishText.setText("正在" + activity.getPublishActionText() + "..." + progress + "%");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            PublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
            if (activity != null) {
                // Status 0 counts as success and passes the entity's result to
                // onHouseResourceSaved. An exception shows 异常 and any other result shows 失败; both
                // re-enable the button that publishHouse disabled.
                if (response != null && response.getStatusCode() == 0) {
                    activity.mPublishText.setText(activity.getPublishActionText() + "成功");
                    Toast.makeText(activity, activity.getPublishActionText() + "成功", Toast.LENGTH_SHORT).show();
                    activity.onHouseResourceSaved(response.getEntity().result);
                } else if (e != null) {
                    activity.mPublishText.setText(activity.getPublishActionText() + "异常");
                    activity.mPublishBtn.setEnabled(true);
                } else {
                    activity.mPublishText.setText(activity.getPublishActionText() + "失败");
                    activity.mPublishBtn.setEnabled(true);
                }
            }
        }
    }

    /**
     * Wheel choice of the property type. Item i maps to type id i+1, e.g. 别墅 at index 2 becomes
     * "3"; mPropertyTypeId, mHouseTypeFlag and the rent-type visibility all use this value.
     */
    private class HouseTypeDialog {
        private final String[] mDataArr = new String[]{"住宅", "公寓", "别墅"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private final Context mContext;
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int currentItem, String mCurrentItemValue) {
                mPublishRentHouseInfo.mPropertyTypeId = (currentItem + 1) + "";
                mPublishRentHouseInfo.mPropertyTypeText = mDataArr[currentItem];
                mHouseTypeFlag = currentItem + 1; //从1开始
                mPublishRentHouseInfoView.updatePropertyTypeView();

                //户型信息的中类型变化
                if (mPublishRentHouseInfo.mSimpleHouseRoomType != null) {
                    // A new property type resets the room type's houseTypeId to "1" and clears its
                    // text, then asks the user to pick it again; no other room-type field is
                    // touched.
                    mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeId = "1";
                    mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeText = "";
                    Toast.makeText(mContext, "请重新选择房屋户型中类型选项", Toast.LENGTH_LONG).show();
                }

                // Index 1 (公寓) and 2 (别墅) hide the rent-type section and 住宅 shows it; publishHouse
                // reads this visibility.
                if (currentItem == 1 || currentItem == 2) {
                    mRentTypeContainer.setVisibility(View.GONE);
                } else {
                    mRentTypeContainer.setVisibility(View.VISIBLE);
                }

                //清空“更多”信息
                clearHouseMoreInfo();
            }

            @Override
            public void onWheelViewCancel() {

            }
        };

        public HouseTypeDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150));
        }

        /**
         * The same SimpleWheelViewDialog is reused across shows; the listener and title are set
         * again after each show.
         */
        private void show() { //单选框
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋类型");
        }

        //清空“更多”信息
        private void clearHouseMoreInfo() {
            // Empties existing checked lists but keeps them non-null, so publishHouse then sends
            // the lists' empty text instead of the ids loaded with the listing. Lists that are
            // still null stay null, and the loaded ids are still sent.
            if (mPublishRentHouseInfo.mFeatureCheckedList != null) {
                mPublishRentHouseInfo.mFeatureCheckedList.clear();
            }

            if (mPublishRentHouseInfo.mSupportingCheckedList != null) {
                mPublishRentHouseInfo.mSupportingCheckedList.clear();
            }
            mPublishRentHouseInfoView.updateMoreInfoView();
        }
    }

    /**
     * Same wheel pattern for renovation: index i gives id i+1, e.g. 精装修 at index 3 becomes "4".
     */
    private class RenovationDialog {
        private final String[] mDataArr = new String[]{"毛坯", "简单装修", "中等装修", "精装修", "豪华装修"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private final Context mContext;
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int currentItem, String mCurrentItemValue) {
                mPublishRentHouseInfo.mRenovationId = (currentItem + 1) + "";
                mPublishRentHouseInfo.mRenovationText = mDataArr[currentItem];
                mPublishRentHouseInfoView.updateRenovationView();
            }

            @Override
            public void onWheelViewCancel() {

            }
        };

        public RenovationDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150));
        }

        private void show() { //单选框
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋装修情况");
        }
    }

    /**
     * Grid dialog for subway lines and supporting facilities, plus free text for school and bus
     * lines. It works on its own checkbox lists, rebuilt from the name lists on every show, and
     * moves ticks by position index: putValues copies the model's ticks in, and OK copies them
     * back out.
     */
    private class HouseMoreDialog {
        private final Context mContext;
        private FreeDialog mHouseMoreDialog;
        private TextView mDialogTitleText;
        private View mCancelBtn, mOkBtn;
        private GridView mSubwayGridView, mSupportingGridView;
        private EditText mStudyHouseEdit, mBusLinesEdit;
        private HouseMoreSubwayAdapter mSubwayAdapter;
        private HouseMoreSupportingAdapter mSupportingAdapter;
        private List<SimpleCheckboxInfo> mFeaturesDataList;
        private List<SimpleCheckboxInfo> mSupportingDataList;
        /**
         * Twelve facility names; their positions give grid ids 1 to 12, while the ids sent to the
         * server come from ConstantValues.getSupportingId by name.
         */
        private String[] mHouseSupportingDataArr = new String[]{"家电齐全", "可上网", "可做饭", "可洗澡", "有空调", "电视", "有暖气", "有车位", "衣柜", "冰箱", "洗衣机", "微波炉"};

        public HouseMoreDialog(Context context) {
            mContext = context;
        }

        private void initDialog() {
            // A new FreeDialog is built on every show, so views and adapters are recreated.
            // initView runs from onCreate, which show() triggers, so the views exist by the time
            // putValues runs.
            mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_rent_house_more_detail) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            // An outside tap closes the dialog without saving; only OK writes to the model.
            mHouseMoreDialog.setCanceledOnTouchOutside(true);
            mHouseMoreDialog.show();
        }

        private void addData(String[] strArr, List<SimpleCheckboxInfo> dataList) {
            // Clears the list and refills it, giving item i the id i+1 and the name strArr[i].
            dataList.clear();
            for (int position = 0; position < strArr.length; position++) {
                SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
                simpleCheckboxInfo.id = (position + 1) + "";
                simpleCheckboxInfo.name = strArr[position];
                dataList.add(simpleCheckboxInfo);
            }
        }

        /**
         * Same for subway names taken from mSubwayLineNames; the more-info click shows this dialog
         * only once that list has been set.
         */
        private void addSubwayData(List<SimpleCheckboxInfo> dataList) {
            dataList.clear();
            for (int position = 0; position < mSubwayLineNames.size(); position++) {
                SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
                simpleCheckboxInfo.id = (position + 1) + "";
                simpleCheckboxInfo.name = mSubwayLineNames.get(position);
                dataList.add(simpleCheckboxInfo);
            }
        }

        private void initView() {
            mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("更多房源信息");

            mStudyHouseEdit = (EditText) mHouseMoreDialog.findViewByID(R.id.studyHouse);
            mBusLinesEdit = (EditText) mHouseMoreDialog.findViewByID(R.id.busLines);

            if (mFeaturesDataList == null) {
                mFeaturesDataList = new ArrayList<SimpleCheckboxInfo>();
            }

            if (mSupportingDataList == null) {
                mSupportingDataList = new ArrayList<SimpleCheckboxInfo>();
            }

            addData(mHouseSupportingDataArr, mSupportingDataList);
            // In this dialog the feature list holds subway lines, so mFeatureCheckedList stores
            // subway positions.
            addSubwayData(mFeaturesDataList);

            mSubwayGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.subwayGridView);
            mSubwayAdapter = new HouseMoreSubwayAdapter(mContext, mFeaturesDataList);
            mSubwayGridView.setAdapter(mSubwayAdapter);

            mSupportingGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.supportingGridView);
            mSupportingAdapter = new HouseMoreSupportingAdapter(mContext, mSupportingDataList);
            mSupportingGridView.setAdapter(mSupportingAdapter);

            mSubwayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap flips the item's flag and redraws the grid; the flag drives the
                    // checked background drawn by the adapter.
                    if (mFeaturesDataList.get(position).flag) {
                        mFeaturesDataList.get(position).flag = false;
                    } else {
                        mFeaturesDataList.get(position).flag = true;
                    }
                    mSubwayAdapter.notifyDataSetChanged();
                }
            });

            mSupportingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mSupportingDataList.get(position).flag) {
                        mSupportingDataList.get(position).flag = false;
                    } else {
                        mSupportingDataList.get(position).flag = true;
                    }
                    mSupportingAdapter.notifyDataSetChanged();
                }
            });

            // Cancel discards this showing's ticks, because the dialog's lists are rebuilt on the
            // next show.
            mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHouseMoreDialog.dismiss();
                }
            });
            mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //勾选确定
                    getMoreInfoChecked();
                    // getSubwayCheckValues reads the checked list that getMoreInfoChecked has just
                    // rebuilt, so the two calls must stay in this order. The trimmed texts are
                    // stored even when empty.
                    getSubwayCheckValues();
                    mPublishRentHouseInfo.mSchoolHouse = mStudyHouseEdit.getText().toString().trim();
                    mPublishRentHouseInfo.mBusLines = mBusLinesEdit.getText().toString().trim();
                    mPublishRentHouseInfoView.updateMoreInfoView();
                    mHouseMoreDialog.dismiss();
                }
            });
        }

        private void show() {
            initDialog();
            putValues();
        }

        //二次编辑显示值
        private void putValues() {
            // The text fields get the model's school and bus-line strings. Ticks saved on the last
            // OK are restored by their stored index into the freshly rebuilt lists.
            mStudyHouseEdit.setText(mPublishRentHouseInfo.mSchoolHouse);
            mBusLinesEdit.setText(mPublishRentHouseInfo.mBusLines);
            if (mPublishRentHouseInfo.mFeatureCheckedList != null) {
                for (int position = 0; position < mPublishRentHouseInfo.mFeatureCheckedList.size(); position++) {
                    if (mPublishRentHouseInfo.mFeatureCheckedList.get(position).flag) {
                        mFeaturesDataList.get(mPublishRentHouseInfo.mFeatureCheckedList.get(position).index).flag = true;
                    }
                }
                mSupportingAdapter.notifyDataSetChanged();
            }

            if (mPublishRentHouseInfo.mSupportingCheckedList != null) {
                for (int position = 0; position < mPublishRentHouseInfo.mSupportingCheckedList.size(); position++) {
                    if (mPublishRentHouseInfo.mSupportingCheckedList.get(position).flag) {
                        mSupportingDataList.get(mPublishRentHouseInfo.mSupportingCheckedList.get(position).index).flag = true;
                    }
                }
                mSupportingAdapter.notifyDataSetChanged();
            }
        }

        //保存已勾选的item数据
        private void getMoreInfoChecked() {
            // Rebuilds both checked lists from scratch, so unticked items drop out. Each entry
            // keeps its grid index for putValues and the summary, e.g. ticking subway items 0 and
            // 3 stores index 0 with id "1" and index 3 with id "4". Facility ids are looked up by
            // name, and an id of 0 leaves the item out.
            if (mPublishRentHouseInfo.mFeatureCheckedList == null) {
                mPublishRentHouseInfo.mFeatureCheckedList = new ArrayList<SimpleCheckboxInfo>();
            } else {
                mPublishRentHouseInfo.mFeatureCheckedList.clear();
            }
            if (mPublishRentHouseInfo.mSupportingCheckedList == null) {
                mPublishRentHouseInfo.mSupportingCheckedList = new ArrayList<SimpleCheckboxInfo>();
            } else {
                mPublishRentHouseInfo.mSupportingCheckedList.clear();
            }

            for (int position = 0; position < mSubwayAdapter.getCount(); position++) {
                if (mFeaturesDataList.get(position).flag) {
                    SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
                    simpleCheckboxInfo.index = position;
                    simpleCheckboxInfo.id = mFeaturesDataList.get(position).id;
                    simpleCheckboxInfo.name = mFeaturesDataList.get(position).name;
                    simpleCheckboxInfo.flag = true;
                    mPublishRentHouseInfo.mFeatureCheckedList.add(simpleCheckboxInfo);
                }
            }

            for (int position = 0; position < mSupportingAdapter.getCount(); position++) {
                if (mSupportingDataList.get(position).flag) {
                    SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
                    simpleCheckboxInfo.index = position;
                    simpleCheckboxInfo.id = ConstantValues.getSupportingId(mSupportingDataList.get(position).name) + ""; //获取id
                    simpleCheckboxInfo.name = mSupportingDataList.get(position).name;
                    simpleCheckboxInfo.flag = true;
                    if (!simpleCheckboxInfo.id.equals("0")) { //id为0则不添加
                        mPublishRentHouseInfo.mSupportingCheckedList.add(simpleCheckboxInfo);
                    }
                }
            }
        }

        /**
         * 获取选中的地铁线路
         */
        private void getSubwayCheckValues() {
            // Joins the names at the checked subway positions with commas and drops the trailing
            // comma, e.g. names A, B, C with positions 0 and 2 checked give "A,C". With nothing
            // checked, mSubways keeps its previous value.
            StringBuilder checkValues = new StringBuilder();

            if (mPublishRentHouseInfo.mFeatureCheckedList != null && mPublishRentHouseInfo.mFeatureCheckedList.size() != 0) {
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    checkValues.append(mSubwayLineNames.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index) + ",");
                }
            }

            int len = checkValues.toString().length();
            if (len > 0) {
                mPublishRentHouseInfo.mSubways = checkValues.toString().substring(0, len - 1);
            }
        }
    }

    /**
     * Grid adapter over the dialog's subway list; the ViewHolder is stored in a view tag keyed by
     * R.id.featuresGridView, and the background shows each item's flag.
     */
    private class HouseMoreSubwayAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreSubwayAdapter(Context context, List<SimpleCheckboxInfo> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only new views are inflated; recycled views bring their holder back through the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
                viewHolder.mBox = (CheckBox) SupportActivity.findViewByID(convertView, R.id.box);
                convertView.setTag(R.id.featuresGridView, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.featuresGridView);
            }
            viewHolder.mBox.setText(mDataList.get(position).name);
            if (mDataList.get(position).flag) {
                viewHolder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
            } else {
                viewHolder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
            }
            return convertView;
        }

        class ViewHolder {
            private CheckBox mBox;
        }
    }

    /**
     * Same adapter for the facility list, with its holder tagged under R.id.supportingGridView.
     */
    private class HouseMoreSupportingAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreSupportingAdapter(Context context, List<SimpleCheckboxInfo> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
                viewHolder.mBox = (CheckBox) SupportActivity.findViewByID(convertView, R.id.box);
                convertView.setTag(R.id.supportingGridView, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.supportingGridView);
            }
            viewHolder.mBox.setText(mDataList.get(position).name);
            if (mDataList.get(position).flag) {
                viewHolder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
            } else {
                viewHolder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
            }

            return convertView;
        }

        class ViewHolder {
            private CheckBox mBox;
        }
    }

    /**
     * Renders the summary rows from the model. Each update method first re-reads
     * mPublishRentHouseInfo and leaves its row's text alone when that part of the model is empty.
     */
    private class PublishRentHouseInfoView {

        private PublishRentHouseInfo mHouseInfo;
        private TextView mHouseType = (TextView) findViewByID(R.id.houseType);
        private TextView mPlot = (TextView) findViewByID(R.id.plot);
        private TextView mHouseRoomType = (TextView) findViewByID(R.id.houseRoomType);
        private TextView mRenovation = (TextView) findViewByID(R.id.renovation);
        private TextView mRentMoney = (TextView) findViewByID(R.id.rentMoney);
        private TextView mHouseTitle = (TextView) findViewByID(R.id.houseTitle);
        private TextView mHouseContact = (TextView) findViewByID(R.id.houseContact);
        private TextView mMoreInfo = (TextView) findViewByID(R.id.moreInfo);

        public PublishRentHouseInfoView(SupportActivity activity) {

        }

        private void updateView() {
            mHouseInfo = mPublishRentHouseInfo;
        }

        private void updatePropertyTypeView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mPropertyTypeText)) {
                mHouseType.setText(mHouseInfo.mPropertyTypeText);
            }
        }

        private void updatePlotView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSearchAutoCompleteInfo)) {
                mPlot.setText(mHouseInfo.mSearchAutoCompleteInfo.villageName + "小区");
            }
        }

        private void updateHouseRoomTypeView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseRoomType)) {
                // For example 2室1厅1卫1厨1阳台—89平米—南向3/6层 when the orientation text is 南. Floors use
                // the ids here because their texts already end in 层.
                mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
                        + mHouseInfo.mSimpleHouseRoomType.hallText
                        + mHouseInfo.mSimpleHouseRoomType.toiletText
                        + mHouseInfo.mSimpleHouseRoomType.kitchenText
                        + mHouseInfo.mSimpleHouseRoomType.balconyText
                        + "—" + mHouseInfo.mSimpleHouseRoomType.buildingAreaText
                        + "—" + mHouseInfo.mSimpleHouseRoomType.orientationText + "向"
                        + mHouseInfo.mSimpleHouseRoomType.floarId + "/" + mHouseInfo.mSimpleHouseRoomType.allFloarId + "层");
            }
        }

        private void updateRenovationView() {
            updateView();
            // Checks the id but shows the text; the wheel and putValues always set both together.
            if (!EmptyUtil.isEmpty(mHouseInfo.mRenovationId)) {
                mRenovation.setText(mHouseInfo.mRenovationText);
            }
        }

        private void updateRentMoneyView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleRentMoney)) {
                // Shows the price and the pay-type text joined by '-', e.g. a rentMoney of 3000
                // shows as 3000- followed by the pay text.
                mRentMoney.setText(mHouseInfo.mSimpleRentMoney.rentMoney + "-" + mHouseInfo.mSimpleRentMoney.payTypeText);
            }
        }

        private void updateTitleView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseTitle)) {
                mHouseTitle.setText(mHouseInfo.mSimpleHouseTitle.houseTitle);
            }
        }

        private void updateContactView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseContact)) {
                mHouseContact.setText(mHouseInfo.mSimpleHouseContact.contactName + "  " + mHouseInfo.mSimpleHouseContact.contactPhone);
            }
        }

        private void updateMoreInfoView() {
            updateView();
            // Joins school, bus lines, checked subway names and checked facility names with
            // spaces. Only the two checked lists decide between this text and the placeholder
            // hint, so school or bus text alone still shows the hint.
            boolean isExist = false;
            StringBuilder moreInfo_build = new StringBuilder();
            moreInfo_build.delete(0, moreInfo_build.length());

            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) {
                moreInfo_build.append(mPublishRentHouseInfo.mSchoolHouse + " ");
            }
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
                moreInfo_build.append(mPublishRentHouseInfo.mBusLines + " ");
            }

            if (mPublishRentHouseInfo.mFeatureCheckedList != null && mPublishRentHouseInfo.mFeatureCheckedList.size() != 0) {
                for (int position = 0; position < mPublishRentHouseInfo.mFeatureCheckedList.size(); position++) {
                    moreInfo_build.append(mSubwayLineNames.get(mPublishRentHouseInfo.mFeatureCheckedList.get(position).index)).append(" "); //显示文本
                }
                isExist = true;
            }

            if (mPublishRentHouseInfo.mSupportingCheckedList != null && mPublishRentHouseInfo.mSupportingCheckedList.size() != 0) {
                for (int position = 0; position < mPublishRentHouseInfo.mSupportingCheckedList.size(); position++) {
                    moreInfo_build.append(mPublishRentHouseInfo.mSupportingCheckedList.get(position).name).append(" "); //显示文本
                }
                isExist = true;
            }

            if (isExist) {
                mMoreInfo.setText(moreInfo_build.toString());
            } else {
                mMoreInfo.setText(getResources().getString(R.string.sell_house_more_hint_text));
            }
        }
    }

    /**
     * Holds the form's current values; dialogs, child results and putValues fill it, and
     * publishHouse and the summary view read it.
     */
    private class PublishRentHouseInfo {
        private String mGuid; //上传图片的唯一id值
        private String mPicId;  //图片的id
        private String mPicType; //图片的类型
        /**
         * Defaults to "1" and is rewritten by the rent-type radio group with "1", "2" or "3"; it
         * is sent only while the rent-type container is visible.
         */
        private String mRentType = "1"; //出租方式
        private String mHouseId; //房源id（编辑时使用）
        private String mHouseResourceType = "0"; //房源类型是即时还是预租（0 即时房源,1 预租房源）
        private String mPropertyTypeId; //（1 住宅,2 公寓,3 别墅）
        private String mPropertyTypeText;
        private SearchAutoCompleteInfo mSearchAutoCompleteInfo; //小区地址信息
        private SimpleHouseRoomType mSimpleHouseRoomType;  //户型信息
        private String mRenovationId;
        private String mRenovationText;
        private SimpleRentMoney mSimpleRentMoney; //租金和付款方式
        private SimpleHouseTitle mSimpleHouseTitle; //标题和描述
        private SimpleHouseContact mSimpleHouseContact; //联系人信息和看房时段
        /**
         * Empty until the date dialog's OK is pressed; sent only for pre-rent listings.
         */
        private String mPreRentHouseTime = "";  //预租时间
        /**
         * Raw comma-separated ids from a loaded listing, overwritten by getFeatrueText whenever
         * that has checked items.
         */
        private String mFeaturesIds;
        private String mSupportingIds; //配套设施id，逗号隔开

        private String mSchoolHouse; //学位房
        private String mBusLines; //公交线路
        private String mSubways; //地铁线路名，逗号隔开

        private List<SimpleCheckboxInfo> mFeatureCheckedList;
        private List<SimpleCheckboxInfo> mSupportingCheckedList;

        /**
         * Joins the checked ids with commas, e.g. ids 1 and 4 give "1,4", and caches the result in
         * mFeaturesIds. With no checked items it returns "" and leaves mFeaturesIds as it was.
         */
        private String getFeatrueText() {
            String text = "";
            if (mFeatureCheckedList != null && mFeatureCheckedList.size() > 0) {
                for (int position = 0; position < mFeatureCheckedList.size(); position++) {
                    text += (mFeatureCheckedList.get(position).id + ",");
                }
                mFeaturesIds = text.substring(0, text.length() - 1);
                return mFeaturesIds;
            }
            return "";
        }

        /**
         * Same join for facility ids, cached in mSupportingIds.
         */
        private String getSupportingText() {
            String text = "";
            if (mSupportingCheckedList != null && mSupportingCheckedList.size() > 0) {
                for (int position = 0; position < mSupportingCheckedList.size(); position++) {
                    text += (mSupportingCheckedList.get(position).id + ",");
                }
                mSupportingIds = text.substring(0, text.length() - 1);
                return mSupportingIds;
            }
            return "";
        }
    }

    /**
     * Three-wheel picker for the pre-rent date. mCurrItem holds the picked date as text: it starts
     * as today in yyyy-MM-dd form, seeds the wheels on each show, is rebuilt by updateDays
     * whenever a wheel changes, and OK copies it into the model.
     */
    private class HouseDateWheelViewDialog {
        /**
         * Wheel indexes, not calendar values; these defaults apply only when mCurrItem cannot be
         * split on '-'.
         */
        private int mCurYear = 80, mCurMonth = 5, mCurDay = 14;
        private TextView mDialogTitleText;
        private FreeDialog mHouseMoreDialog;

        private View mCancelBtn, mOkBtn;

        private Context mContext;
        private DateNumericAdapter mYearAdapter, mMonthAdapter, mDayAdapter;
        private WheelView mYearWheelView, mMonthWheelView, mDayWheelView;
        private String mCurrItem;

        public HouseDateWheelViewDialog(Context context) {
            mContext = context;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());  // 当前时间
            String date = formatter.format(curDate);
            mCurrItem = date;
        }

        private void show() {
            initDialog();
        }

        private void initDialog() {
            mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_pre_rent_date) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            // An outside tap or Cancel closes without touching the model, but mCurrItem keeps the
            // wheels' last state and seeds them next time.
            mHouseMoreDialog.setCanceledOnTouchOutside(true);
            mHouseMoreDialog.show();
        }

        private void initView() {
            mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("房屋到期时间");

            initWheelViewData();

            mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHouseMoreDialog.dismiss();
                }
            });
            mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //勾选确定
                    mHouseMoreDialog.dismiss();
                    // Stores the text built by updateDays; the toast echoes the same text.
                    mPublishRentHouseInfo.mPreRentHouseTime = mCurrItem;
                    Toast.makeText(mContext, mCurrItem, Toast.LENGTH_SHORT).show();
                }
            });
        }

        private void initWheelViewData() {
            mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
            mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
            mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);

            int currYear;
            Calendar calendar = Calendar.getInstance();
            // Any wheel change rebuilds the day adapter for the chosen month and forces the year
            // and month wheels to redraw, which updates which item is drawn large.
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
                    mYearAdapter.forceUpdate();
                    mMonthAdapter.forceUpdate();
                }
            };

            currYear = calendar.get(Calendar.YEAR);

            if (mCurrItem != null && mCurrItem.contains("-")) {
                String[] yearMonthDay = mCurrItem.split("-");
                // The year adapter spans currYear-100 to currYear+100, so year y sits at index
                // 100-(currYear-y), e.g. 100 for the current year and 101 for the next. Month and
                // day are one-based in the text and become zero-based indexes, e.g. month 3
                // becomes index 2.
                mCurYear = 100 - (currYear - Integer.parseInt(yearMonthDay[0]));
                mCurMonth = Integer.parseInt(yearMonthDay[1]) - 1;
                mCurDay = Integer.parseInt(yearMonthDay[2]) - 1;
            }

            //月
            mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5,mMonthWheelView);
            mMonthWheelView.setViewAdapter(mMonthAdapter);
            mMonthWheelView.setCurrentItem(mCurMonth);
            mMonthWheelView.addChangingListener(listener);
            //年
            mYearAdapter = new DateNumericAdapter(mContext, currYear - 100, currYear + 100, 80,mYearWheelView);
            mYearWheelView.setViewAdapter(mYearAdapter);
            mYearWheelView.setCurrentItem(mCurYear);
            mYearWheelView.addChangingListener(listener);

            // updateDays runs before and after the day index is set: the first call gives the day
            // wheel an adapter sized to the chosen month, and the second clamps the restored day
            // to that month's length and rebuilds mCurrItem.
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView); //刷新天信息
            //日
            mDayWheelView.setCurrentItem(mCurDay); //滑动到默认的当前日期
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView); //刷新天信息
            mDayWheelView.addChangingListener(listener);
        }

        /**
         * Sets a calendar to day 1 of the chosen month, reads that month's length and gives the
         * day wheel a new 1-to-length adapter, clamping the day index, e.g. day 31 in a 30-day
         * month becomes day 30. Setting day 1 first stops a month change from rolling over into
         * the next month. It then writes the wheels' state into mCurrItem as year-month-day, with
         * month and day one-based.
         */
        private void updateDays(WheelView year, WheelView month, WheelView day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());

            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1,day);
            day.setViewAdapter(mDayAdapter);
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
            day.setCurrentItem(curDay - 1, true);

            int y =  (calendar.get(Calendar.YEAR) - 100);
            mCurrItem = y +"-"+(month.getCurrentItem()+1)+"-"+(day.getCurrentItem()+1);
        }

        /**
         * Numeric wheel adapter that draws sans-serif text, showing the item the wheel is on at
         * size 18 and all others at 12; forceUpdate sends a data-invalidated event so those sizes
         * are recomputed after a scroll.
         */
        private class DateNumericAdapter extends NumericWheelAdapter {
            int currentItem;
            int currentValue;
            private WheelView mWheelView;

            public DateNumericAdapter(Context context, int minValue, int maxValue, int current,WheelView wheelView) {
                super(context, minValue, maxValue);
                this.currentValue = current;
                setTextSize(24);
                mWheelView = wheelView;
            }

            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setTypeface(Typeface.SANS_SERIF);
            }

            @Override
            public CharSequence getItemText(int index) {
                this.currentItem = index;
                return super.getItemText(index);
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                View view = super.getItem(index, cachedView, parent);
                TextView textView = (TextView) view;
                int currentItem = mWheelView.getCurrentItem();
                if(currentItem == index){
                    textView.setTextSize(18);
                }else{
                    textView.setTextSize(12);
                }
                return view;
            }

            public void forceUpdate() {
                notifyDataInvalidatedEvent();
            }
        }
    }
}
