/*
 * Declares an empty public class with no fields or methods.
 */
package app.dmt.network;

public class Stub {
}
