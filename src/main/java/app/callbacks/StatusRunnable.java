package app.callbacks;

import com.google.android.gms.common.ConnectionResult;

final class StatusRunnable implements Runnable {
    final ConnectionHandler owner;

    StatusRunnable(ConnectionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Each run reports a ConnectionResult with code 4 to the owner's listener.
        ConnectionHandler.getListener(this.owner).onStatus(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
    }
}
