package metadata.model;

import app.core.Annotated;

/**
 * Read-only modifier flags of a function declaration, plus its annotations.
 */
public interface FunctionDescriptor extends DeclarationDescriptor, Annotated {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
