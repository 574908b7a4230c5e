/*
 * Plain holder pairing a numeric code with a message string.
 */
package app.data.model;

public class Code {
    public int number;
    public String message;
}
