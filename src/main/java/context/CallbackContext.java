package context;

/**
 * The context a Callback (app.callbacks2) is paired with; nothing calls a member of it.
 */
public interface CallbackContext {
}
