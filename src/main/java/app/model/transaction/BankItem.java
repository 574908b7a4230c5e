package app.model.transaction;

/** A bank of the full AEPS bank list. */
public class BankItem {
    public String name;
    public String id;
    public String logo;

    /**
     * Argument order is name, id, logo; all three fields stay public and mutable.
     */
    public BankItem(String name, String id, String logo) {
        this.name = name;
        this.id = id;
        this.logo = logo;
    }
}
