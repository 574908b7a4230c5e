/*
 * Holds two public, mutable strings with no behavior; both start as null.
 */
package app.payment;

public class StringPair {

    public String first;
    public String second;

}
