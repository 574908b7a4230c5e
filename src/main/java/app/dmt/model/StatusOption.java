/*
 * Plain data holder for a status choice: a flag, a numeric id and a display name.
 */
package app.dmt.model;

public class StatusOption {

   public int statusFlag;
   public int statusId;
   public String statusName;


}
