/*
 * Unchecked exception carrying only a message string, passed to RuntimeException.
 */
package support.vx.t3party.nineoldandroids.util;

public class NoSuchPropertyException extends RuntimeException {
	private static final long serialVersionUID = -7739475287650034516L;

	public NoSuchPropertyException(String cause) {
		super(cause);
	}
}
