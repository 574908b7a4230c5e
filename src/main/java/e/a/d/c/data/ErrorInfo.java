/*
 * Plain holder for an error's code, title, detail and message.
 */
package e.a.d.c.data;

public class ErrorInfo {

    public String code;
    public String title;
    public String detail;
    public String message;
}
