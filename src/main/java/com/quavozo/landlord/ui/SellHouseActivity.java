/*
 * Builds a house-for-sale listing from a form screen and sends it to the server. Taps on each row
 * open a wheel dialog, a grid dialog or a child screen, and every answer is stored in one shared
 * SellHouseInfo, then shown again through SellHouseInfoView. Child screens pass objects through
 * MainData's temporary store: an object is put against the outgoing Intent and removed from the
 * result Intent in onActivityResult. publishHouse checks the required fields in a fixed order and
 * copies everything into a PublishHouseResourceApi request. Progress and the outcome come back
 * through SellHouseApiCallback, which holds the activity only weakly, and SellHouseApiAvailable
 * ties each request to an identity tag so that only the most recent request counts as available.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.PublishHouseResourceApi;
import com.quavozo.landlord.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.landlord.api.impl.entity.SimpleHouseContact;
import com.quavozo.landlord.api.impl.entity.SimpleHouseRoomType;
import com.quavozo.landlord.api.impl.entity.SimpleHouseTitle;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.widget.wheel.SimpleWheelView;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.landlord.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

public class SellHouseActivity extends SupportActivity {
    /**
     * Request codes tell onActivityResult which child screen answered; the five values must stay
     * distinct, and any other code falls through to the superclass.
     */
    private static final int REQUEST_CODE_PLOT = 1;
    private static final int REQUEST_CODE_HOUSE_ROOM_TYPE = 2;
    private static final int REQUEST_CODE_HOUSE_PHOTO = 3;
    private static final int REQUEST_CODE_TITLE = 4;
    private static final int REQUEST_CODE_CONTACT = 5;
    private Context mContext;
    private View mHouseType;
    private View mPlotSelector;
    private View mHouseRoomType;
    private View mRenovation;
    private View mHousePhoto;
    private View mPropertyRights;
    private View mHouseTitle;
    private View mContactDetail;
    private View mMoreDetail;
    private View mPublishBtn;
    private TextView mPublishText;

    /**
     * Property-rights picker with three wheels; it builds a new dialog on every show.
     */
    private WheelViewDialog mWheelViewDialog;
    /**
     * Holds the text views and redraws single fields from mSellHouseInfo after each change.
     */
    private SellHouseInfoView mSellHouseInfoView;
    private HouseTypeDialog mHouseTypeDialog;
    private RenovationDialog mRenovationDialog;
    private HouseMoreDialog mHouseMoreDialog;
    private MainData mData;
    private SellHouseInfo mSellHouseInfo;
    private SupportBar mSupportBar;
    /**
     * Identity token written by the newest SellHouseApiAvailable; a request whose own token no
     * longer matches this one reports itself unavailable.
     */
    private Object mSellHouseTag;
    /**
     * 1-based index of the chosen house type (1, 2 or 3), and 0 until one is picked; it goes to
     * the room type screen and decides which option lists HouseMoreDialog shows.
     */
    private int mHouseTypeFlag;
    /**
     * Shared by every launcher below; each click replaces it before starting a child screen.
     */
    private Intent mIntent;

    public SellHouseActivity() {
        // The singleton is fetched in the constructor so every click handler and onActivityResult
        // can reach the temporary store and user data.
        mData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout must be set before any findViewById below, SellHouseInfoView's constructor
        // included.
        setContentView(R.layout.activity_sell_house);
        mContext = this;

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_sell_house_title_text));

        // The shared form state; every dialog listener and result branch writes into this single
        // instance.
        mSellHouseInfo = new SellHouseInfo();
        // Looks up its text views at construction, so it has to come after setContentView.
        mSellHouseInfoView = new SellHouseInfoView(this);

        // The house type and renovation dialogs build their wheel dialogs here, once; the wheel
        // and more-detail dialogs build a fresh FreeDialog on each show.
        mHouseTypeDialog = new HouseTypeDialog(mContext);
        mRenovationDialog = new RenovationDialog(mContext);
        mHouseMoreDialog = new HouseMoreDialog(mContext);
        mWheelViewDialog = new WheelViewDialog(mContext);

        mHouseType = findViewById(R.id.houseTypeLayout);
        mHouseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog lets the user pick a type, which sets mPropertyTypeId and
                // mHouseTypeFlag.
                if (mHouseTypeDialog != null) {
                    mHouseTypeDialog.show();
                }
            }
        });
        mPlotSelector = findViewById(R.id.plotLayout);
        mPlotSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plot screen hands its choice back under the key "plot_info"; nothing is
                // passed in.
                mIntent = new Intent(mContext, KeywordsSelectorActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_PLOT);
            }
        });
        mHouseRoomType = findViewById(R.id.houseRoomTypeLayout);
        mHouseRoomType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room type screen receives mHouseTypeFlag, which stays 0 until a house type
                // is chosen, so the screen is blocked until then.
                if (EmptyUtil.isEmpty(mSellHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
                } else {
                    mIntent = new Intent(mContext, HouseRoomTypeActivity.class);
                    mIntent.putExtra("extra_house_type_tag", mHouseTypeFlag);
                    mIntent.putExtra("extra_house_room_flag", "extra_house_room_sell_house");
                    // The current room type, null on the first visit, is parked against the intent
                    // so the child screen can edit it; the edited value comes back under
                    // "room_type_info".
                    mData.getTmpMemoryData().putIntentObject(mIntent, "room_type_info_edit", mSellHouseInfo.mSimpleHouseRoomType);
                    startActivityForResult(mIntent, REQUEST_CODE_HOUSE_ROOM_TYPE);
                }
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
                // After an earlier photo session the stored guid is sent back so the picture
                // screen can reuse it; on the first visit no extra is added.
                if (!EmptyUtil.isEmpty(mSellHouseInfo.mGuid)) {
                    mIntent.putExtra("extra_guid", mSellHouseInfo.mGuid);
                }
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
            }
        });
        mPropertyRights = findViewById(R.id.propertyRightsLayout);
        mPropertyRights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the dialog fills term, rights type and building age all at once.
                mWheelViewDialog.show();
            }
        });
        mHouseTitle = findViewById(R.id.houseTitleLayout);
        mHouseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, TitleDetailActivity.class);
                // The existing title, or null, is handed to the editor; the result comes back
                // under "title_info".
                mData.getTmpMemoryData().putIntentObject(mIntent, "title_info_edit", mSellHouseInfo.mSimpleHouseTitle);
                startActivityForResult(mIntent, REQUEST_CODE_TITLE);
            }
        });
        mContactDetail = findViewById(R.id.contactDetailLayout);
        mContactDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, ContactDetailActivity.class);
                // The existing contact, or null, is handed to the editor; the result comes back
                // under "contact_info".
                mData.getTmpMemoryData().putIntentObject(mIntent, "contact_info_edit", mSellHouseInfo.mSimpleHouseContact);
                startActivityForResult(mIntent, REQUEST_CODE_CONTACT);
            }
        });
        mMoreDetail = findViewById(R.id.houseMoreLayout);
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feature and facility lists depend on the house type, so the dialog stays
                // closed until one is chosen.
                if (EmptyUtil.isEmpty(mSellHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
                } else {
                    if (mHouseMoreDialog != null) {
                        mHouseMoreDialog.show();
                    }
                }
            }
        });
        mPublishBtn = findViewByID(R.id.publishBtn);
        mPublishText = (TextView) findViewByID(R.id.publishText);
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and sending both happen inside publishHouse.
                publishHouse();
            }
        });
    }

    /**
     * Checks the required fields in a fixed order and shows a toast only for the first one
     * missing. Only when all of them pass does it disable the button and send. The button stays
     * disabled until onShowEnd reports a failure, so a second tap cannot start a parallel request
     * while one is running.
     */
    private void publishHouse() {
        if (EmptyUtil.isEmpty(mSellHouseInfo.mPropertyTypeId)) {
            showToast("请选择房屋类型");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mSearchAutoCompleteInfo)) {
            showToast("请选择房源所在小区");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mSimpleHouseRoomType)) {
            showToast("请填写房屋户型信息");
        } else if(mSellHouseInfo.mSimpleHouseRoomType.houseTypeText.equals("")){
            showToast("请选择房屋户型信息中的类型");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mPropertyRights)) {
            showToast("请选择产权性质信息");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.getPriceText())) {
            showToast("请填写售价");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mSimpleHouseTitle)) {
            showToast("请填写标题信息");
        } else if (EmptyUtil.isEmpty(mSellHouseInfo.mSimpleHouseContact)) {
            showToast("请填写联系人信息");
        } else {
            mPublishBtn.setEnabled(false);
            mPublishText.setText("正在发布...");
            String userId = mData.getUserData().getLoginUser(true).userId;
            // Building the availability object replaces mSellHouseTag, so any request sent earlier
            // from this screen now reports itself unavailable.
            PublishHouseResourceApi api = new PublishHouseResourceApi(new SellHouseApiAvailable(this));
            api.setUserId(userId);
            // Fixed values for this screen, together with the rent type and one-price flags set at
            // the end.
            api.setType("1");
            api.setPropertyType(mSellHouseInfo.mPropertyTypeId);
            api.setAddress(mSellHouseInfo.mSearchAutoCompleteInfo.address);
            api.setBusinessId(mSellHouseInfo.mSearchAutoCompleteInfo.businessId);
            api.setBusinessName(mSellHouseInfo.mSearchAutoCompleteInfo.businessName);
            api.setCityId(mSellHouseInfo.mSearchAutoCompleteInfo.cityId);
            api.setCityName(mSellHouseInfo.mSearchAutoCompleteInfo.cityName);
            // The source fields are spelled distinct even though they feed the district setters.
            api.setDistrictId(mSellHouseInfo.mSearchAutoCompleteInfo.distinctId);
            api.setDistrictName(mSellHouseInfo.mSearchAutoCompleteInfo.distinctName);
            api.setVillageId(mSellHouseInfo.mSearchAutoCompleteInfo.villageId);
            api.setVillageName(mSellHouseInfo.mSearchAutoCompleteInfo.villageName);
            api.setRoom(mSellHouseInfo.mSimpleHouseRoomType.roomId);
            api.setHall(mSellHouseInfo.mSimpleHouseRoomType.hallId);
            api.setToilet(mSellHouseInfo.mSimpleHouseRoomType.toiletId);
            api.setKitchen(mSellHouseInfo.mSimpleHouseRoomType.kitchenId);
            api.setBalcony(mSellHouseInfo.mSimpleHouseRoomType.balconyId);
            api.setBuildingArea(mSellHouseInfo.mSimpleHouseRoomType.buildingAreaId);
            api.setOrientation(mSellHouseInfo.mSimpleHouseRoomType.orientationId);
            // The floor fields are ids, and the room type view shows these same ids as floor
            // numbers.
            api.setFloar(mSellHouseInfo.mSimpleHouseRoomType.floarId);
            api.setAllFloar(mSellHouseInfo.mSimpleHouseRoomType.allFloarId);
            api.setHouseType(mSellHouseInfo.mSimpleHouseRoomType.houseTypeId);
            api.setBuildingType(mSellHouseInfo.mSimpleHouseRoomType.buildingTypeId);
            api.setRenovation(mSellHouseInfo.mRenovationId);
            // These three ids all come from the wheel dialog; the renovation id comes from its own
            // dialog and may still be null if that row was never used.
            api.setRightYears(mSellHouseInfo.mPropertyYearId);
            api.setPropertyRight(mSellHouseInfo.mPropertyRightsId);
            api.setBuildingYear(mSellHouseInfo.mBuildingYearId);
            // This holds the value that getPriceText stored during validation.
            api.setQuotedPrice(mSellHouseInfo.mPrice);
            api.setTitle(mSellHouseInfo.mSimpleHouseTitle.houseTitle);
            api.setDescription(mSellHouseInfo.mSimpleHouseTitle.houseDetail);
            api.setUserName(mSellHouseInfo.mSimpleHouseContact.contactName);
            api.setMoblie(mSellHouseInfo.mSimpleHouseContact.contactPhone);
            // The viewing window is sent as start id and stop id joined by a hyphen, for example
            // ids 3 and 7 give "3-7".
            api.setLookHouseDate(mSellHouseInfo.mSimpleHouseContact.startTimeId+"-"+mSellHouseInfo.mSimpleHouseContact.stopTimeId);
            // The photo values stay null unless the picture screen returned them.
            api.setGuid(mSellHouseInfo.mGuid);
            api.setPicType(mSellHouseInfo.mPicType);
            api.setPicId(mSellHouseInfo.mPicId);
            // Both are comma-joined id strings such as "2,5,9", or "" when nothing was picked.
            api.setFeatures(mSellHouseInfo.getFeatrueText());
            api.setSupportingFacilities(mSellHouseInfo.getSupportingText());
            api.setRentType("0");
            api.setIsOnePrice("0");
            // The callback holds the activity only weakly, so a finished activity is not kept
            // alive by the pending request.
            api.execute(new SellHouseApiCallback(this));

        }
    }

    /**
     * Reports whether a pending request still belongs to a living activity and is the newest one
     * it started.
     */
    private static class SellHouseApiAvailable extends WeakAvailable {
        /**
         * A new object for each request, compared by identity only.
         */
        private Object mSellHouseTag = new Object();

        public SellHouseApiAvailable(SellHouseActivity sellHouseActivity) {
            super(sellHouseActivity);
            // Publishes this request's token as the current one, which makes older tokens stale.
            sellHouseActivity.mSellHouseTag = mSellHouseTag;
        }

        @Override
        public boolean isAvailable() {
            boolean isAvailable = false;
            if (super.isAvailable()) {
                SellHouseActivity sellHouseActivity = (SellHouseActivity) getObject();
                if (sellHouseActivity != null) {
                    if (mSellHouseTag == sellHouseActivity.mSellHouseTag) {
                        isAvailable = true;
                    }
                }
            }
            return isAvailable;
        }
    }

    /**
     * Turns request progress and the final response into button text, and on success moves to the
     * success screen.
     */
    private static class SellHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<SellHouseActivity> mActivity;

        public SellHouseApiCallback(SellHouseActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private SellHouseActivity getSellHouseActivity() {
            // Returns null once the activity has been collected; every handler checks this before
            // touching views.
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            SellHouseActivity activity = getSellHouseActivity();
            if (activity != null) {
                // The same text that publishHouse sets, shown again when loading starts.
                activity.mPublishText.setText("正在发布...");
            }

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            SellHouseActivity activity = getSellHouseActivity();
            if (activity != null) {
                // Assumes the progress object is a SocketApiProgressInfo; any other type fails on
                // this cast.
                SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
                // The fraction is cut off by the int cast, so 99.9 becomes 99 before it is halved.
                int pro = (int) pi.getProgressPercent();
                if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    pro /= 2;
                } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    pro = pro / 2 + 50;
                } else {
                    throw new IllegalAccessError("error progress from " + pi.getFrom());
                }
                activity.mPublishText.setText("正在发布..." + pro + "%");

            }

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            SellHouseActivity activity = getSellHouseActivity();
            if (activity != null) {
                if(response != null && response.getStatusCode() == 0){
                    activity.mPublishText.setText("发布成功");
                    Intent intent = new Intent(activity, PublishHouseSuccessfulActivity.class);
                    // the services screen offers them for the new house: its id and title
                    intent.putExtra("house_id", response.getEntity().result.houseId);
                    // The title comes from the form state, not from the server response.
                    intent.putExtra("house_title", activity.mSellHouseInfo.mSimpleHouseTitle.houseTitle);
                    activity.startActivity(intent);
                    // The form screen is closed so that going back does not return to a listing
                    // that was already published.
                    activity.finish();
                }else{
                    if (e != null) {
                        activity.mPublishText.setText("发布异常");
                        activity.mPublishBtn.setEnabled(true);
                    } else {
                        activity.mPublishText.setText("发布失败");
                        activity.mPublishBtn.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Empty or null messages are dropped without any toast.
     */
    private void showToast(String str) {
        if (!EmptyUtil.isEmpty(str)) {
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Form state for a single listing. The id fields are what gets sent, and the matching text
     * fields are only displayed. It is an inner class, so its helpers can reach mSellHouseInfoView
     * and mContext.
     */
    private class SellHouseInfo {
        /**
         * 1-based house type id as a string, "1" to "3"; the text beside it is the chosen label.
         */
        private String mPropertyTypeId;
        private String mPropertyTypeText;
        private SearchAutoCompleteInfo mSearchAutoCompleteInfo;
        private SimpleHouseRoomType mSimpleHouseRoomType;
        private String mRenovationId;
        private String mRenovationText;
        /**
         * Property term id is 1-based, rights type id is 1-based and building year id is 0-based,
         * all from the wheel dialog.
         */
        private String mPropertyYearId;
        private String mPropertyYear;
        private String mPropertyRightsId;
        private String mPropertyRights;
        private String mBuildingYearId;
        private String mBuildingYear;
        /**
         * Filled only by getPriceText during validation, never directly from the edit field.
         */
        private String mPrice;
        private SimpleHouseTitle mSimpleHouseTitle;
        private SimpleHouseContact mSimpleHouseContact;
        /**
         * The guid, picture type and picture id come back from the picture screen; each is kept
         * until a non-empty replacement arrives.
         */
        private String mGuid;
        private String mPicType;
        private String mPicId;
        /**
         * Rebuilt when the more-detail dialog's OK is pressed. Each entry keeps its position in
         * the dialog list (index), the server id and the label; both lists are cleared when the
         * house type changes.
         */
        private List<SimpleCheckboxInfo> mFeatureCheckedList;
        private List<SimpleCheckboxInfo> mSupportingCheckedList;

        /**
         * Reads and trims the price field. A non-empty value is stored in mPrice and returned; an
         * empty one returns null, shows a toast and leaves mPrice as it was.
         */
        private String getPriceText() {
            String str = mSellHouseInfoView.mPriceEdit.getText().toString().trim();
            if (!EmptyUtil.isEmpty(str)) {
                mPrice = str;
            } else {
                str = null;
                Toast.makeText(mContext, "售房价格没有填写~", Toast.LENGTH_SHORT).show();
            }
            return str;
        }

        /**
         * Joins the selected feature ids with commas and cuts the trailing comma, so ids "2" and
         * "5" give "2,5," and then "2,5". A null or empty list gives "".
         */
        private String getFeatrueText() {
            String features = "";
            if (mFeatureCheckedList != null && mFeatureCheckedList.size() > 0) {
                for (int i = 0; i < mFeatureCheckedList.size(); i++) {
                    features += mFeatureCheckedList.get(i).id+",";
                }
                if(features != ""){
                    features = features.substring(0, features.length()-1);
                }
            }

            return features;
        }

        /**
         * Same join as for features, applied to the facility list; a null or empty list gives "".
         */
        private String getSupportingText() {
            String supporting = "";
            if (mSupportingCheckedList != null && mSupportingCheckedList.size() > 0) {
                for (int i = 0; i < mSupportingCheckedList.size(); i++) {
                    supporting += mSupportingCheckedList.get(i).id+",";
                }
                if(supporting != null){
                    supporting = supporting.substring(0, supporting.length()-1);
                }
            }

            return supporting;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PLOT) {
            if (resultCode == RESULT_OK && data != null) {
                // Reads under "plot_info"; the view is redrawn only when an object was actually
                // stored.
                SearchAutoCompleteInfo info = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
                if (info != null) {
                    mSellHouseInfo.mSearchAutoCompleteInfo = info;
                    mSellHouseInfoView.updatePlotView();
                }
            }
        } else if (requestCode == REQUEST_CODE_TITLE) {
            if (resultCode == RESULT_OK && data != null) {
                SimpleHouseTitle simpleHouseTitle = (SimpleHouseTitle) mData.getTmpMemoryData().removeIntentObject(data, "title_info");
                if (simpleHouseTitle != null) {
                    mSellHouseInfo.mSimpleHouseTitle = simpleHouseTitle;
                    mSellHouseInfoView.updateTitleView();
                }
            }
        } else if (requestCode == REQUEST_CODE_CONTACT) {
            if (resultCode == RESULT_OK && data != null) {
                SimpleHouseContact simpleHouseContact = (SimpleHouseContact) mData.getTmpMemoryData().removeIntentObject(data, "contact_info");
                if (simpleHouseContact != null) {
                    mSellHouseInfo.mSimpleHouseContact = simpleHouseContact;
                    mSellHouseInfoView.updateContactView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                // Each photo value replaces the stored one only when it is non-empty, so a result
                // without a guid keeps the guid from an earlier visit.
                String guid = data.getStringExtra("extra_guid");
                String pictrueType = data.getStringExtra("extra_pictrue_type");
                String pictrueId = data.getStringExtra("extra_pictrue_id");
                if (!EmptyUtil.isEmpty(guid)) {
                    mSellHouseInfo.mGuid = guid;
                }
                if (!EmptyUtil.isEmpty(pictrueType)) {
                    mSellHouseInfo.mPicType = pictrueType;
                }
                if (!EmptyUtil.isEmpty(pictrueId)) {
                    mSellHouseInfo.mPicId = pictrueId;
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_ROOM_TYPE) {
            if (resultCode == RESULT_OK && data != null) {
                // Reads under "room_type_info", which is a different key from
                // "room_type_info_edit" used on the way in.
                SimpleHouseRoomType info = (SimpleHouseRoomType) mData.getTmpMemoryData().removeIntentObject(data, "room_type_info");
                if (info != null) {
                    System.out.println("SimpleHouseRoomType Object:" + info);
                    mSellHouseInfo.mSimpleHouseRoomType = info;
                    mSellHouseInfoView.updateHouseRoomTypeView();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Holds the form's text views and price field. Each update method first points mHouseInfo at
     * the current SellHouseInfo, then writes only when its value is present, so an empty value
     * leaves the earlier text in place.
     */
    private class SellHouseInfoView {
        private TextView mHouseType;
        private TextView mPlot;
        private TextView mHouseRoomType;
        private TextView mRenovation;
        private TextView mPropertyRight;
        private TextView mHouseTitle;
        private EditText mPriceEdit;
        private TextView mHouseContact;
        private TextView mMoreInfo;
        private SellHouseInfo mHouseInfo;

        public SellHouseInfoView(SupportActivity activity) {
            // Lookups go through the enclosing activity, so this constructor depends on
            // setContentView having run.
            mHouseType = (TextView) findViewByID(R.id.houseType);
            mPlot = (TextView) findViewByID(R.id.plot);
            mHouseRoomType = (TextView) findViewByID(R.id.houseRoomType);
            mRenovation = (TextView) findViewByID(R.id.renovation);
            mPropertyRight = (TextView) findViewByID(R.id.propertyRights);
            mHouseTitle = (TextView) findViewByID(R.id.houseTitle);
            mPriceEdit = (EditText) findViewByID(R.id.priceEdit);
            mHouseContact = (TextView) findViewByID(R.id.houseContact);
            mMoreInfo = (TextView) findViewByID(R.id.moreInfo);
        }

        /**
         * Refreshes the alias to the shared state before every redraw.
         */
        private void updateView() {
            mHouseInfo = mSellHouseInfo;
        }

        private void updateHouseTypeView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mPropertyTypeText)) {
                mHouseType.setText(mHouseInfo.mPropertyTypeText);
            }
        }

        private void updatePlotView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSearchAutoCompleteInfo)) {
                mPlot.setText(mHouseInfo.mSearchAutoCompleteInfo.villageName+"小区");
            }

        }

        private void updateHouseRoomTypeView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseRoomType)) {
                // Joins the room, hall, toilet, kitchen and balcony labels, then the orientation
                // and the floor ids. For example, floor id 5 of 18 ends the text with 5/18
                // followed by the floor suffix.
                String str = mHouseInfo.mSimpleHouseRoomType.roomText
                        + mHouseInfo.mSimpleHouseRoomType.hallText
                        + mHouseInfo.mSimpleHouseRoomType.toiletText
                        + mHouseInfo.mSimpleHouseRoomType.kitchenText
                        + mHouseInfo.mSimpleHouseRoomType.balconyText
                        + "—" + mHouseInfo.mSimpleHouseRoomType.orientationText + "向"
                        + mHouseInfo.mSimpleHouseRoomType.floarId + "/" + mHouseInfo.mSimpleHouseRoomType.allFloarId
                        + "层";
                mHouseRoomType.setText(str);
            }
        }

        private void updateRenovationView() {
            updateView();
            // Checks the id but shows the label; RenovationDialog always sets both together.
            if (!EmptyUtil.isEmpty(mHouseInfo.mRenovationId)) {
                mRenovation.setText(mHouseInfo.mRenovationText);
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
                mHouseContact.setText(mHouseInfo.mSimpleHouseContact.contactName
                        + mHouseInfo.mSimpleHouseContact.contactSexText + "  "
                        + mHouseInfo.mSimpleHouseContact.contactPhone);
            }
        }

        private void updatePropertyView() {
            updateView();
            // Shown once a term id exists; the wheel dialog's OK sets all three parts at the same
            // time.
            if (!EmptyUtil.isEmpty(mHouseInfo.mPropertyYearId)) {
                mPropertyRight.setText(mHouseInfo.mPropertyYear + "—" + mHouseInfo.mPropertyRights + "—建于" + mHouseInfo.mBuildingYear);
            }
        }

        private void updateMoreInfoView() {
            updateView();
            // Lists the names of every picked feature and then every facility, each followed by a
            // space, or shows the hint text when both lists are empty or null.
            if ((mSellHouseInfo.mFeatureCheckedList != null && mSellHouseInfo.mFeatureCheckedList.size() != 0) ||
                    (mSellHouseInfo.mSupportingCheckedList != null && mSellHouseInfo.mSupportingCheckedList.size() != 0)) {
                StringBuilder builder = new StringBuilder();
                builder.delete(0, builder.length());
                for (int i = 0; i < mSellHouseInfo.mFeatureCheckedList.size(); i++) {
                    builder.append(mSellHouseInfo.mFeatureCheckedList.get(i).name + " ");
                }
                for (int i = 0; i < mSellHouseInfo.mSupportingCheckedList.size(); i++) {
                    builder.append(mSellHouseInfo.mSupportingCheckedList.get(i).name + " ");
                }
                mMoreInfo.setText(builder.toString());
            } else {
                mMoreInfo.setText(getResources().getString(R.string.sell_house_more_hint_text));
            }
        }

    }

    /**
     * Property-rights picker. Each show creates a new FreeDialog and wires three wheels over the
     * fixed arrays. OK writes the three selections into SellHouseInfo and redraws the property
     * row.
     */
    private class WheelViewDialog {
        private FreeDialog mDialog;
        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private WheelView mWheelView3;
        private TextView mDialogTitleText;
        private View mOkBtn;
        private View mCancelBtn;
        /**
         * Wheel positions map straight to these arrays, so reordering an array changes which id is
         * sent for each label.
         */
        private String[] mDataArray1 = {"70年产权", "50年产权", "40年产权", "50年使用权", "40年使用权", "永久使用权"};
        private String[] mDataArray2 = {"个人产权", "单位产权", "经济适用房", "限价房", "使用权"};
        private String[] mDataArray3 = {"2005年以后", "2001~2005", "1991~2000", "1981~1990", "1980年以前"};
        private Context mContext;

        public WheelViewDialog(Context context) {
            mContext = context;
        }

        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_property_rights) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // The wheels exist only once the dialog's content is created, so both the
                    // lookups and the wheel setup happen in onCreate.
                    initView();
                    new SimpleWheelView(WheelViewDialog.this.mContext, addData(mDataArray1), mWheelView1);
                    new SimpleWheelView(WheelViewDialog.this.mContext, addData(mDataArray2), mWheelView2);
                    new SimpleWheelView(WheelViewDialog.this.mContext, addData(mDataArray3), mWheelView3);
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();

        }

        /**
         * Copies the array into a new list in the same order.
         */
        private List<String> addData(String[] arr) {
            List<String> datalist = new ArrayList<String>();
            for (int i = 0; i < arr.length; i++) {
                datalist.add(arr[i]);
            }
            return datalist;
        }

        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("产权性质");

            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Term and rights ids are position+1, while the building year id is the raw
                    // position. For example, picking the third entry on every wheel gives "3", "3"
                    // and "2".
                    mSellHouseInfo.mPropertyYearId = (mWheelView1.getCurrentItem() + 1) + "";
                    mSellHouseInfo.mPropertyYear = mDataArray1[mWheelView1.getCurrentItem()];
                    mSellHouseInfo.mPropertyRightsId = (mWheelView2.getCurrentItem() + 1) + "";
                    mSellHouseInfo.mPropertyRights = mDataArray2[mWheelView2.getCurrentItem()];
                    mSellHouseInfo.mBuildingYearId = (mWheelView3.getCurrentItem()) + "";
                    mSellHouseInfo.mBuildingYear = mDataArray3[mWheelView3.getCurrentItem()];

                    mSellHouseInfoView.updatePropertyView();
                }
            });
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Single-wheel picker for the house type. Confirming stores the id and label, updates
     * mHouseTypeFlag, resets the room type's inner type, and clears the feature and facility
     * choices.
     */
    private class HouseTypeDialog {
        private final Context mContext;
        private final String[] mDataArr = {"住宅", "公寓", "别墅"};
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int position, String text) {
                // Position 0 gives id "1" and flag 1; position 2 gives id "3" and flag 3, which
                // HouseMoreDialog treats as the villa lists.
                mSellHouseInfo.mPropertyTypeId = (position + 1) + "";
                mSellHouseInfo.mPropertyTypeText = mDataArr[position];
                mHouseTypeFlag = position + 1;
                mSellHouseInfoView.updateHouseTypeView();

                // A room type chosen under the old house type has its type reset to id "1" with
                // empty text; publishHouse then refuses to send until the type is picked again.
                if (mSellHouseInfo.mSimpleHouseRoomType != null) {
                    mSellHouseInfo.mSimpleHouseRoomType.houseTypeId = "1";
                    mSellHouseInfo.mSimpleHouseRoomType.houseTypeText = "";
                    Toast.makeText(mContext, "请重新选择房屋户型中类型选项", Toast.LENGTH_LONG).show();
                }

                // The feature and facility lists depend on the house type, so earlier choices are
                // dropped and the summary falls back to the hint.
                clearHouseMoreInfo();

            }

            @Override
            public void onWheelViewCancel() {

            }
        };
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        public HouseTypeDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150.0F));
        }

        /**
         * The listener and title are set after every show, on the same dialog instance built in
         * the constructor.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋类型");
        }

        private void clearHouseMoreInfo() {
            if (mSellHouseInfo.mFeatureCheckedList != null) {
                mSellHouseInfo.mFeatureCheckedList.clear();
            }
            if (mSellHouseInfo.mSupportingCheckedList != null) {
                mSellHouseInfo.mSupportingCheckedList.clear();
            }
            mSellHouseInfoView.updateMoreInfoView();
        }
    }

    /**
     * Single-wheel picker for renovation level; confirming stores a 1-based id and its label, so
     * position 0 gives "1".
     */
    private class RenovationDialog {
        private final Context mContext;
        private final String[] mDataArr = {"毛坯", "简单装修", "中等装修", "精装修", "豪华装修"};
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int position, String text) {
                mSellHouseInfo.mRenovationId = (position + 1) + "";
                mSellHouseInfo.mRenovationText = mDataArr[position];
                mSellHouseInfoView.updateRenovationView();
            }

            @Override
            public void onWheelViewCancel() {

            }
        };
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        public RenovationDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150.0F));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋装修情况");
        }
    }

    /**
     * Copies the array into a new ArrayList in order; both wheel dialogs use it.
     */
    public List<String> addDataList(String[] datalist) {
        List<String> dataList = new ArrayList<String>();
        for (int i = 0; i < datalist.length; i++) {
            dataList.add(datalist[i]);
        }
        return dataList;
    }

    /**
     * Grid dialog for house features and facilities. Each show builds a new FreeDialog and refills
     * both option lists from the arrays for the current house type. putValues then restores
     * earlier picks by index. OK copies the flagged entries into SellHouseInfo's checked lists.
     */
    private class HouseMoreDialog {
        private final Context mContext;
        private FreeDialog mHouseMoreDialog;
        private GridView mFeaturesGridView;
        private TextView mDialogTitleText;
        private View mOkBtn;
        private View mCancelBtn;
        /**
         * Copied from mHouseTypeFlag each time the view is set up.
         */
        private int mHouseTypeTag = 1;
        private String[] mHouseFeaturesDataArr = {"学区房", "独家委托", "地铁房", "商住两用", "满五唯一", "房本满五年", "LOFT", "复式", "平房", "小户型", "不限购"};
        private String[] mVillaFeaturesDataArr = {"学区房", "独家委托", "商住两用", "满五唯一", "房本满五年", "LOFT", "复式", "平房", "不限购"};
        private String[] mHouseSupportingDataArr = {"煤气/天然气", "暖气", "电梯", "车位", "车库", "地下室", "花园", "露台", "阁楼"};
        private String[] mVillaSupportingDataArr = {"车库", "车位", "露台", "阁楼", "游泳池", "阳光房"};
        private GridView mSupportingGridView;
        private HouseMoreFeaturesAdapter mFeaturesAdapter;
        private List<SimpleCheckboxInfo> mFeaturesDataList;
        private List<SimpleCheckboxInfo> mSupportingDataList;
        private HouseMoreSupportingAdapter mSupportingAdapter;

        public HouseMoreDialog(Context context) {
            mContext = context;
        }

        /**
         * initView runs in the dialog's onCreate; show() depends on it having run by the time
         * putValues reads the lists and adapters.
         */
        private void initDialog() {
            mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_house_more_detail) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mHouseMoreDialog.setCanceledOnTouchOutside(true);
            mHouseMoreDialog.show();
        }

        /**
         * Clears the list and refills it with 1-based ids and unset flags, so every show starts
         * with nothing picked until putValues restores the saved picks.
         */
        private void addData(String[] datalistArr, List<SimpleCheckboxInfo> datalist) {
            datalist.clear();
            for (int i = 0; i < datalistArr.length; i++) {
                SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
                simpleCheckboxInfo.id = (i + 1) + "";
                simpleCheckboxInfo.name = datalistArr[i];
                datalist.add(simpleCheckboxInfo);
            }
        }

        private void initView() {
            mHouseTypeTag = mHouseTypeFlag;
            mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("更多房源信息");
            if (mFeaturesDataList == null) {
                mFeaturesDataList = new ArrayList<SimpleCheckboxInfo>();
            }
            if (mSupportingDataList == null) {
                mSupportingDataList = new ArrayList<SimpleCheckboxInfo>();
            }
            // Types 1 and 2 share the house lists; any other value, which in practice is type 3,
            // uses the villa lists.
            if (mHouseTypeTag == 1 || mHouseTypeTag == 2) {
                addData(mHouseFeaturesDataArr, mFeaturesDataList);
                addData(mHouseSupportingDataArr, mSupportingDataList);
            } else {
                addData(mVillaFeaturesDataArr, mFeaturesDataList);
                addData(mVillaSupportingDataArr, mSupportingDataList);
            }

            mFeaturesGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.featuresGridView);
            mFeaturesAdapter = new HouseMoreFeaturesAdapter(mContext, mFeaturesDataList);
            mFeaturesGridView.setAdapter(mFeaturesAdapter);

            mSupportingGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.supportingGridView);
            mSupportingAdapter = new HouseMoreSupportingAdapter(mContext, mSupportingDataList);
            mSupportingGridView.setAdapter(mSupportingAdapter);

            mFeaturesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping toggles the flag, but a new feature is added only while fewer than
                    // five are flagged; facilities below have no limit.
                    if (mFeaturesDataList.get(position).flag) {
                        mFeaturesDataList.get(position).flag = false;
                    } else {
                        if (getFeaturesCheckedCount() < 5) {
                            mFeaturesDataList.get(position).flag = true;
                        } else {
                            Toast.makeText(mContext, "最多只可以选择5项", Toast.LENGTH_SHORT).show();
                        }
                    }
                    mFeaturesAdapter.notifyDataSetChanged();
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
                    // The order matters: the checked lists must be rebuilt before the summary text
                    // is drawn from them.
                    getMoreInfoChecked();
                    mSellHouseInfoView.updateMoreInfoView();
                    mHouseMoreDialog.dismiss();
                }
            });
        }

        private void show() {
            // The dialog is created and set up first, then earlier selections are marked on the
            // freshly built lists.
            initDialog();
            putValues();
        }

        private void putValues() {
            if (mSellHouseInfo.mFeatureCheckedList != null) {
                for (int i = 0; i < mSellHouseInfo.mFeatureCheckedList.size(); i++) {
                    // The stored index points into the list built for the same house type; a house
                    // type change clears the checked lists, so the indices match the list
                    // currently shown.
                    mFeaturesDataList.get(mSellHouseInfo.mFeatureCheckedList.get(i).index).flag = true;
                }
                mFeaturesAdapter.notifyDataSetChanged();
            }
            if (mSellHouseInfo.mSupportingCheckedList != null) {
                for (int i = 0; i < mSellHouseInfo.mSupportingCheckedList.size(); i++) {
                    mSupportingDataList.get(mSellHouseInfo.mSupportingCheckedList.get(i).index).flag = true;
                }
                mSupportingAdapter.notifyDataSetChanged();
            }
        }


        /**
         * Counts the flagged features; the adapter's count equals the list size because both share
         * the same list.
         */
        private int getFeaturesCheckedCount() {
            int count = 0;
            for (int i = 0; i < mFeaturesAdapter.getCount(); i++) {
                if (mFeaturesDataList.get(i).flag) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Rebuilds both checked lists from the current flags. Ids come from ConstantValues by
         * label, not by grid position, and entries whose id comes back as "0" are left out.
         */
        private void getMoreInfoChecked() {
            if (mSellHouseInfo.mSupportingCheckedList == null) {
                mSellHouseInfo.mSupportingCheckedList = new ArrayList<SimpleCheckboxInfo>();
            } else {
                mSellHouseInfo.mSupportingCheckedList.clear();
            }
            if (mSellHouseInfo.mFeatureCheckedList == null) {
                mSellHouseInfo.mFeatureCheckedList = new ArrayList<SimpleCheckboxInfo>();
            } else {
                mSellHouseInfo.mFeatureCheckedList.clear();
            }
            for (int i = 0; i < mFeaturesDataList.size(); i++) {
                if (mFeaturesDataList.get(i).flag) {
                    SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
                    // The grid position is saved so putValues can mark the same cell the next time
                    // the dialog opens.
                    simpleCheckboxInfo.index = i;
                    simpleCheckboxInfo.id = ConstantValues.getFeatureId(mFeaturesDataList.get(i).name) + "";
                    simpleCheckboxInfo.name = mFeaturesDataList.get(i).name;
                    simpleCheckboxInfo.flag = true;
                    if (!simpleCheckboxInfo.id.equals("0")) {
                        mSellHouseInfo.mFeatureCheckedList.add(simpleCheckboxInfo);
                    }
                }
            }
            for (int i = 0; i < mSupportingDataList.size(); i++) {
                if (mSupportingDataList.get(i).flag) {
                    SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
                    simpleCheckboxInfo.index = i;
                    simpleCheckboxInfo.id = ConstantValues.getSupportingId(mSupportingDataList.get(i).name) + "";
                    simpleCheckboxInfo.name = mSupportingDataList.get(i).name;
                    simpleCheckboxInfo.flag = true;
                    if (!simpleCheckboxInfo.id.equals("0")) {
                        mSellHouseInfo.mSupportingCheckedList.add(simpleCheckboxInfo);
                    }
                }
            }
        }
    }

    /**
     * Shows each feature as a CheckBox whose background drawable reflects the entry's flag. The
     * list is shared with HouseMoreDialog, so a flag change followed by notifyDataSetChanged
     * redraws the cell.
     */
    private class HouseMoreFeaturesAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreFeaturesAdapter(Context context, List<SimpleCheckboxInfo> datalist) {
            mContext = context;
            mDataList = datalist;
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
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
                holder.mBox = (CheckBox) findViewByID(convertView, R.id.box);
                // The holder is stored under a tag keyed by the grid's id, and is read back under
                // the same key for recycled views.
                convertView.setTag(R.id.featuresGridView, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.featuresGridView);
            }
            holder.mBox.setText(mDataList.get(position).name);
            if (mDataList.get(position).flag) {
                holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
            } else {
                holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
            }

            return convertView;
        }

        class ViewHolder {
            private CheckBox mBox;
        }
    }

    /**
     * Same as the feature adapter but for facilities; its holder tag is keyed by the facilities
     * grid id.
     */
    private class HouseMoreSupportingAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreSupportingAdapter(Context context, List<SimpleCheckboxInfo> datalist) {
            mContext = context;
            mDataList = datalist;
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
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
                holder.mBox = (CheckBox) findViewByID(convertView, R.id.box);
                convertView.setTag(R.id.supportingGridView, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.supportingGridView);
            }
            holder.mBox.setText(mDataList.get(position).name);
            if (mDataList.get(position).flag) {
                holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
            } else {
                holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
            }

            return convertView;
        }

        class ViewHolder {
            private CheckBox mBox;
        }
    }

    /**
     * One option in the more-detail grids: server or positional id, label, picked flag, and its
     * position in the dialog list.
     */
    private class SimpleCheckboxInfo {
        public String id;
        public String name;
        public boolean flag;
        public int index;

        @Override
        public String toString() {
            // The text leaves out index.
            return "SimpleCheckboxInfo [id=" + id + ", name=" + name + ", flag=" + flag + "]";
        }


    }

}
