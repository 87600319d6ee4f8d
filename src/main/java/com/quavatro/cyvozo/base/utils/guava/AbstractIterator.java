/*
 * hasNext drives the states: from NOT_READY it calls computeNext once and keeps the element, and
 * next hands it out and returns to NOT_READY, so repeated hasNext calls never compute twice.
 */
package com.quavatro.cyvozo.base.utils.guava;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator written as one method: computeNext gives the next element, or endOfData() when
 * there is none. remove is not supported.
 */
public abstract class AbstractIterator<T> implements Iterator<T> {

	private enum State {
		READY, NOT_READY, DONE, FAILED
	}

	private State state = State.NOT_READY;
	private T next;

	protected AbstractIterator() {
	}

	protected abstract T computeNext();

	protected final T endOfData() {
		state = State.DONE;
		return null;
	}

	@Override
	public final boolean hasNext() {
		if (state == State.FAILED) {
			throw new IllegalStateException();
		}
		switch (state) {
			case DONE:
				return false;
			case READY:
				return true;
			default:
				// Set to FAILED first, so if computeNext throws, the state stays FAILED and every
				// later hasNext throws IllegalStateException.
				state = State.FAILED;
				next = computeNext();
				if (state != State.DONE) {
					state = State.READY;
					return true;
				}
				return false;
		}
	}

	@Override
	public final T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		state = State.NOT_READY;
		T result = next;
		// Cleared so the iterator holds no reference to an element it has already returned.
		next = null;
		return result;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove");
	}
}
