/*
 * Mutable connection state shared within the package: an int state and the service interface.
 */
package app.play.internal;

import android.os.IInterface;

/**
 * The client a PendingResultTask reports on: its connection state and the service interface it
 * holds. setState(client, 1, null) puts it in state 1 with no service.
 */
class ServiceClient {
    int state;
    IInterface service;

    /**
     * Sets both fields in one call so the state and the service change together.
     */
    static void setState(ServiceClient client, int state, IInterface service) {
        client.state = state;
        client.service = service;
    }
}
