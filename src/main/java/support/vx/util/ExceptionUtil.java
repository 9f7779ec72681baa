/*
 * Classifies exceptions by type: socket timeouts, socket errors and unknown hosts count as network
 * failures, and AvailableException has its own check.
 */
package support.vx.util;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import support.vx.lang.AvailableException;

public class ExceptionUtil {
    public static boolean isNetworkException(Exception exception) {
        // instanceof also matches subclasses and gives false for null.
        return exception instanceof SocketTimeoutException
                || exception instanceof SocketException
                || exception instanceof UnknownHostException;
    }

    public static boolean isAvailableException(Exception exception) {
        return exception instanceof AvailableException;
    }
}
