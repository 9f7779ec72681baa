// Stand-in for android.net.http.AndroidHttpClient, removed from the Android SDK (gone from SDK 35).
// Only the member the app calls (IoUtil.close -> close()) is here.
package android.net.http;

/**
 * Stand-in for the Apache-based HTTP client of old Android versions. The app never opens one (its
 * HTTP goes through OkHttp), it only has IoUtil.close accept one.
 */
public final class AndroidHttpClient {

    /**
     * Releases the client. This stand-in holds no connection manager, so there is nothing to
     * release.
     */
    public void close() {
    }
}
