/*
 * Grid coordinate with value equality. Two points are equal when both x and y match, and hashCode
 * is built from the same two fields, so points behave correctly as keys in hash-based maps and
 * sets.
 */
package com.sh.game.system.slg;

import java.util.Objects;

/**
 * 势力战地图上的一个格子坐标
 */
public class SLGPoint {

    private int x;

    private int y;

    public SLGPoint() {
    }

    public SLGPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails the instanceof test and returns false.
        if (!(o instanceof SLGPoint)) {
            return false;
        }
        SLGPoint p = (SLGPoint) o;
        return x == p.x && y == p.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }
}
