/*
 * Orders groups by how far their highest player nbValue lies from a fixed target, nearest first;
 * equal distances compare as equal.
 */
package com.sh.centerServer.center;

import com.google.common.collect.Ordering;

public class NearestNbValueGroupComparator extends Ordering<Group> {

    private int nbValue;

    @Override
    public int compare(Group o1, Group o2) {
        return Integer.compare(Math.abs(o1.getNbValue() - nbValue), Math.abs(o2.getNbValue() - nbValue));
    }

    public NearestNbValueGroupComparator(int nbValue) {
        this.nbValue = nbValue;
    }
}
