package app.data.model;

/**
 * Holds a latitude and longitude pair as doubles, with no range checks.
 */
public class Coordinates {
    public double latitude;
    public double longitude;
}
