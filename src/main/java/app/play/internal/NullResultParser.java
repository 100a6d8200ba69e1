package app.play.internal;

/**
 * Converter for calls whose result value is unused; every result maps to null.
 */
final class NullResultParser implements p_2.a_2 {

    @Override
    public final Object a(V0.j_2 result) {
        return null;
    }
}
