/*
 * Adds display and ranking state to a question: a label and code, a whole-number percent, checked
 * and expanded flags, and a PointScore. None of these fields has a SerializedName, and label, code
 * and checked are package-visible.
 */
package com.valmeza.android.storepulse.project.form.question;

import com.valmeza.android.storepulse.project.entity.PointScore;

public class TaggedQuestion extends BaseQuestion {

    String label;
    String code;

    private int rank;

    boolean checked;

    /**
     * Exposed as getPointScore and setPointScore.
     */
    private PointScore extras;

    private boolean expanded;

    public PointScore getPointScore() {
        return extras;
    }

    public void setPointScore(PointScore extras) {
        this.extras = extras;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Returns the value stored as rank by setPercent.
     */
    public int getPercent() {
        return rank;
    }

    /**
     * The float is cut down to an int, so 87.9 is stored as 87 and -0.5 as 0.
     */
    public void setPercent(float rank) {
        this.rank = (int) rank;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
