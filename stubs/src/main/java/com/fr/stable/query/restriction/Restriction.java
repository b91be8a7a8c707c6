/*
 * Stand-in for FineReport's com.fr.stable.query.restriction.Restriction: a test a stored record must pass.
 */
package com.fr.stable.query.restriction;

public interface Restriction {

    boolean accept(Object record);
}
