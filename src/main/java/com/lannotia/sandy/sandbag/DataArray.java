package com.lannotia.sandy.sandbag;

import java.util.ArrayList;

/**
 * Data array implementation
 */
public class DataArray<T> extends ArrayList<T> {

	/**
	 * Instantiates a new empty data array.
	 */
	public DataArray() 
	{
	}
	
	/**
	 * Instantiates a new data array.
	 *
	 * @param arr the arr
	 */
	public DataArray(ArrayList<T> arr) {
		// Copies the elements of arr; later changes to arr do not reach this array.
		super(arr);
	}

	/**
	 * Gets the item.
	 *
	 * @param index the index
	 * @return the item, or null if the index is out of range
	 */
	public T getItem(int index) {
		// An out-of-range index gives null rather than an exception, so null can mean either a
		// missing index or a stored null.
		if (index < 0 || this.size() <= index)
			return null;

		return this.get(index);
	}

	/**
	 * Adds the item.
	 *
	 * @param item the item
	 */
	public void addItem(T item) {
		this.add(item);
	}

	/**
	 * Gets the count.
	 *
	 * @return the count
	 */
	public int getCount() {
		return this.size();
	}

	/**
	 * Clear.
	 */
	public void clear() {
		super.clear();
	}
	
	/**
	 * Adds all items of the array.
	 *
	 * @param items the items
	 */
	public void addAll(T[] items) {
        // A null array throws NullPointerException; null elements are added as they are.
        for (T next : items) {
        	
        	addItem(next);
       
        }
	}
}
