/*
 * One processing stage; the return value tells the caller whether the request is finished.
 */
package support.vx.soup;

public interface RequestHandler<T extends Request, R extends Response> {
    boolean handleRequest(T request, ResponseListener<T, R> listener);
}
