/*
 * Generic base for RecyclerView adapters. Subclasses give one row layout through getItemLayout and
 * fill each UniversalViewHodler by overriding bindItemView. Binding runs through onBindViewHolder,
 * then onBindItem, onBindItemChange and finally bindItemView, so subclasses can step in at any
 * level. Of the constructor's extra arguments, only defaultItem is stored.
 */
package com.bratelio.cashier.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listener.ItemEventListener;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<UniversalViewHodler> {

    private T defaultItem;

    List<T> items;

    public BaseAdapter(Context context, T defaultItem, List<T> items, ItemEventListener listener) {
        this.items = items;
        this.defaultItem = defaultItem;
    }

    public BaseAdapter(Context context, List<T> items) {
        // Defaults both defaultItem and the listener to null.
        this(context, null, items, null);
    }


    public void onBindItem(UniversalViewHodler holder, int position, T item) {
        // On the normal path, onBindViewHolder passes items.get(position) as item, so oldItem and
        // newItem are the same object here.
        onBindItemChange(holder, items.get(position), item);
    }

    public void onBindItemChange(UniversalViewHodler holder, T oldItem, T newItem) {
        bindItemView(holder, newItem);
    }

    @Override
    @NonNull
    public UniversalViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same getItemLayout layout.
        final UniversalViewHodler hodler = UniversalViewHodler.inflate(parent.getContext(), getItemLayout(), parent);
        return hodler;
    }

    @Override
    public void onBindViewHolder(@NonNull UniversalViewHodler holder, int position) {
        onBindItem(holder, position, items.get(position));
    }


    /**
     * Does nothing by default. Rows stay empty unless a subclass overrides it.
     */
    public void bindItemView(UniversalViewHodler holder, T item) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract int getItemLayout();


}
