package com.sh.centerServer.center;

import com.google.common.collect.Ordering;

/**
 * Orders players by nbValue, lowest first.
 */
public class NBValueComparator extends Ordering<Player> {
    @Override
    public int compare(Player g1, Player g2) {
        return Integer.compare(g1.getNbValue(), g2.getNbValue());
    }
}
