/*
 * Declares an abstract subtype of Content that adds no members.
 */
package app.content;

public abstract class ContentBase extends Content {}
