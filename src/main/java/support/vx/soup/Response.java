/*
 * Marker type for the results passed to a ResponseListener.
 */
package support.vx.soup;

public interface Response {
}
