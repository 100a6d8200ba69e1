package app.content;

import collections.EmptyCollections;

import java.util.Iterator;

final class EmptyIterable implements ContentIterable {
	private EmptyIterable() {}
	public static final EmptyIterable EMPTY = new EmptyIterable();

	@Override
	public Iterator iterator() {
		return EmptyCollections.EMPTY_ITERATOR;
    }
}
