/*
 * Mutable holder grouping two int values with one object of any type.
 */
package app.model;

public class TaggedValue {
    public int first;
    public int second;
    public Object payload;

    public TaggedValue(int first, int second, Object payload) {
        this.first = first;
        this.second = second;
        this.payload = payload;
    }
}
