/*
 * Wraps a mutable list of integers in a shareable object.
 */
package app.common;

import java.util.ArrayList;

public class IntegerHolder {

    public ArrayList<Integer> values = new ArrayList<>();
}
