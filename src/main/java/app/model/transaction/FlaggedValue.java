/*
 * Holds a label and value pair with a selection flag; the flag is a boxed Boolean, so it can be
 * null.
 */
package app.model.transaction;

public class FlaggedValue implements java.io.Serializable {
    public String label;
    public String value;
    public Boolean selected;

    public FlaggedValue(String label, String value, Boolean selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }
}
