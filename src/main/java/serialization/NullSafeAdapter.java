package serialization;

import java.io.EOFException;

import z3.f_2;
import z3.i_2;
import z3.k_2;
import z3.o_2;

/** Adapter for Nullable Type */
public final class NullSafeAdapter extends f_2 {
  private final f_2 delegate;

  public NullSafeAdapter(f_2 delegate) {
    this.delegate = delegate;
  }

  @Override public Object b(k_2 reader) throws EOFException, i_2 {
    if (reader.A() ==  k_2.b_2.NULL) {
      return reader.u();
    }
    return delegate.b(reader);
  }

  @Override public void g(o_2 writer, Object value) {
    if (value ==  null) {
        writer.q();
    } else {
      delegate.g(writer, value);
    }
  }

  @Override public String toString() {
    return delegate + ".nullSafe()";
  }
}
