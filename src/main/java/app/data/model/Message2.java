/*
 * Holds an integer code and text, plus an extra string that starts as null.
 */
package app.data.model;

public class Message2 {
    public int code;
    public String text;
    public String extra = null;
}
