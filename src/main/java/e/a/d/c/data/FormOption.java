/*
 * Key-value pair with a boxed enabled flag that may be null.
 */
package e.a.d.c.data;

public class FormOption {

    public String key, value;
    public Boolean enabled;
}
