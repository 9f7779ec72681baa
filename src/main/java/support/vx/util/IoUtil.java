/*
 * Closes resources quietly and moves bytes or text from streams, arrays and files into outputs,
 * memory or strings. The unbounded InputStream-to-OutputStream copy is the core that the array and
 * file overloads and readAll wrap; read relies on the count-limited copy. After each chunk or line
 * these loops call AvailableUtil.assertAvailable, which lets a caller stop a transfer, and they
 * report progress through ProgressInfo.setProgress. The copy methods leave streams passed in by
 * the caller open, while streams they open themselves are closed in finally blocks through the
 * null-tolerant close overloads.
 */
package support.vx.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.graphics.BitmapRegionDecoder;
import android.net.http.AndroidHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class IoUtil {

    /**
     * 已废弃，不做任何操作
     * @param closeable Closeable
     */
    @Deprecated
    public static void close(SQLiteClosable closeable) {
    }

    /**
     * Ignores null and prints any failure from close instead of throwing, so cleanup in a finally
     * block cannot replace the exception that is already propagating.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same null check and swallowed failure as the Closeable overload, applied to a cursor.
     */
    public static void close(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void close(HttpURLConnection connection) {
        if (connection != null) {
            // Disconnect is the closing step for an HTTP connection; null is ignored and nothing
            // is caught here.
            connection.disconnect();
        }
    }

    public static void close(AndroidHttpClient client) {
        if (client != null) {
            client.close();
        }
    }

    /**
     * read bytes from byte array, and write it to output stream, until met end.
     */
    public static long copy(byte[] data, OutputStream output, Available available, ProgressInfo progressInfo) throws Exception {
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            // Only the wrapper stream is closed in finally; output stays open for the caller.
            byteArrayInputStream = new ByteArrayInputStream(data);
            return copy(byteArrayInputStream, output, available, progressInfo);
        } finally {
            close(byteArrayInputStream);
        }
    }

    /**
     * read at most count bytes from input stream, and write it to output stream, until met end.
     */
    public static long copy(InputStream input, OutputStream output, long count, Available available, ProgressInfo progressInfo) throws Exception {
        // Never requests more than count bytes in total: the buffer starts at the smaller of 8 KB
        // and count, and each request is narrowed to what remains. For count 20000 the requests
        // are 8192, 8192 and then 3616, assuming each read fills its request.
        long copy = 0L;
        int stepSize = 8 * 1024;
        if (stepSize > count) {
            // With count 0 the buffer is empty, read returns 0, and the loop stops at once because
            // copy equals count.
            stepSize = (int) count;
        }
        byte[] step = new byte[stepSize];
        while (true) {
            int read = input.read(step, 0, stepSize);
            // Reaching the end of the stream before count is not an error; the shorter total is
            // returned.
            if (read == -1) {
                break;
            }
            output.write(step, 0, read);

            // Checked after the write, so a cancelled transfer has already written this chunk.
            AvailableUtil.assertAvailable(available);

            copy += read;
            ProgressInfo.setProgress(progressInfo, copy);

            // Reading past count cannot happen while stepSize is kept at or below the remainder;
            // this throws if it does.
            if (count < copy) {
                throw new IllegalAccessError("逻辑错误，读取了过多的字节，count:" + count + ",copy:" + copy);
            } else if (count == copy) {
                break;
            }
            long remainCount = count - copy;
            if (stepSize > remainCount) {
                stepSize = (int) remainCount;
            }
        }
        return copy;
    }

    /**
     * read bytes from input stream, and write it to output stream, until met end.
     */
    public static long copy(InputStream input, OutputStream output, Available available, ProgressInfo progressInfo) throws Exception {
        long copy = 0L;
        // Runs until end of stream with a fixed 8 KB buffer; read may return fewer bytes than the
        // buffer holds, so only the bytes read are written.
        byte[] step = new byte[8 * 1024];
        while (true) {
            int read = input.read(step);
            if (read == -1) {
                break;
            }
            output.write(step, 0, read);

            AvailableUtil.assertAvailable(available);

            copy += read;
            // Progress is the running total of bytes copied.
            ProgressInfo.setProgress(progressInfo, copy);
        }
        return copy;
    }

    /**
     * read bytes from file, and write it to output stream, until met end.
     */
    public static long copy(File file, OutputStream output, Available available, ProgressInfo progressInfo) throws Exception {
        FileInputStream fileInputStream = null;
        try {
            // Opens and owns the file stream; the caller's output stream is not closed.
            fileInputStream = new FileInputStream(file);
            return copy(fileInputStream, output, available, progressInfo);
        } finally {
            close(fileInputStream);
        }
    }

    /**
     * read bytes from input stream, and write it to file, until met end.
     */
    public static long copy(InputStream input, File file, Available available, ProgressInfo progressInfo) throws Exception {
        FileOutputStream fileOutputStream = null;
        try {
            // This FileOutputStream constructor replaces any existing content of the file rather
            // than appending to it.
            fileOutputStream = new FileOutputStream(file);
            return copy(input, fileOutputStream, available, progressInfo);
        } finally {
            close(fileOutputStream);
        }
    }

    /**
     * read bytes from input file, and write it to output file, until met end.
     */
    public static long copy(File input, File output, Available available, ProgressInfo progressInfo) throws Exception {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // If opening the output fails, the input that is already open is still closed, because
            // close skips the null output.
            fileInputStream = new FileInputStream(input);
            fileOutputStream = new FileOutputStream(output);
            return copy(fileInputStream, fileOutputStream, available, progressInfo);
        } finally {
            close(fileInputStream);
            close(fileOutputStream);
        }
    }

    /**
     * read at most count bytes from input stream.
     */
    public static byte[] read(InputStream input, long count, Available available, ProgressInfo progressInfo) throws Exception {
        // Returns at most count bytes, fewer if the stream ends first, e.g. a 100-byte stream read
        // with count 500 yields 100 bytes.
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            copy(input, byteArrayOutputStream, count, available, progressInfo);
            return byteArrayOutputStream.toByteArray();
        } finally {
            close(byteArrayOutputStream);
        }
    }

    /**
     * read at most count bytes from input stream as a UTF-8 string.
     */
    public static String readAsString(InputStream input, long count, Available available, ProgressInfo progressInfo) throws Exception {
        byte[] data = IoUtil.read(input, count, available, progressInfo);
        // Decoded as UTF-8 regardless of the platform default; a count that cuts a multi-byte
        // character leaves a replacement character at the end.
        return new String(data, "UTF-8");
    }

    /**
     * read bytes from input stream, until met end.
     */
    public static byte[] readAll(InputStream input, Available available, ProgressInfo progressInfo) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            copy(input, byteArrayOutputStream, available, progressInfo);
            return byteArrayOutputStream.toByteArray();
        } finally {
            close(byteArrayOutputStream);
        }
    }

    /**
     * read bytes from input stream, until met end.
     */
    public static String readAllAsString(InputStream input, Available available, ProgressInfo progressInfo) throws Exception {
        byte[] data = IoUtil.readAll(input, available, progressInfo);
        return new String(data, "UTF-8");
    }

    /**
     * read lines from input stream, until met end.
     */
    public static List<String> readAllLines(InputStream input, Available available, ProgressInfo progressInfo) throws Exception {
        List<String> result = new ArrayList<>();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Lines are decoded as UTF-8 and stored without their line terminators.
            inputStreamReader = new InputStreamReader(input, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                AvailableUtil.assertAvailable(available);
                result.add(line);
                // Progress here counts lines, not bytes.
                ProgressInfo.setProgress(progressInfo, result.size());
            }
            return result;
        } finally {
            // Closing the reader chain also closes the caller's input stream, unlike the copy
            // methods.
            close(bufferedReader);
            close(inputStreamReader);
        }
    }

    public static void close(BitmapRegionDecoder decoder) {
        if (decoder != null) {
            // Recycling frees the decoder's memory; it cannot decode afterwards, and null is
            // ignored.
            decoder.recycle();
        }
    }
}
