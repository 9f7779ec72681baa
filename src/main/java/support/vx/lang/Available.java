package support.vx.lang;

/**
 * 可用性
 */
public interface Available {

    /**
     * 是否可用
     */
    boolean isAvailable();
}
