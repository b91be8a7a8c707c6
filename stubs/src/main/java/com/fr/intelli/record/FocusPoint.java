/*
 * Stand-in for FineReport's com.fr.intelli.record.FocusPoint (a record of a function's use, kept in the
 * platform's record store), which is not to be had. Only what a function-usage point needs: which function, when.
 */
package com.fr.intelli.record;

import java.util.Date;

public class FocusPoint {

    private String id;
    private Date time;

    public FocusPoint() {
    }

    public FocusPoint(String id, Date time) {
        this.id = id;
        this.time = time;
    }
}
