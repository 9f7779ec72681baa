/*
 * Describes a file on disk as a key-value pair for upload-style transfer: the key is kept, the
 * path becomes a File, and callers read its content type, length and name before streaming its
 * bytes into an output stream. The inherited string value is blocked, so the pair is read only
 * through these file accessors.
 */
package support.vx.lang;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import support.vx.util.EmptyUtil;
import support.vx.util.FilenameUtils;
import support.vx.util.IoUtil;

/**
 * 文件 Key-Value对
 */
public class FileKeyValuePair extends KeyValuePair {

    /**
     * 默认 content type
     */
    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    /**
     * 文件全路径
     */
    private final String mFilePath;

    /**
     * 文件对象
     */
    private final File mFile;

    /**
     * 构造文件对
     *
     * @param key      key
     * @param filePath 文件全路径
     */
    public FileKeyValuePair(String key, String filePath) {
        super(key, filePath);
        mFilePath = filePath;
        // The File is built once here and reused by the length, name and write methods; nothing
        // checks that the path exists, so a missing file gives length 0 and makes writeContentTo
        // throw when opening the stream.
        mFile = new File(mFilePath);
    }

    @Override
    public String getValue() {
        // Throws instead of returning the path, so callers cannot treat this pair as a plain text
        // value.
        throw new IllegalAccessError("不能访问此方法");
    }

    @Override
    public void setValue(String value) {
        throw new IllegalAccessError("不能访问此方法");
    }

    /**
     * 获取内容的 content type
     */
    public String getContentType() {
        String filename = getFilename();
        // The MIME type is looked up from the filename extension, e.g. an extension of pdf maps to
        // application/pdf; an unknown or missing extension falls back to the octet-stream default.
        String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(filename));
        if (EmptyUtil.isEmpty(contentType)) {
            contentType = DEFAULT_CONTENT_TYPE;
        }
        return contentType;
    }

    /**
     * 获取内容的长度
     */
    public long getContentLength() {
        return mFile.length();
    }

    /**
     * 获取文件名
     */
    public String getFilename() {
        return mFile.getName();
    }

    /**
     * 写内容到指定流中
     *
     * @param outputStream 输出流
     */
    public void writeContentTo(OutputStream outputStream, Available available) throws Exception {
        // 文件输入流
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(mFile);
            // The finally block closes the file input even when the copy throws; the output stream
            // is left open for the caller.
            IoUtil.copy(fileInputStream, outputStream, available, null);
        } finally {
            IoUtil.close(fileInputStream);
        }
    }
}
