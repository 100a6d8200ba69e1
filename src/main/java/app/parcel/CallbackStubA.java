/*
 * Empty final class whose only role is being a DataRecord.Kind.
 */
package app.parcel;

final class CallbackStubA implements DataRecord.Kind {}
