package com.taldatec.wasalni_driver.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Spinner adapter whose first row (position 0) is a "nothing selected" entry; the data items
 * follow it, so data position i is shown at row i + 1.
 */
public abstract class NothingSelectedSpinnerAdapter<T> extends BaseAdapter {

    /**
     * Subclasses read this to map rows back to data items.
     */
    protected final Spinner spinner;
    private T nothingSelectedDataItem;

    public NothingSelectedSpinnerAdapter(Spinner spinner) {
        this.spinner = spinner;
    }

    protected abstract String getDataItemText(int position);

    protected abstract int getDataItemCount();

    protected abstract T getDataItem(int position);

    protected abstract String getNothingSelectedText(T nothingSelectedDataItem);

    public void setNothingSelectedDataItem(T item) {
        // notifyDataSetChanged redraws row 0, whose text comes from this item.
        nothingSelectedDataItem = item;
        notifyDataSetChanged();
    }

    /**
     * Selects the data item at dataPosition; -1 selects the "nothing selected" row.
     */
    public void setSelection(int dataPosition) {
        // Row = data position + 1, so -1 picks row 0 and data item 2 is row 3.
        spinner.setSelection(dataPosition + 1);
    }

    /**
     * The chosen data item, or null while the "nothing selected" row is shown.
     */
    public T getSelectedDataItem() {
        int position = spinner.getSelectedItemPosition();
        // Row 0 and Spinner's INVALID_POSITION (-1) both give null; row 3 gives data item 2.
        return position > 0 ? getDataItem(position - 1) : null;
    }

    @Override
    public int getCount() {
        // One extra row for the placeholder, so an empty data set still counts 1.
        return getDataItemCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? nothingSelectedDataItem : getDataItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getTextView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getTextView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View getTextView(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as is; both layouts must have a TextView root for this cast.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        textView.setText(position == 0 ? getNothingSelectedText(nothingSelectedDataItem) : getDataItemText(position - 1));
        return textView;
    }
}
