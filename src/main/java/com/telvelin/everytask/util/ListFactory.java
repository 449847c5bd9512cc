/*
 * Creates raw, untyped empty ArrayList instances through one static factory call.
 */
package com.telvelin.everytask.util;

import java.util.ArrayList;

public class ListFactory {

    public static ArrayList newArrayList() {
        return new ArrayList();
    }
}
