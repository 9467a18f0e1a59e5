/*
 * Static factories that infer the type arguments: two values give a TwoTuple and three give a
 * ThreeTuple.
 */
package com.sh.commons.tuple;

public final class Tuple {

    private Tuple() {
    }

    public static <A, B> TwoTuple<A, B> tuple(A a, B b) {
        return new TwoTuple<>(a, b);
    }

    public static <A, B, C> ThreeTuple<A, B, C> tuple(A a, B b, C c) {
        return new ThreeTuple<>(a, b, c);
    }
}
