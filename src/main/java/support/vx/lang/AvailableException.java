package support.vx.lang;

/**
 * 当运行过程中，发现 {@link Available} 不可用时，抛出本异常
 */
public class AvailableException extends Exception {

    /**
     * Fixed serial version so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 2690590995790299797L;
}
