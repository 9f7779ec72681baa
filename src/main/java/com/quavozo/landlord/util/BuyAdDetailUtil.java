/*
 * Regroups per-day ad selections into per-slot purchase entries, matching items on every slot
 * field except the date and collecting their dates.
 */
package com.quavozo.landlord.util;

import com.quavozo.landlord.api.impl.entity.BuyAdDetail;
import com.quavozo.landlord.api.impl.entity.HouseAdDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 购买广告的请求数据: 选广告页面按天给出 HouseAdDetail(每天一条), 请求按广告位给出 BuyAdDetail
 * (同一广告位的日期合在 applyDates 里)
 */
public class BuyAdDetailUtil {

    /**
     * 把按广告页("0" 首页, "1" 列表页, "2" 单项页)分组的每日广告合并为按广告位的列表。
     * 城市、页码、位置、商圈、地铁、价格区间和几室都相同的几天合为一条, 顺序依广告页和第一次出现的先后。
     * ads 为 null 时返回空列表。
     */
    public static List<BuyAdDetail> convert(Map<String, List<HouseAdDetail>> ads) {
        List<BuyAdDetail> result = new ArrayList<BuyAdDetail>();
        if (ads == null) {
            return result;
        }
        // Copying into a TreeMap orders the pages by key string, so "0" comes before "1" and "2"
        // whatever order the input map had; null lists are skipped.
        for (List<HouseAdDetail> list : new TreeMap<String, List<HouseAdDetail>>(ads).values()) {
            if (list == null) {
                continue;
            }
            // A new map is made for each page, so merging happens only within one page's list;
            // LinkedHashMap keeps the order in which slots are first seen.
            Map<String, BuyAdDetail> slots = new LinkedHashMap<String, BuyAdDetail>();
            for (HouseAdDetail item : list) {
                // Every field except date goes into the key, joined by "|", and null fields appear
                // as "null". Example: three days on page "0", where days d1 and d2 share all
                // fields and d3 has a different room, give two entries with dates [d1, d2] and
                // [d3].
                String key = item.cityId + "|" + item.cityName + "|" + item.index + "|" + item.position + "|"
                        + item.itemPosition + "|" + item.dinstinctId + "|" + item.distinctName + "|"
                        + item.subwayId + "|" + item.subwayName + "|" + item.priceRange + "|" + item.room;
                BuyAdDetail slot = slots.get(key);
                if (slot == null) {
                    slot = new BuyAdDetail();
                    slot.cityId = item.cityId;
                    slot.cityName = item.cityName;
                    slot.index = item.index;
                    slot.position = item.position;
                    slot.itemPosition = item.itemPosition;
                    slot.dinstinctId = item.dinstinctId;
                    slot.distinctName = item.distinctName;
                    slot.subwayId = item.subwayId;
                    slot.subwayName = item.subwayName;
                    slot.priceRange = item.priceRange;
                    slot.room = item.room;
                    slot.applyDates = new ArrayList<String>();
                    slots.put(key, slot);
                }
                // Null dates are dropped and repeated dates are kept once, so a slot whose items
                // all lack a date ends with an empty applyDates.
                if (item.date != null && !slot.applyDates.contains(item.date)) {
                    slot.applyDates.add(item.date);
                }
            }
            result.addAll(slots.values());
        }
        return result;
    }
}
