package com.valmeza.android.rws.ess.util.collections;

/**
 * Two values held together, such as a sort key's property name and its direction.
 */
public class Pair<F, S> {

	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
