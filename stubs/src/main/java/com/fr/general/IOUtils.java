/*
 * Stand-in for FineReport's com.fr.general.IOUtils: here only the host's image cache, which removeAllImageCache empties.
 */
package com.fr.general;

import java.awt.Image;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IOUtils {

    private static final Map<String, Image> IMAGE_CACHE = new ConcurrentHashMap<>();

    public static void removeAllImageCache() {
        IMAGE_CACHE.clear();
    }
}
