/*
 * Plain mutable holder for the parts of a postal address.
 */
package app.data.model;

public class Address2 {
    public String street;
    public String city;
    public String state;
    public String country;
    public String zip;
}
