/*
 * Serializable holder for a nullable enabled flag, a label and text.
 */
package app.data.model;

public class Option implements java.io.Serializable {

    public Boolean enabled;
    public String label;
    public String text;

}
