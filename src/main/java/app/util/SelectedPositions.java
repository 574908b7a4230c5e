/*
 * Holds a mutable list of integer positions, empty at construction.
 */
package app.util;

import java.util.ArrayList;

public class SelectedPositions
{
  public ArrayList<Integer> positions;

    public SelectedPositions( ) {
        positions = new ArrayList<>();
    }
}
