/*
 * Plain holder pairing a code with a label.
 */
package e.a.d.c.data;

public class Credentials {
    public String code;
    public String label;
}
