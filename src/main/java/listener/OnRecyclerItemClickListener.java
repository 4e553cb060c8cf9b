/*
 * Passes the index with the whole list, so the clicked item is list.get(position).
 */
package listener;

import java.util.List;

/**
 * RecyclerView 条目点击回调
 */
public interface OnRecyclerItemClickListener<T> {

    void onItemClick(int position, List<T> list);
}
