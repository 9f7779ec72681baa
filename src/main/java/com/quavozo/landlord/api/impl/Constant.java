/*
 * Holds the socket command numbers that request classes pass to their base constructor, such as
 * 3041, 3067 and 3073 used by the close requests in this package. It also holds string tags for
 * SMS code purposes, ad slots and picture types, plus several HTTP endpoints. Numbers are grouped
 * by feature into ranges: 5xx, 1xxx, 15xx, 20xx, 30xx, 4509 and 5051. These are compile-time
 * constants, so javac copies them into the classes that use them, and changing a value means
 * recompiling every one of those classes. Members of the parent Constants can also be reached
 * through this class.
 */
package com.quavozo.landlord.api.impl;

import com.quavozo.landlord.soup.api.socket.Constants;

/**
 * api常量类
 *
 */
public class Constant extends Constants {

    /**
     * 公共接口
     */

    public static final int COMMAND_GET_SMS_CODE = 501;// 获取验证码

    /**
     * 钱富增值业务
     */

    public static final int COMMAND_APPLY_EXTRACT_MONEY = 1002;// 申请提现

    public static final int COMMAND_BALANCE_PAY = 1003;// 余额支付

    /**
     * This is an HTTP endpoint, not a socket command, and its host is fixed in code, so pointing
     * it elsewhere means editing this string.
     */
    public static final String QMONEY_PAY_HTTP_URL = "http://203.0.113.10:8080/billPay/getSignInfo";

    /**
     * The 15xx values are not declared in order: 1503 follows 1505 here, while 1504 and 1508 sit
     * under the user group. Check the whole class before choosing a new number in this range.
     */
    public static final int COMMAND_GET_USER_ACCOUNT_INFO = 1505;// 获取用户账户信息

    public static final int COMMAND_GET_USER_KB_SERIAL_INFO = 1506;// 获取快乐绑流水信息

    public static final int COMMAND_GET_USER_ACCOUNT_SERIAL_INFO = 1507;// 获取钱富流水

    public static final int COMMAND_GET_USER_INFO = 1503;// 获取用户信息

    public static final int COMMAND_ADD_KYJ_VIP = 1509;// 开通快乐绑

    public static final int COMMAND_ORDER_INFO = 1510;//订单详情

    public static final int COMMAND_CANCEL_ORDER = 1511;//取消订单

    public static final int COMMAND_HOUSE_RENTER_PAY = 1512;//租户支付给房东

    /**
     * 用户
     */
    public static final int COMMAND_UPDATE_PERSONAL_INFO = 1504; // 修改个人资料

    public static final int COMMAND_UPDATE_PHONE_NUM = 1508; // 更换手机号

    /**
     * 用户登录，注册，修改密码
     */
    public static final String SMS_CODE_REGIST = "CODE_REGIST";

    /**
     * Unlike the command numbers, these SMS_CODE_ values are sent as text. Renaming a constant
     * changes nothing that is sent, but editing a string does.
     */
    public static final String SMS_CODE_CHANGE_MOBILE = "CODE_CHANGE_MOBILE";

    public static final String SMS_CODE_DRAW_MONEY = "CODE_DRAW_MONEY";

    public static final String SMS_CODE_PAY_MONEY = "CODE_PAY_MONEY";

    public static final String SMS_CODE_RESET_PWD = "CODE_RESET_PWD";

    /**
     * The user account and message commands use 2004 to 2013.
     */
    public static final int COMMAND_USER_LOGIN = 2004; // 用户登录接口

    public static final int COMMAND_USER_UPDATE_PASSWORD = 2005; // 用户修改密码接口

    public static final int COMMAND_USER_REGISTER = 2006; // 用户注册接口

    public static final int COMMAND_USER_RESET_PASSWORD = 2007; // 用户重置密码接口

    public static final int COMMAND_CITY_CASCADE = 2008; // 城市联级相关接口

    public static final int COMMAND_SUBWAY_LINE_STATION = 2009; // 地铁线路站点

    /**
     * 2013 is declared ahead of 2010 through 2012, so reading the file in order does not reveal
     * which numbers are taken.
     */
    public static final  int COMMAND_USER_MESSAGE_PUSH = 2013;//消息推送

    public static final int COMMAND_GET_USER_MESSAGE_LIST = 2010;//获取用户消息列表

    public static final int COMMAND_GET_USER_MESSAGE_DETAIL = 2011;//获取用户信息详情

    public static final int COMMAND_DELETE_USER_MESSAGE = 2012;//删除用户消息

    /**
     * 预约看房记录
     */

    public static final int COMMAND_USER_ADD_LOOK_HOUSE_LIST = 3010; // 预约看房接口

    /**
     * The list command 3009 is declared after the add command 3010.
     */
    public static final int COMMAND_USER_GET_LOOK_HOUSE_LIST = 3009; // 预约看房列表

    public static final int COMMAND_USER_DELETE_LOOK_HOUSE_LIST = 3011; // 删除预约看房

    /**
     * 房东,经纪人基本信息
     */

    public static final int COMMAND_LOOK_LANDLORD_PHONE = 3014;// 显示房东/经纪人信息

    /**
     * 房源发布,更新
     */

    public static final int COMMAND_PUBLISH_HOUSE_RESOURCE = 3013;// 发布房源

    public static final int COMMAND_SEARCH_AUTO_COMPLETE_TEXT = 3012; // 获取地址自动补全数据

    public static final int COMMAND_UPDATE_HOUSE_RESOURCE = 3016;// 修改房源

    public static final int COMMAND_HOUSE_ONLINE_OFFLINE = 3017;// 上下架房源

    public static final int COMMAND_GET_HOUSE_PREVIEW = 3018;// 修改房源获取房源数据

    /**
     * This has the same value, 3018, as COMMAND_GET_HOUSE_PREVIEW, so both names send the same
     * command. A Java switch over command numbers cannot use both as case labels.
     */
    public static final int COMMAND_GET_HOUSE_DETAIL_PRE = 3018;// 房源预览经纪人

    public static final int COMMAND_DELETE_HOUSE = 3019;// 删除房源

    /**
     * 房源搜索，列表显示,租房意向
     */

    public static final int COMMAND_USER_LOOK_PUBLICH_HOUSE_RESOURCE = 3020;// 获取房源列表

    public static final int COMMAND_GET_PRE_RENT_NUM = 3021;// 获取当前求租数量

    public static final int COMMAND_USER_PUBLISH_HOPE_RENT = 3022; // 意向租房

    public static final int COMMAND_USER_PUBLISH_HOPE_RENT_INFO = 3024; // 发布求租信息

    public static final int COMMAND_USER_UPDATE_HOPE_RENT_INFO = 3023; // 更新求租信息

    public static final int COMMAND_DELETE_USER_HOPE_RENTINFP = 3025; // 删除求租信息

    public static final int COMMAND_HOPE_RENT_INFO = 3026; // 获取求租信息

    public static final int COMMAND_HOPE_RENT_LIST = 3028; // 求租列表

    public static final int COMMAND_SUBSCRIBE_HOUSE_RESOURCE = 3029; // 订阅房源

    /**
     * 个人中心
     */
    public static final int COMMAND_GET_APP_VERSION = 4509; // 获取app版本信息

    /**
     * 埋点信息
     */
    public static final int COMMAND_AD = 5051; // 上传广告埋点信息

    /**
     * These string tags are grouped with the ad command COMMAND_AD. INDEX and LOADING each come in
     * an FD and an FK form.
     */
    public static final String AD_TYPE_AD_INDEX_FD = "AD_INDEX_FD";

    public static final String AD_TYPE_AD_INDEX_FK = "AD_INDEX_FK";

    public static final String AD_TYPE_AD_LOADING_FD = "AD_LOADING_FD";

    public static final String AD_TYPE_AD_LOADING_FK = "AD_LOADING_FK";

    /**
     * 图片相关接口
     */

    public static final String PICTURE_TYPE_HOUSE_MODEL = "housemodel";// 房源图片上传类型:效果图

    /**
     * Most picture tags are upper case, but PICTURE_TYPE_HOUSE_MODEL is lower case. String equals
     * is case-sensitive, so keep each value exactly as written.
     */
    public static final String PICTURE_TYPE_AROUND = "AROUND";

    public static final String PICTURE_TYPE_BEDROOM = "BEDROOM"; // 房源图片上传类型:卧室

    public static final String PICTURE_TYPE_FEEDBACK = "FEEDBACK";// 意见反馈

    public static final String PICTURE_TYPE_HOUSEAGREEMENT = "HOUSEAGREEMENT";

    public static final String PICTURE_TYPE_HOUSEPROPERTY = "HOUSEPROPERTY"; // 房源图片上传类型:房产证

    public static final String PICTURE_TYPE_KITCHEN = "KITCHEN"; // 房源图片上传类型:厨房

    public static final String PICTURE_TYPE_LIVECONDITION = "LIVECONDITION"; // 房源图片上传类型:房源图片

    public static final String PICTURE_TYPE_LIVINGROOM = "LIVINGROOM"; // 房源图片上传类型:客厅

    public static final String PICTURE_TYPE_LOGO = "LOGO"; // 房源图片上传类型:LOGO

    /**
     * Despite its PICTURE_TYPE_ prefix, this value is an HTTP upload endpoint, not a picture tag.
     */
    public static final String PICTURE_TYPE_LOGO_URL = "http://imgupload.rental-app.example/TXImages/User/Upload.ashx"; // 上传logo

    public static final String PICTURE_TYPE_OTHER = "OTHER"; // 其它

    public static final String PICTURE_TYPE_PROPERTYDELIVERY = "PROPERTYDELIVERY";

    public static final String PICTURE_TYPE_ROOMTYPE = "ROOMTYPE";

    public static final String PICTURE_TYPE_VILLAGE = "VILLAGE";

    /**
     * The picture upload and delete endpoints differ in the letter case of their paths, so copy
     * each one exactly as written.
     */
    public static final String HOUSE_PICTURE_UPLOAD_URL = "http://imgupload.rental-app.example/tximages/renthouse/upload.ashx"; // 房源图片上传接口

    public static final String HOUSE_PICTURE_DELET_URL = "http://imgupload.rental-app.example/tximages/RentHouse/delete.ashx"; // 房源图片删除接口

    /**
     * 意见反馈
     */
    public static final int COMMAND_ADD_FEEDBACK = 3031; // 发表意见反馈

    /**
     * 样板房
     */
    public static final int COMMAND_HOUSE_MODEL = 3053; // 样板房

    /**
     * 公寓
     */
    public static final int COMMAND_HOUSING = 3069; // 公寓

    /**
     * 让利
     */
    public static final int COMMAND_EVALUATION = 3057; // 评价

    public static final int COMMAND_FINISH_RENT_HOUSE = 3062; // 租房成功

    public static final int COMMAND_PAY_RENT_PRICE = 3061;  // 支付租金

    public static final int COMMAND_ROOMER_CONFIRM_SECURITY = 3065; // 房客确认平台返押金

    public static final int COMMAND_RETURN_SECURITY = 3064; // 平台向租客返押金

    public static final int COMMAND_SELECT_HOUSE_MODEL_INFO = 3051; // 查询样板房信息

    public static final int COMMAND_SELECT_HOUSE_MODEL_LIST = 3050; // 查询样板房列表

    public static final int COMMAND_SELECT_HOUSE_RESOURCE_SERVICE = 3060; // 查询快乐绑状态

    public static final int COMMAND_SELECT_KYJ_SERVICE_ONLINE_STATUS = 3066; // 查询快住宝服务开通状态

    /**
     * 我的服务
     */
    public static final int COMMAND_MY_SERVICE = 3058; // 我的服务

    public static final int COMMAND_MY_SERVICE_DETAIL = 3059; // 我的服务详情

    public static final int COMMAND_USER_OPEN_SERVICE = 3063;

    /**
     * CloseKyjServiceApi sends this number.
     */
    public static final int COMMAND_CLOSE_KYJ_SERVICE = 3067; // 关闭我的增值服务

    public static final int COMMAND_SERVICE_EXCLUSIVE = 3070; // 独家代租服务

    public static final int COMMAND_LANDLORD_WITHDRAW = 3071; // 房东提现

    public static final int COMMAND_AD_VIP_SURPLUS_DAY = 3072; // 广告会员剩余天数

    /**
     * CloseEntrustApi uses this command.
     */
    public static final int COMMAND_HOUSE_CANCEL_EXCIUSIVE = 3073; // 关闭我的独家代租业务

    /**
     * 咨询服务
     */
    public static final int COMMAND_SECURITY = 3052; // 安全与认证

    public static final int COMMAND_LOOK_HOUSE_SERVICE = 3056; // 看房

    public static final int COMMAND_BARGAIN_SELECT_PEOPLE_LIST = 3045;  // 让利筛选有效经纪人列表

    public static final int COMMAND_APPLY_BARGAIN_SERVICE = 3054;   // 申请让利服务

    public static final int COMMAND_SIGNING_SERVICE = 3055; // 签约

    public static final int COMMAND_GET_BARGAIN_AGENT_INFO = 3046; // 让利服务中选择经纪人获取经纪人详情

    public static final int COMMAND_GET_BARGAIN_AGENT_COMMENT_LIST = 3047; // 让利服务中选择经纪人获取评论列表

    /**
     * 房源推荐
     */
    public static final int COMMAND_BUY_ADS = 3043; // 购买广告位
    public static final int COMMAND_GET_HOUSE_AD_DETAIL = 3044; // 获取广告详情

    /* 求租业务 begin */

    @Deprecated
    public static final int COMMAND_APPLY_RECOMMEND = 3043; // 申请房源推荐

    /**
     * The deprecated COMMAND_APPLY_RECOMMEND above carries 3043, the same number as
     * COMMAND_BUY_ADS, so both names send one command.
     */
    public static final int COMMAND_GET_RECOMMENDED_RECORDS = 3038; // 已推荐记录

    public static final int COMMAND_GET_USER_DEMAND = 3037; // 获取我的求租信息

    public static final int COMMAND_BUY_HOUSE = 3036; // 依旧求购房

    public static final int COMMAND_SUBSCIRIBE_HOUSE = 3035; // 预订房源

    public static final int COMMAND_EXIT_PREDETERMINE = 3034; // 退订房源

    public static final int COMMAND_ADD_PREDETERMINE = 3033; // 预定管理

    public static final int COMMAND_TAKE_HOUSE_RESOURCE_MONEY = 3032; // 领取房源管理费用

    public static final int COMMAND_ADD_REPORT_INFO = 3006; // 曝光

    public static final int COMMAND_GET_HOUSE_DETAIL = 3007; // 房源详情

    public static final int COMMAND_GET_HOUSE_LIST = 3008; // 获取满足条件的房源列表

    public static final int COMMAND_GET_PICTURE_LIST = 3030;// 获取图片列表

    /**
     * CloseDemandApi sends this command.
     */
    public static final int COMMAND_USER_CLOSE_DEMAND = 3041; // 关闭求租信息

    public static final int COMMAND_USER_ACCOUNT_RECHARGE = 3040; // 账户充值

    /* 求租业务 end */
}
