/*
 * Marks a unit of work that can report whether it is still available.
 */
package support.vx.soup;

import support.vx.lang.Available;

public interface Request extends Available {
}
