/*
 * Stand-in for FineReport's com.fr.stable.Filter: accepts or rejects an object.
 */
package com.fr.stable;

public interface Filter<T> {

    boolean accept(T t);
}
