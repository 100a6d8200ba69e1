package metadata.model;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KCallable;

/**
 * Read-only modifier flags of a function declaration, plus its annotations.
 */
public interface FunctionDescriptor extends KCallable, KAnnotatedElement {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
