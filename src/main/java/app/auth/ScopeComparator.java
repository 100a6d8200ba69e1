package app.auth;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * A {@link Comparator} for {@link Scope} objects.
 */
public final class ScopeComparator implements Comparator<Scope> {
    /**
     * A shared instance, since the constructor is private.
     */
    public static final ScopeComparator instance = new ScopeComparator();

    private ScopeComparator() {
    }

    @Override
    public final int compare(Scope scope, Scope otherScope) {
        // Orders by the scope URIs. Neither scope may be null.
        return scope.getScopeUri().compareTo(otherScope.getScopeUri());
    }
}
