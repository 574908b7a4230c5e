package app.data.model;

/**
 * Cancelled starts as false; every other field keeps the Java default.
 */
public class Order {
    public int id;
    public String name;
    public String address;
    public int count;
    public boolean shipped;
    public boolean cancelled = false;


}
