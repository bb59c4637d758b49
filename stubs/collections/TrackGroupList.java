// Part of the Media3 stand-in for this project: the unmodifiable list type returned by Tracks.getGroups().
package collections;

import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

public final class TrackGroupList<E> extends AbstractList<E> implements RandomAccess {
    private final Object[] items;

    public TrackGroupList(Collection<? extends E> items) {
        this.items = items.toArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < 0 || index >= items.length) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + items.length);
        }
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
