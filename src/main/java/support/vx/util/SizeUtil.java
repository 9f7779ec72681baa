/*
 * Formats a byte count in the largest unit that keeps the value at or above 1, stopping at TB.
 */
package support.vx.util;

import java.util.Locale;

/**
 * 容量工具
 */
public class SizeUtil {

    private static final String[] UNITS = new String[]{"B", "KB", "MB", "GB", "TB"};

    /**
     * 字节数转为易读的大小，例如 1536 -> "1.50KB"，512 -> "512B"
     */
    public static String getHumanSizeFromByte(long size) {
        if (size < 1024) {
            return size + UNITS[0];
        }
        double value = size;
        int unit = 0;
        // Each step divides by 1024. For example, 1536 becomes 1.5 after one step and prints as
        // "1.50KB". Sizes of 1024 TB and more stay in TB. Negative sizes never reach this loop
        // because they take the branch above.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }
}
