package app.callbacks2;

import context.Context2;

/**
 * Each callback pairs its action with a description and a Context2.
 */
public interface Callback {
    void run();
    String describe();
    Context2 getContext();
}
