/*
 * Pairs a display label with an order number, both fixed by the constructor. The object can be
 * serialized with Java serialization.
 */
package com.valmeza.android.storepulse.project.form.data;

import java.io.Serializable;

public class OrderedLabel implements Serializable {
	private int index;
	private int order ;
	private String label;

	/**
	 * Sets only order and label; index keeps its int default of 0.
	 */
	public OrderedLabel(int order, String label) {
		super();
		this.order = order;
		this.label = label;
	}

	public int getIndex() {
		return this.index;
	}

	public String getLabel() {
		return this.label;

	}

	public int getOrder() {
		return this.order;
	}
}
