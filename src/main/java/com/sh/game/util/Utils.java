package com.sh.game.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class Utils {

    private Utils() {
    }

    /**
     * A uniformly random element, or null when the collection is empty.
     */
    public static <T> T randomChoose(Collection<T> c) {
        int size = c.size();
        if (size == 0) {
            return null;
        }
        int index = ThreadLocalRandom.current().nextInt(size);
        if (c instanceof List) {
            return ((List<T>) c).get(index);
        }
        Iterator<T> it = c.iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }

    /**
     * min(n, size) distinct random elements in a new list; the source is left unchanged.
     */
    public static <T> List<T> randomChooseN(List<T> list, int n) {
        if (n <= 0) {
            return new ArrayList<>();
        }
        List<T> copy = new ArrayList<>(list);
        Collections.shuffle(copy, ThreadLocalRandom.current());
        return new ArrayList<>(copy.subList(0, Math.min(n, copy.size())));
    }

    /**
     * True with the given percent chance.
     */
    public static boolean isLuck(int percent) {
        return ThreadLocalRandom.current().nextInt(100) < percent;
    }

    /**
     * The current thread's stack, one frame a line.
     */
    public static String getStackTrace() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            sb.append("\n\tat ").append(e);
        }
        return sb.toString();
    }

    /**
     * The k-th element (1-based) in comparator order, or null when k is out of range. Sorts the array.
     */
    public static <T> T selectKth(T[] array, Comparator<? super T> comparator, int k) {
        if (k < 1 || k > array.length) {
            return null;
        }
        Arrays.sort(array, comparator);
        return array[k - 1];
    }
}
