/*
 * Plain holder for a review's author, text, date, reply and two numeric scores.
 */
package app.data.model;

public class Review {
    public String author;
    public String comment;
    public String date;
    public String title;
    public String reply;
    public double score;
    public double rating;
}
