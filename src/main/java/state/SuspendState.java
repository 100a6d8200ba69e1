package state;

public enum SuspendState 
{
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    /**
     * Built from values(), so constants appear in declaration order.
     */
    private static final entries.EntryList lookup = entries.EntryLists.of(values());
}
