/*
 * Plain holder for an invoice's number, date, amounts, customer and status.
 */
package app.data.model;

public class Invoice {
    public String date;
    public String number;
    public double subtotal;
    public double total;
    public String customer;
    public String status;
}
