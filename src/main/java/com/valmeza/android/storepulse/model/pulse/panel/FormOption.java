/*
 * One selectable option with a display value and a code, filled by Gson or built in code. Options
 * are equal when their codes match regardless of case.
 */
package com.valmeza.android.storepulse.model.pulse.panel;

/**
 * Object class to form option*.
 */
public class FormOption {

    @com.google.gson.annotations.SerializedName("optVal")
    private String optionValue;

    @com.google.gson.annotations.SerializedName("optCd")
    private String optionCode;

    public FormOption() {

    }

    /**
     * Sets only the value; the code stays null until setOptionCode is called.
     */
    public FormOption(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FormOption) {
            FormOption formOption = (FormOption) other;
            return formOption.getOptionCode().equalsIgnoreCase(getOptionCode());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the code one character at a time as 31*hash+char after folding case, so "Ab" and
        // "aB" hash alike, as equalsIgnoreCase needs. For "ab" the result is 31*97+98 = 3105.
        int hash = 0;
        if (optionCode != null) {
            for (int i = 0; i < optionCode.length(); i++) {
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(optionCode.charAt(i)));
            }
        }
        return hash;
    }
}
