/*
 * Holds a code with its name, description and one extra string as a serializable record.
 */
package app.model.transaction;

public class CodeRecord implements java.io.Serializable {
    public String code;
    public String name;
    public String description;
    public String extra;

    /**
     * The second and sixth arguments are accepted but not stored.
     */
    public CodeRecord(String code, String reserved0, String name, String description,
                      String extra, String reserved1) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.extra = extra;
    }
}
