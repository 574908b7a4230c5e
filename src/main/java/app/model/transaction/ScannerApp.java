package app.model.transaction;

/** A fingerprint scanner's RD-service app: its type number, name and package. */
public class ScannerApp {
    public String id;
    public String name;
    public String packageName;
    public String type;

    public ScannerApp(String id, String name, String packageName) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        // type starts equal to id, because the constructor takes no separate type.
        this.type = id;
    }
}
