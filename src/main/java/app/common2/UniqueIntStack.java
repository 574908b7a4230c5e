/*
 * Ordered list of distinct ints. addUnique appends only unseen values, and removeSecondLast takes
 * out the entry just below the newest.
 */
package app.common2;

import java.util.ArrayList;

public class UniqueIntStack
{
    public ArrayList<Integer> items;

    public UniqueIntStack() {
        items = new ArrayList<>();
    }

    public int size() {
        return this.items.size();
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    /**
     * Returns -1 when there are fewer than two items. For example, [3,7,9] yields 7 and leaves
     * [3,9].
     */
    public int removeSecondLast()
    {
        int d = -1;

        if (items.size() > 1)
        {
            d = items.get(items.size() - 2);
            items.remove(items.size() - 2);
        }

        return d;
    }

    public void addUnique(int value)
    {
        if (items.contains(value))
            return;

        items.add(value);
    }
}
