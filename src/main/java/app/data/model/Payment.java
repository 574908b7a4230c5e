/*
 * Plain holder for a payment amount, method name and integer status.
 */
package app.data.model;

public class Payment {

    public double amount;

    public String method;

    public int status;
}
