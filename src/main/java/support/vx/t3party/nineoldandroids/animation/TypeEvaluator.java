/*
 * Computes a value of type T between two endpoints for a fraction.
 */
package support.vx.t3party.nineoldandroids.animation;

public interface TypeEvaluator<T> {
	public T evaluate(float fraction, T startValue, T endValue);
}
