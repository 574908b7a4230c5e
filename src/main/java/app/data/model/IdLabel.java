/*
 * Plain holder for a name and an integer level.
 */
package app.data.model;

public class IdLabel {

    public String name;
    public int level;

}
