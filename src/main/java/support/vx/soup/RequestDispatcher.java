/*
 * Contract for routing one request and delivering its responses to a listener.
 */
package support.vx.soup;

public interface RequestDispatcher<T extends Request, R extends Response> {
    void dispatchRequest(T request, ResponseListener<T, R> listener);
}
