/*
 * Marker interface that adds no members of its own to DeviceConnection.
 */
package app.base;

import app.hardware.DeviceConnection;

public interface BaseMarker extends DeviceConnection {
}
