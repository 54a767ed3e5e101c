/*
 * Wraps an int index in a serializable value object whose equality and hash code both come from
 * that index alone.
 */
package com.valmeza.android.storepulse.project.addtask.model;

import java.io.Serializable;

public class SlotIndex implements Serializable {

	private int index = -1;
		
	public SlotIndex(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
	
		// Requiring the exact same class keeps subclass instances unequal even when their indices
		// match.
		if (obj.getClass() != this.getClass()) return false;

		SlotIndex other = (SlotIndex)obj;
		return other.getIndex() == this.getIndex();
	}

	@Override
	public int hashCode() {
		return index;
	}
}
