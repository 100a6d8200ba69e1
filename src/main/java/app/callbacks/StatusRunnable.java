package app.callbacks;

import app.status.StatusResult;

final class StatusRunnable implements Runnable {
    final ConnectionHandler owner;

    StatusRunnable(ConnectionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Each run reports a StatusResult with code 4 to the owner's listener.
        ConnectionHandler.getListener(this.owner).onStatus(new StatusResult(4));
    }
}
