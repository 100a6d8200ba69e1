package app.io;

import kotlin.ExceptionsKt;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supports I/O-related work.
 */
public abstract class IoUtils {
    
    /**
     * Closes the supplied {@code Closeable}, taking into account an original failure
     * (if any) and any new failure that may happen when closing the resource.
     * 
     * <p>If no original failure was supplied, a failure to close is thrown to the caller.
     * If both an original as well as a closing error occurred, then the latter is
     * added as <i>suppressed</i> to the former.
     * 
     * @param resource the resource to be closed; a null value is ignored
     * @param original an exception thrown earlier, if any
     * @throws java.io.IOException if the closing attempt failed and there was no original failure
     * @see ExceptionsKt#addSuppressed(java.lang.Throwable, java.lang.Throwable)
     */
    public static final void closeWith(final Closeable resource, Throwable original)
        throws IOException
    {
        if (resource != null) {
            // With no earlier failure, a failure to close propagates to the caller.
            if (original == null) {
                resource.close();
            } else {
                // Any Throwable from close is attached to original and not thrown, so it never
                // replaces the earlier failure.
                try {
                    resource.close();
                } catch (Throwable closeFailure) {
                    // close failed too, suppress failure
                    ExceptionsKt.addSuppressed(original, closeFailure);
                }
            }
        }
    }
    
}
