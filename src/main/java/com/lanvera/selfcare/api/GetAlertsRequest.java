/*
 * Alerts query options; returnUntriggered starts true and changes only through its setter.
 */
package com.lanvera.selfcare.api;

/** An alerts request.
 *
 */
public class GetAlertsRequest {

    private boolean returnUntriggered = true;

    public boolean isReturnUntriggered() {
        return returnUntriggered;
    }

    public void setReturnUntriggered(boolean returnUntriggered) {
        this.returnUntriggered = returnUntriggered;
    }
}
