package metadata.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    /**
     * All four constants in declaration order, built once.
     */
    private static final EnumEntries<Visibility> lookup = EnumEntriesKt.enumEntries(values());
}
