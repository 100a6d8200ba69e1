/*
 * Enum of three constants with a cached Kotlin EnumEntries list.
 */
package state;

public enum SuspendState 
{
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final kotlin.enums.EnumEntries<SuspendState> lookup = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
