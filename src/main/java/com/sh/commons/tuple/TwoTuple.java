/*
 * A pair held in public final fields, readable directly or through getters. It has no equals or
 * hashCode, so two pairs compare by identity. toString gives (first, second).
 */
package com.sh.commons.tuple;

public class TwoTuple<A, B> {

    public final A first;

    public final B second;

    public TwoTuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
