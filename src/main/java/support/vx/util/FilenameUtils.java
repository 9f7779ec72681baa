/*
 * Returns the text after the last dot of a file name. It ignores dots in directory names by
 * comparing the dot with the last '/' or '\\'.
 */
package support.vx.util;

/**
 * 文件名工具
 */
public class FilenameUtils {

    /**
     * 文件扩展名，不含"."
     * <br/>例如 "a/b.jpg" -> "jpg"，"a.b/c" -> ""，null -> null
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        // This is -1 when there is no separator, so a name without any dot (dot also -1) returns
        // "".
        int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        // 最后一个分隔符之后的"."才是扩展名的开始
        if (dot <= separator) {
            return "";
        }
        return filename.substring(dot + 1);
    }
}
