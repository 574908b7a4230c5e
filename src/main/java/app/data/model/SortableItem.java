/*
 * Orders items by priority and then by id, while equality and hashing use id alone.
 */
package app.data.model;

public class SortableItem implements Comparable {

    public Long id;
    public String tag;
    public Long priority;

    //--------------------------------------------------------------
    // region Comparable
    //--------------------------------------------------------------

    @Override
    public int compareTo(Object o) {
        SortableItem other = (SortableItem) o;
        // Sorts ascending by priority. A tie, such as priority 2 against 2, falls through to
        // compare ids, so id 5 sorts before id 9.
        int result = priority.compareTo(other.priority);
        if (result == 0){
            result = id.compareTo(other.id);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return (id.longValue() == ((SortableItem)obj).id.longValue());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    //endregion

}
