/*
 * Orders players by ascending nbValue as a Guava Ordering, usable for sorting or min/max.
 */
package com.sh.centerServer.center;

import com.google.common.collect.Ordering;

public class NBValueComparator extends Ordering<Player> {
    @Override
    public int compare(Player p1, Player p2) {
        return Integer.compare(p1.getNbValue(), p2.getNbValue());
    }
}
