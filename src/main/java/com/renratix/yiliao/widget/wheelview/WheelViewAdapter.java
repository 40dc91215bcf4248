package com.renratix.yiliao.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Returns number of wheel items
	 * 
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * Returns a wheel item. Could be any type of a view
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the reused view object, if is not empty it can be used as an
	 *            item view, otherwise you have to create a new view, probably
	 *            using a context object that is available in the view's parent
	 * @param parent
	 *            the item parent, e.g. container in which the item is stored
	 *            and displayed
	 * @return the item
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Returns an empty item. Could be any type of a view
	 * 
	 * @param convertView
	 *            the reused view object, if is not empty it can be used as an
	 *            empty item view, otherwise you have to create a new view,
	 *            probably using a context object that is available in the
	 *            view's parent
	 * @param parent
	 *            the empty item parent, e.g. container in which the item is
	 *            stored and displayed
	 * @return the item. Can be is null if an adapter does not have empty item
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

}
