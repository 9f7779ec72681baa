/*
 * Blends two packed ARGB colors channel by channel.
 */
package support.vx.t3party.nineoldandroids.animation;

public class ArgbEvaluator implements TypeEvaluator {
	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		int startInt = (Integer) startValue;
		int startA = ((startInt >> 24) & 0xff);
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;
		int endInt = (Integer) endValue;
		int endA = ((endInt >> 24) & 0xff);
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;
		// Plus binds tighter than shift, so each channel is (int)(delta*fraction)+start, truncated
		// toward zero, before shifting; 0xFF000000 to 0xFF0000FF at 0.5 gives blue 127 and alpha
		// 255.
		return (int) ((endA - startA) * fraction) + startA << 24 | (int) ((endR - startR) * fraction) + startR << 16 | (int) ((endG - startG) * fraction) + startG << 8 | (int) ((endB - startB) * fraction) + startB;
	}
}
