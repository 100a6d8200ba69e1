/*
 * Enumerates two connection types, USB and NFC, as plain constants without fields.
 */
package app.hardware;

public enum ConnectionType {
	USB,
	NFC,
}
