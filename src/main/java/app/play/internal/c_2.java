package app.play.internal;

import android.os.IInterface;

/**
 * The client a PendingResultTask reports on: its connection state and the service interface it
 * holds. Z(client, 1, null) puts it in state 1 with no service.
 */
class c_2 {
    int state;
    IInterface service;

    static void Z(c_2 client, int state, IInterface service) {
        client.state = state;
        client.service = service;
    }
}
