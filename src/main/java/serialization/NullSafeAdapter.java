/*
 * Moshi adapter that wraps another adapter so null never reaches it. Reading a JSON null consumes
 * it and returns null, writing a Java null emits JSON null, and every other value goes to the
 * delegate.
 */
package serialization;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

/** Adapter for Nullable Type */
public final class NullSafeAdapter extends JsonAdapter {
  private final JsonAdapter delegate;

  public NullSafeAdapter(JsonAdapter delegate) {
    this.delegate = delegate;
  }

  @Override public Object fromJson(JsonReader reader) throws IOException, JsonDataException {
    // peek leaves non-null tokens unread, so the delegate still sees them.
    if (reader.peek() ==  JsonReader.Token.NULL) {
      return reader.nextNull();
    }
    return delegate.fromJson(reader);
  }

  @Override public void toJson(JsonWriter writer, Object value) throws IOException {
    if (value ==  null) {
        writer.nullValue();
    } else {
      delegate.toJson(writer, value);
    }
  }

  @Override public String toString() {
    return delegate + ".nullSafe()";
  }
}
