/*
 * Stand-in for FineReport's com.fr.data.NetworkHelper: reads the parameters of a request.
 */
package com.fr.data;

import javax.servlet.http.HttpServletRequest;

public class NetworkHelper {

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }
}
