/*
 * Stand-in for FineReport's com.fr.stable.query.data.func.SimpleColumnFunc: an aggregate over a column.
 */
package com.fr.stable.query.data.func;

public enum SimpleColumnFunc {
    COUNT
}
