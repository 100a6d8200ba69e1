/*
 * Empty interface whose only contract is Closeable's close method, which may throw IOException.
 */
package app.hardware;

import java.io.Closeable;

public interface DeviceConnection extends Closeable {
}
