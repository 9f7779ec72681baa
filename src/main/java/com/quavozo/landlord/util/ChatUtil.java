/*
 * Packs five ids into a bracketed tag for a group name, and reads them back from the last such tag
 * found in a name.
 */
package com.quavozo.landlord.util;

import support.vx.util.EmptyUtil;

/**
 * 会话信息: 讨论组名字由房源标题加会话信息组成, 打开会话时从名字里读回房源、管家和双方的 id
 * <p/>
 * 会话信息的格式为 "(h:房源id,s:管家id,c:发起人id,l:房东id,t:租客id)", 没有的 id 留空。
 * 名字放在 rong:// 地址的 title 参数里不做编码, 所以只用 ( ) , : 这些在地址参数里不会被改变的字符。
 */
public class ChatUtil {

    /**
     * START also serves as the search marker, so a tag must begin with the house id field.
     */
    private static final String START = "(h:";
    private static final String END = ")";

    /**
     * 生成会话信息字符串
     *
     * @param houseId    房源id
     * @param serviceId  管家id
     * @param creatorId  发起会话的用户id
     * @param landlordId 房东id
     * @param tenantId   租客id
     */
    public static String toChatInfoString(String houseId, String serviceId, String creatorId, String landlordId, String tenantId) {
        // Example: ("12", null, "7", "7", "9") gives "(h:12,s:,c:7,l:7,t:9)".
        return START + valueOf(houseId)
                + ",s:" + valueOf(serviceId)
                + ",c:" + valueOf(creatorId)
                + ",l:" + valueOf(landlordId)
                + ",t:" + valueOf(tenantId)
                + END;
    }

    /**
     * 从讨论组名字里读出会话信息(取最后一段); 名字为空或不含会话信息时返回 null。
     * 空的 id 读回为 null。
     */
    public static ChatInfo parseChatInfo(String chatTitle) {
        if (EmptyUtil.isEmpty(chatTitle)) {
            return null;
        }
        // lastIndexOf lets a house title that itself contains "(h:" come first without hiding the
        // real tag at the end.
        int start = chatTitle.lastIndexOf(START);
        if (start < 0) {
            return null;
        }
        // The first ")" after the marker ends the tag, and the parts are split on ",", so an id
        // must contain neither character to read back whole.
        int end = chatTitle.indexOf(END, start);
        if (end < 0) {
            return null;
        }
        ChatInfo info = new ChatInfo();
        // start + 1 drops only the "(", so the first part is "h:12". Tracing the example above
        // gives houseId "12", serviceId null and creatorId "7".
        String[] parts = chatTitle.substring(start + 1, end).split(",");
        for (String part : parts) {
            // Only the first colon splits a part, so a value may itself contain colons. Parts
            // without a colon, and unknown keys, are ignored, leaving their fields null.
            int colon = part.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = part.substring(0, colon);
            String value = part.substring(colon + 1);
            if (value.length() == 0) {
                value = null;
            }
            if ("h".equals(key)) {
                info.houseId = value;
            } else if ("s".equals(key)) {
                info.serviceId = value;
            } else if ("c".equals(key)) {
                info.creatorId = value;
            } else if ("l".equals(key)) {
                info.landlordId = value;
            } else if ("t".equals(key)) {
                info.tenantId = value;
            }
        }
        return info;
    }

    /**
     * Null becomes an empty value so that every key is still written; parseChatInfo reads an empty
     * value back as null.
     */
    private static String valueOf(String id) {
        return id == null ? "" : id;
    }

    /**
     * 会话信息
     */
    public static class ChatInfo {
        public String houseId;
        public String serviceId;
        public String creatorId;
        public String landlordId;
        public String tenantId;

        @Override
        public String toString() {
            return "ChatInfo [houseId=" + houseId + ", serviceId=" + serviceId + ", creatorId=" + creatorId
                    + ", landlordId=" + landlordId + ", tenantId=" + tenantId + "]";
        }
    }
}
