/*
 * Plain holder pairing a string key with a string value.
 */
package app.data.model;

public class NameValuePair {
    public String key;
    public String value;
}
