/*
 * String keys for Intent extras passed between screens. The value, not the constant's name, is the
 * Bundle key, so the sender and the receiver must use the same constant. All values here are
 * distinct, so no two keys overwrite each other in one Intent.
 */
package com.quavozo.landlord;

/**
 * Holds only static constants; nothing here needs an instance.
 */
public class Intents {


    public static final String EXTRA_CITY_NAME = "city_name";

    /**
     * 用户ID
     */
    public static final String EXTRA_USER_MESSAGE_ID = "user_message_id";
    public static final String EXTRA_GUID = "extra_guid";//当前城市定位GUID

    /**
     * 标题信息
     */
    public static final String EXTRA_TITLE_INFO = "title_info";

    /**
     * 发布新房源
     */
    public static final String EXTRA_CURRENT_ADS = "extra_current_ads";//要发布的房子类型(广告，房源
    public static final String EXTRA_HOUSE_TYPE_TAG = "extra_house_type_tag";//房源信息tag：sell（售房）rent（出租）
    public static final String EXTRA_HOUSE_ROOM_TYPE_FLAG = "extra_house_room_flag";//广告类型(特价房，新房，其他)
    public static final String EXTRA_HOUSE_ROOM_TYPE_SELL_HOUSE = "extra_house_room_sell_house";//广告类型（售房类型:普通住宅,别墅,写字楼,商铺商住,商服住宅)
    public static final String EXTRA_HOUSE_ROOM_TYPE_PUBLISH_RENT_HOUSE = "extra_house_type_publish_rent_house";//广告类型(发布出租)
    public static final String EXTRA_HOUSE_MODEL_INFO = "extra_house_model_info";//增加户型返回数据
    public static final String EXTRA_SELL_HOUSE_EDIT_HOUSE_ID = "extra_sell_house_edit_house_id";//发布售房源-编辑模式-房源ID
    public static final String EXTRA_PUBLISH_RENT_HOUSE_EDIT_HOUSE_ID = "extra_publish_rent_house_edit_house_id";//发布出租房源-编辑模式-房源ID
    /**
     * Values may differ from constant names, as here, where EXTRA_PICTYPE maps to
     * extra_pictrue_type; changing a value breaks any screen still reading the old key.
     */
    public static final String EXTRA_PICTYPE = "extra_pictrue_type";//当导航到相册界面时，需要所需上传的图片类型(4  房源图片 目前）
    public static final String EXTRA_HOUSING_SEX = "extra_housing_sex";
    public static final String EXTRA_PICID = "extra_pictrue_id";//上传图片返回连接集合
    public static final String EXTRA_HOUSE_TITLE = "house_title";
    public static final String EXTRA_HOUSE_ID = "house_id";
    public static final String EXTRA_RENT_MONEY_INFO = "rent_money_info";
    public static final String EXTRA_RECHARGE_MONEY = "extra_recharge_money";//充值金额
    /**
     * Each _EDIT key is separate from its base key, so putting one extra does not fill the other.
     */
    public static final String EXTRA_RENT_MONEY_INFO_EDIT = "rent_money_info_edit";
    public static final String EXTRA_ROOM_TYPE_INFO = "room_type_info";
    public static final String EXTRA_ROOM_TYPE_INFO_EDIT = "room_type_info_edit";
    public static final String EXTRA_PAYMENT_PRICE_INFO = "extra_payment_price_info";//支付方式
    public static final String EXTRA_PAYMENT_PRICE_NUM = "extra_payment_price_num";//支付金额
    public static final String EXTRA_ORDERNO = "extra_orderNo";//支付订单号
    /**
     * 合同信息
     */

    public static final String EXTRA_CONTACT_INFO = "contact_info";
    /**
     * Unlike most entries, these values have no extra_ prefix, so the prefix cannot tell apart
     * keys from this class.
     */
    public static final String EXTRA_CONTACT_INFO_EDIT = "contact_info_edit";
    public static final String EXTRA_PLOT_INFO = "plot_info";


    /**
     * 广告好房
     */
    public static final String EXTRA_SEARCH_INFO = "search_info";
    public static final String EXTRA_SERVER_ADS = "extra_server_ads";

    /**
     * 服务类型
     */
    public static final String EXTRA_SERVICE_FALG = "extra_service_flag_demend";
    public static final String EXTRA_SERVICE_DEMENT = "extra_service_demend";
    public static final String EXTRA_SERVICE_SECURITY = "extra_service_decurity";
    /**
     * Read as a flag telling which entry path opened the service screen, per the comment on this
     * line.
     */
    public static final String EXTRA_AD_MODLE_SERVICE_FLAG_MY_SERVICE = "extra_ad_modle_service_flag_my_service";            //判断是否是从广告中心-》我的-》相应服务 点击进入
    public static final String EXTRA_UPDATE_PHONE_NUMBER = "extra_update_phone_number";            //更新手机号码

    /**
     * House model IDs have two keys, this one and EXTRA_SELECT_HOUSE_MODEL_ID; a value put under
     * one cannot be read under the other.
     */
    public static final String EXTRA_HOUSE_MODEL_INFO_ID = "extra_house_model_info_id";//户型ID
    public static final String EXTRA_HOUSE = "house";
    public static final String EXTRA_VIP_DAYS = "extra_vip_days";//选择的会员费用天数

    /**
     * 购房服务职能买房参数
     */
    public static final String EXTRA_BUY_BARGAIN_AGENT_ID = "extra_buy_bargain_agent_id";
    /**
     * The agent ID, phone and name are separate extras, so each must be put and read on its own.
     */
    public static final String EXTRA_BUY_BARGAIN_AGENT_PHONE = "extra_buy_bargain_agent_phone";
    public static final String EXTRA_BUY_BARGAIN_AGENT_NAME = "extra_buy_bargain_agent_name";
    public static final String EXTRA_BUY_SERVICE_FLAG = "extra_buy_service_flag";
    public static final String EXTRA_BUY_SERVICE_FALG_DEMEND = "extra_buy_service_flag_demend";
    public static final String EXTRA_BUY_OR_RENT = "extra_buyhouse_or_rent";
    public static final String EXTRA_BUY_SERVICE_DAY = "extra_buy_service_day";
    public static final String EXTRA_BUY_SERVICE_DEMAND_ID = "extra_buy_service_demand_id";
    public static final String EXTRA_APPLY_SERVICE_PHONE = "extra_apply_service_phone";
    public static final String EXTRA_APPLY_SERVICE_NAME = "extra_apply_service_name";

    /**
     * 您选择的房子编号
     */
    public static final String EXTRA_SELECT_HOUSE_MODEL_ID = "house_model_id";//您选择的房子编号

    /**
     * 选择的服务
     */
    public static final String EXTRA_SELECT_SERVICE = "house_select_service";
    /**
     * Its value, must_selected, has no extra_ prefix, unlike EXTRA_SELECT_SERVICE just above.
     */
    public static final String EXTRA_MUST_SELECTED = "must_selected";

}
