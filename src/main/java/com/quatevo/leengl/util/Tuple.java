package com.quatevo.leengl.util;

/**
 * A pair of values.
 */
public class Tuple<A, B> {
	public A a;
	public B b;

	public Tuple(A a, B b) {
		this.a = a;
		this.b = b;
	}
}
