/*
 * Plain holder for a label with a position and a points count.
 */
package app.data.model;

public class Rank {
    public String label;
    public int position;
    public int points;
}
