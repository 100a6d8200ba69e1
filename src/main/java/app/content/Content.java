package app.content;

/**
 * The base ContentBase extends; nothing calls a member of it.
 */
public abstract class Content {}
