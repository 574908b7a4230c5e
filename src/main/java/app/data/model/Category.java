/*
 * Plain holder for a category's code, name, description and item count.
 */
package app.data.model;

public class Category {
    public String code;
    public String name;
    public String description;
    public int count;
}
