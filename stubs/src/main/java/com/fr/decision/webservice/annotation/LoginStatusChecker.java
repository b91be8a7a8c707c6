/*
 * Stand-in for FineReport's com.fr.decision.webservice.annotation.LoginStatusChecker: marks a controller method for
 * the host's sign-in check, with where the token is read. Plain here: the host's sign-in is not part of this slice.
 */
package com.fr.decision.webservice.annotation;

import com.fr.decision.webservice.v10.login.TokenResource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LoginStatusChecker {

    TokenResource tokenResource();
}
