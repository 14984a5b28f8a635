/*
 * Pairs a value with a selection flag, starting unselected; equality and hashing depend only on
 * the wrapped value.
 */
package com.renremex.systemuninstaller;

public class SelectItem<T> {
	public T data;
	public boolean isSelected;

	public SelectItem(T data) {
		this.data = data;
		isSelected = false;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SelectItem<?>) {
			// The flag is ignored, so items wrapping equal values match even when one is selected;
			// null data throws NullPointerException.
			return data.equals(((SelectItem<?>) o).data);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return data.hashCode();
	}

}
