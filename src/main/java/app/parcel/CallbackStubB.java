/*
 * Empty final class with no members beyond implementing DataRecord.Kind.
 */
package app.parcel;

final class CallbackStubB implements DataRecord.Kind {}
