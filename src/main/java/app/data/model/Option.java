package app.data.model;

/**
 * Enabled is a boxed Boolean, so it can be null as well as true or false.
 */
public class Option {

    public Boolean enabled;
    public String label;
    public String text;

}
