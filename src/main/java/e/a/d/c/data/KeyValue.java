/*
 * Plain holder for one string key and its value.
 */
package e.a.d.c.data;

public class KeyValue {
    public String key;
    public String value;
}
