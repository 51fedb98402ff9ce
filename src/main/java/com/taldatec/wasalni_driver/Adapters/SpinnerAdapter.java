/*
 * Serves a replaceable list of strings to the parent spinner adapter through its text, count and
 * item hooks, and passes the hint text back unchanged.
 */
package com.taldatec.wasalni_driver.Adapters;

import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter<T> extends NothingSelectedSpinnerAdapter<String> {

    private List<String> items = new ArrayList<>();

    public SpinnerAdapter(Spinner spinner) {
        super(spinner);
    }

    /**
     * Create Adapter object with an initial list of items
     */
    public SpinnerAdapter(Spinner spinner, List<String> items) {
        this(spinner);
        // The given list is kept by reference, so changes made to it later appear once the adapter
        // is told its data changed.
        this.items = items;
    }
    public void updateItems(List<String> items) {
        this.items = items;
        // Replaces the list and notifies the spinner so it redraws from the new items.
        this.notifyDataSetChanged();
    }

    @Override
    protected String getDataItemText(int i) {
        // The index must lie between 0 and size minus 1.
        return items.get(i);
    }

    @Override
    protected int getDataItemCount() {
        return items.size();
    }

    @Override
    protected String getDataItem(int i) {
        return items.get(i);
    }

    @Override
    protected String getNothingSelectedText(String hint) {
        return hint;
    }

}
