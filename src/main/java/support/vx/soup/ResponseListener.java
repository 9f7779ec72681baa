/*
 * Receives each response for a request; isEnd marks the final one.
 */
package support.vx.soup;

public interface ResponseListener<T extends Request, R extends Response> {
    void onResponse(T request, R response, boolean isEnd);
}
