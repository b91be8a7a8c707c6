/*
 * Stand-in for FineReport's com.fr.general.ComparatorUtils, which is not to be had.
 */
package com.fr.general;

import java.util.Objects;

public class ComparatorUtils {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
