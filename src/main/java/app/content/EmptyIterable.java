package app.content;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;
import kotlin.sequences.Sequence;

final class EmptyIterable implements Sequence {
	private EmptyIterable() {}
	public static final EmptyIterable EMPTY = new EmptyIterable();

	@Override
	public Iterator iterator() {
		return EmptyIterator.INSTANCE;
    }
}
