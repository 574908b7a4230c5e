/*
 * Plain biller record: descriptive strings plus a list of KeyValue items.
 */
package e.a.d.c.data;

import java.util.ArrayList;

public class BillerInfo {
    public String code;
    public String name;
    public String category;
    public String type;
    public String logo;
    public String status;
    public ArrayList<KeyValue> items;
}
