/*
 * Base for list adapters that show a replaceable List; a null list counts as empty, and each row's
 * id is its position.
 */
package com.brimemex.dc.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items;

    protected Activity activity;

    public BaseListAdapter( Activity activity ) {
        this.activity = activity;
    }

    public void setItems( final List<T> items ) {
        // The list is held by reference, not copied; notifying makes the attached list view
        // redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ( this.items == null ) ? 0 : this.items.size();
    }

    @Override
    public Object getItem( int position ) {
        return ( this.items == null ) ? null : this.items.get( position );
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }
}
