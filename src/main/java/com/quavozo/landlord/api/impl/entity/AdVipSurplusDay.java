/*
 * Holds the remaining days a VIP user may still place privileged ads on the home, list and filter
 * pages, each as a string.
 */
package com.quavozo.landlord.api.impl.entity;

/**
 * vip用户剩余可上特权广告天数
 */
public class AdVipSurplusDay {

    public String indexNum;     //首页广告剩余天数
    public String listNum;      //列表页广告剩余天数
    public String filterNum;    //筛选页广告剩余天数

    @Override
    public String toString() {
        return "AdVipSurplusDay [indexNum=" + indexNum + ", listNum=" + listNum + ", filterNum=" + filterNum + "]";
    }
}
