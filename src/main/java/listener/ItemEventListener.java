/*
 * The position type E and the item type T are both chosen by the implementer.
 */
package listener;

/**
 * 列表条目选中回调
 */
public interface ItemEventListener<E, T> {

    boolean onItemSelected(E position, T item);
}
