/*
 * Tags which stage produced a response: memory cache, disk cache or network.
 */
package support.vx.soup.http.image;

public enum From {
    MEMORY, DISK, NETWORK
}
