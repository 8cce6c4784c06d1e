/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package net.zenritra.twitter;

public final class EmptyHolder {
}
