package app.data.model;

/**
 * Plain holder for a contact's nickname, email and phone strings.
 */
public class Contact {

    public String nickname;
    public String email;
    public String phone;

}
