/*
 * Request whose availability check is delegated to the Available passed in, after it has been
 * wrapped by AvailableUtil.createAvailable at construction.
 */
package support.vx.soup;

import support.vx.lang.Available;
import support.vx.util.AvailableUtil;

public class SimpleRequest implements Request {
    // fields
    private final Available mAvailable;

    // constructor
    public SimpleRequest(Available available) {
        mAvailable = AvailableUtil.createAvailable(available);
    }

    @Override
    public boolean isAvailable() {
        return AvailableUtil.isAvailable(mAvailable);
    }
}
