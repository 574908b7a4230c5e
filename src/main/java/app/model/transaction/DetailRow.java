/*
 * A single label and value pair, added as one row of a receipt's details list.
 */
package app.model.transaction;

public class DetailRow {
    public String label;
    public String value;
}
