package support.vx.lang;

/**
 * 可取消接口
 */
public interface Cancelable {

    /**
     * 取消
     */
    void cancel();

    /**
     * 是否已取消
     */
    boolean isCancelled();
}
