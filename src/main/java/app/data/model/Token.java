/*
 * Holds a single string value and has no behavior.
 */
package app.data.model;

public class Token {
    public String value;
}
