/*
 * Creates raw, untyped empty HashMap instances through one static factory call.
 */
package com.telvelin.everytask.util;

import java.util.HashMap;

public class MapFactory {

    public static HashMap newHashMap() {
        return new HashMap();
    }
}
