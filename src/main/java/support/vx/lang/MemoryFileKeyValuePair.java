/*
 * Serves file content from a byte array held in memory rather than from disk, reusing the parent's
 * filename-based content type and name. The filename is passed where the parent expects a path, so
 * getFilename returns its last path segment.
 */
package support.vx.lang;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

import support.vx.util.IoUtil;

/**
 * 内存-文件 key-value
 */
public class MemoryFileKeyValuePair extends FileKeyValuePair {

    /**
     * 文件内容
     */
    private byte[] mFileContent;

    /**
     * 构造内存文件键值对
     *
     * @param key         key
     * @param filename    文件名
     * @param fileContent 文件内容
     */
    public MemoryFileKeyValuePair(String key, String filename, byte[] fileContent) {
        super(key, filename);
        mFileContent = fileContent;
    }

    @Override
    public long getContentLength() {
        // Length is the array size; the parent's File built from the filename is never read for
        // content or length.
        return mFileContent.length;
    }

    @Override
    public void writeContentTo(OutputStream outputStream, Available available) throws Exception {
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(mFileContent);
            // The same copy path as the disk version, but reading from the in-memory bytes.
            IoUtil.copy(byteArrayInputStream, outputStream, available, null);
        } finally {
            IoUtil.close(byteArrayInputStream);
        }
    }
}
