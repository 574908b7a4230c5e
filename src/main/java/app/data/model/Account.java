/*
 * Plain holder for a user's role, name, password and token strings.
 */
package app.data.model;

public class Account {

    public String role;
    public String userName;
    public String password;
    public String token;

}
