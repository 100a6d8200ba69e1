package app.callbacks2;

import context.CallbackContext;

/**
 * Each callback pairs its action with a description and a CallbackContext.
 */
public interface Callback {
    void run();
    String describe();
    CallbackContext getContext();
}
