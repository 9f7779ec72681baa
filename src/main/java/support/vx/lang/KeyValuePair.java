package support.vx.lang;

import support.vx.util.FormatUtil;

/**
 * Key-Value对
 */
public class KeyValuePair {

    /**
     * Key
     */
    private String mKey;

    /**
     * Value
     */
    private String mValue;

    public KeyValuePair() {
    }

    /**
     * 构造key-value对
     *
     * @param key   key
     * @param value value
     */
    public KeyValuePair(String key, String value) {
        mKey = key;
        mValue = value;
    }

    /**
     * 获取Key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * 设置Key
     *
     * @param key key
     */
    public void setKey(String key) {
        mKey = key;
    }

    /**
     * 获取Value
     */
    public String getValue() {
        return mValue;
    }

    /**
     * 设置Value
     *
     * @param value value
     */
    public void setValue(String value) {
        mValue = value;
    }

    /**
     * 拷贝
     */
    public KeyValuePair copy() {
        // Produces a plain KeyValuePair, so a subclass copy loses its subclass type.
        KeyValuePair copiedKeyValuePair = new KeyValuePair(mKey, mValue);
        return copiedKeyValuePair;
    }

    @Override
    public String toString() {
        // Example: key "a" with a null value prints as ["a":null].
        return "[" + getNullFormatString(mKey) + ":" + getNullFormatString(mValue) + "]";
    }

    /**
     * 创建
     *
     * @param key          key
     * @param value        value
     * @param isValueEncode value是否需要编码
     */
    public static KeyValuePair create(String key, String value, boolean isValueEncode) {
        // Encoding happens once at creation; later setValue calls store the raw value.
        String newValue = isValueEncode ? FormatUtil.encodeUrl(value) : value;
        return new KeyValuePair(key, newValue);
    }

    protected static String getNullFormatString(String str) {
        // Null stays null rather than becoming quoted, so output shows an absent value apart from
        // an empty one.
        return str == null ? null : '\"' + str + '\"';
    }
}
