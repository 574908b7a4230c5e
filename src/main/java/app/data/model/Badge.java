/*
 * Pairs a text label with a nullable Integer value and has no behavior.
 */
package app.data.model;

public class Badge {
    public String label;
    public Integer value;
}
