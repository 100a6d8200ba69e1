/*
 * Wraps a reflective Type in Gson's canonical form, so that equivalent type objects compare equal
 * and can serve as map keys. The raw class and the hash are computed once, in the constructor. The
 * three factories take a Class, any Type, or a raw type plus type arguments.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public class TypeHolder {
    final Class rawType;
    final int hash;
    final Type type;

    public static TypeHolder fromClass(Class rawClass) {
        return new TypeHolder(rawClass);
    }

    public static TypeHolder fromType(Type type) {
        return new TypeHolder(type);
    }

    public static TypeHolder fromParameterized(Type rawType, Type... typeArguments) {
        // A null owner builds a top-level parameterized type, e.g. fromParameterized(List.class,
        // String.class) for List<String>.
        return new TypeHolder($Gson$Types.newParameterizedTypeWithOwner(null, rawType, typeArguments));
    }

    TypeHolder(Type type) {
        // checkNotNull throws on a null type. Canonicalizing first lets equals and the cached hash
        // treat a JDK-made and a Gson-made version of the same type alike.
        this.type = ($Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type)));
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public final Class getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    /**
     * Equality is decided by the canonical type only; rawType and hash are derived from it.
     */
    public final boolean equals(Object other) {
        return ((other instanceof TypeHolder)) && ($Gson$Types.equals(this.type, ((TypeHolder) other).type));
    }

    public final int hashCode() {
        return this.hash;
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
