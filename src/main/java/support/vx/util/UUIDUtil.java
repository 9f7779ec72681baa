/*
 * Returns a random (version 4) UUID in its standard hyphenated text form.
 */
package support.vx.util;

import java.util.UUID;

/**
 * UUID工具
 */
public class UUIDUtil {

    /**
     * 随机的UUID字符串，例如 "3f2c9a1e-8b7d-4c6a-9e5f-1a2b3c4d5e6f"
     */
    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }
}
