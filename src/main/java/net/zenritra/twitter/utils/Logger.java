/*
 * Takes a throwable and discards it; the method body is empty.
 */
package net.zenritra.twitter.utils;

public class Logger {
    public static void log(Throwable e) {
    }
}
