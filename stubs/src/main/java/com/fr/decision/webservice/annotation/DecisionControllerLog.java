/*
 * Stand-in for FineReport's com.fr.decision.webservice.annotation.DecisionControllerLog: marks a controller method
 * for the host's operation audit. Plain here: the host's audit is not part of this slice.
 */
package com.fr.decision.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DecisionControllerLog {

    String type();

    String item();

    String operate();
}
