/*
 * Stand-in for FineReport's com.fr.decision.webservice.v10.login.TokenResource: where the host reads a sign-in token.
 */
package com.fr.decision.webservice.v10.login;

public enum TokenResource {
    COOKIE
}
