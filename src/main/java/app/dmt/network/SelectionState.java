/*
 * Holds a mutable list of integer positions as shared selection state.
 */
package app.dmt.network;

import java.util.ArrayList;

public class SelectionState {

    public ArrayList<Integer> positions = new ArrayList<>();

}
