/*
 * Holds street address parts, coordinates and an amount together, with no validation.
 */
package app.data.model;

public class LocationInfo {

    public String street;
    public String city;
    public String state;
    public String zip;
    public double latitude;
    public double longitude;
    public double amount;

}
