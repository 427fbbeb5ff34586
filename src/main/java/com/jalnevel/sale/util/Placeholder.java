/*
 * Declares handle, which takes a file path and does nothing with it.
 */
package com.jalnevel.sale.util;

public class Placeholder {

    public static void handle(String filePath) {
    }

}
