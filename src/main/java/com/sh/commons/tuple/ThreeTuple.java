/*
 * A triple that extends TwoTuple with a public final third value; toString prints all three, for
 * example (1, a, true).
 */
package com.sh.commons.tuple;

public class ThreeTuple<A, B, C> extends TwoTuple<A, B> {

    public final C third;

    public ThreeTuple(A first, B second, C third) {
        super(first, second);
        this.third = third;
    }

    public C getThird() {
        return third;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
