/*
 * One cell or value of an answer, filled from JSON or built by question code such as the matrix
 * grid builder. Every string field starts empty and the point value starts at 0, so a freshly
 * built item has no nulls until a setter stores one. Equality and hashing look only at the key.
 * Sorting looks only at the numeric option id.
 */
package com.valmeza.android.storepulse.project.form.answer;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;

public class AnswerItem implements Serializable, Comparable {

	@SerializedName("key")
	private String key = "";
	@SerializedName("value")
	private String value = "";
	@SerializedName("optionId")
	private String optionId = "";
	@SerializedName("subQnId")
	private String subQnId = "";
	@SerializedName("subType")
	private String subType = "";
    @SerializedName("type")
    private String type = "";
	/**
	 * Points this option is worth when the item holds a non-empty value; the matrix points total
	 * adds it per filled cell.
	 */
	@SerializedName("optionPoint")
	private float optionPoint = 0f;
	@SerializedName("subQnText")
	private String subQnText = "";

	public AnswerItem() {
	}

	/**
	 * Throws ClassCastException if given anything other than an AnswerItem, because the object is
	 * cast before comparing.
	 */
	@Override
	public int compareTo(@NonNull Object o) {
		return compareOptionId((AnswerItem) o);
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOptionId() {
		return this.optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public void setSubQnId(String subQnId) {
		this.subQnId = subQnId;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public float getOptionPoint() {
		return optionPoint;
	}

	public void setOptionPoint(float optionPoint) {
		this.optionPoint = optionPoint;
	}

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

	public String getSubQnText() {
		return subQnText;
	}

	public void setSubQnText(String subQnText) {
		this.subQnText = subQnText;
	}

	/**
	 * Only the key decides equality, so two items with the same key but different values, option
	 * ids or points are equal. Two null keys are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if (this == o) {
			return true;
		} else if (!(o instanceof AnswerItem)) {
			return false;
		} else {
			AnswerItem other = (AnswerItem) o;
			if (this.key != null) {
				result = this.key.equals(other.key);
			} else if (other.key != null) {
				result = false;
			}

			return result;
		}
	}

	/**
	 * Agrees with equals by hashing only the key, with 0 for a null key.
	 */
	public int hashCode() {
		return this.key != null ? this.key.hashCode() : 0;
	}

	/**
	 * Compares option ids as integers through parseIntOrDefault, not as text. For example, "2"
	 * sorts before "10", whereas string order would put "10" first.
	 */
	public int compareOptionId(@NonNull AnswerItem other) {
		return Integer.valueOf(StorePulseUtils.parseIntOrDefault(this.optionId)).compareTo(StorePulseUtils.parseIntOrDefault(other.optionId));
	}
}
