/*
 * Turns the numeric log type of an account statement entry into a Chinese label for display. The
 * single static method reads the entry's logType string, parses it as an int and looks it up in
 * one switch. It falls back to "--" when the field is empty or the code is not listed. The codes
 * sit in separate ranges: 1 to 18, 1001 to 1006 without 1004, 1601 to 1603, and 3000 to 3035.
 * Nothing is cached or shared, so calls are independent of each other.
 */
package com.quavozo.landlord.util;

import com.quavozo.landlord.api.impl.entity.UserAccountSerialInfo;

import support.vx.util.EmptyUtil;

public class UserAccountSatementsUtil {

    //获取交易类型
    public static String getMoneyType(UserAccountSerialInfo mItem) {

        // Default result, kept when no case matches, so unlisted codes such as 19 or 1004 come
        // back as "--" and never as null.
        String logtype = "--";

        // Empty log types return the placeholder before parsing, because Integer.valueOf would
        // throw on them.
        if (EmptyUtil.isEmpty(mItem.logType)) {
            return logtype;
        }

        // Integer.valueOf parses a decimal string, and the result is unboxed here. A non-numeric
        // value such as "1a", or one with surrounding spaces, throws NumberFormatException out of
        // this method.
        int type = Integer.valueOf(mItem.logType);

        // The switch compares the primitive int exactly, and there is no default branch, so an
        // unmatched code leaves logtype unchanged.
        switch (type) {
            case 1:
                logtype = "投资租房";
                break;
            case 2:
                logtype = "账户充值";
                break;
            case 3:
                logtype = "账户提现";
                break;
            case 4:
                logtype = "投资返利";
                break;
            // Codes 5 and 3017 yield the same label, as do 1001 and 3026, so the label alone
            // cannot tell those pairs apart.
            case 5:
                logtype = "诚意金";
                break;
            case 6:
                logtype = "保证金";
                break;
            case 7:
                logtype = "购买竞价房和砍价房的出价";
                break;
            case 8:
                logtype = "平台赠送";
                break;
            case 9:
                logtype = "新房保证金";
                break;
            case 10:
                logtype = "支付押金";
                break;
            case 11:
                logtype = "省心租退款";
                break;
            case 12:
                logtype = "返还省心租保证金";
                break;
            case 13:
                logtype = "房源推广";
                break;
            case 14:
                logtype = "返回保证金推广费收益";
                break;
            case 15:
                logtype = "管理员充值";
                break;
            case 16:
                logtype = "VIP会员费";
                break;
            case 17:
                logtype = "家币充值";
                break;
            case 18:
                logtype = "提取预存金";
                break;
            // The higher ranges work the same way: a logType of "1003" parses to 1003 and returns
            // "订金".
            case 1001:
                logtype = "支付租金";
                break;
            case 1002:
                logtype = "转帐";
                break;
            case 1003:
                logtype = "订金";
                break;
            case 1005:
                logtype = "收益宝转出";
                break;
            case 1006:
                logtype = "收益宝转入";
                break;
            case 1601:
                logtype = "租售订单支付";
                break;
            case 1602:
                logtype = "租售续租";
                break;
            case 1603:
                logtype = "租售赔付";
                break;
            case 3000:
                logtype = "支付房源保证金";
                break;
            case 3001:
                logtype = "支付预订金";
                break;
            case 3002:
                logtype = "退还预订金";
                break;
            case 3003:
                logtype = "收取预订金";
                break;
            case 3004:
                logtype = "退还保证金";
                break;
            case 3005:
                logtype = "举报补偿";
                break;
            case 3006:
                logtype = "支付会员服务费";
                break;
            case 3007:
                logtype = "退还会员服务费";
                break;
            case 3008:
                logtype = "房客违约";
                break;
            case 3009:
                logtype = "房东违约";
                break;
            case 3010:
                logtype = "客户推荐返点";
                break;
            case 3011:
                logtype = "购买优惠券";
                break;
            case 3012:
                logtype = "退还意向金";
                break;
            case 3013:
                logtype = "超市房赔付房东";
                break;
            case 3014:
                logtype = "超市房赔付房客";
                break;
            case 3015:
                logtype = "超市房冲抵房东房租";
                break;
            case 3016:
                logtype = "置业计划服务费";
                break;
            case 3017:
                logtype = "诚意金";
                break;
            case 3018:
                logtype = "自助看房";
                break;
            case 3019:
                logtype = "远程看房";
                break;
            case 3020:
                logtype = "带看房源";
                break;
            case 3021:
                logtype = "全程代办";
                break;
            case 3022:
                logtype = "全程待办服务";
                break;
            case 3023:
                logtype = "聘房模";
                break;
            case 3024:
                logtype = "房东聘房模";
                break;
            case 3025:
                logtype = "押金保障服务费";
                break;
            case 3026:
                logtype = "支付租金";
                break;
            case 3027:
                logtype = "退还押金";
                break;
            case 3028:
                logtype = "空置期利息";
                break;
            case 3029:
                logtype = "当期租金";
                break;
            case 3030:
                logtype = "购买房东VIP";
                break;
            case 3031:
                logtype = "购买房客VIP";
                break;
            case 3032:
                logtype = "购买广告";
                break;
            case 3033:
                logtype = "广告退款";
                break;
            case 3034:
                logtype = "退出VIP返款";
                break;
            case 3035:
                logtype = "独家委托收租";
                break;

        }
        // Every matched case reassigns logtype and breaks, so the result is exactly one label or
        // the "--" default.
        return logtype;
    }
}
