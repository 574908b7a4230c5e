/*
 * Serializable holder for an id, title, subtitle and body, all strings.
 */
package app.data.model;

public class SimpleRecord implements java.io.Serializable {

    public String id;
    public String title;
    public String subtitle;
    public String body;

}
