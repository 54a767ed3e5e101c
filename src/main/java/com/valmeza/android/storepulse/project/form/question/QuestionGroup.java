/*
 * Holds a named group of questions read from JSON, each entry a NamedValue in questionList, and is
 * Serializable so a group can be written with Java serialization.
 */
package com.valmeza.android.storepulse.project.form.question;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionGroup implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("questionList")
    private ArrayList<NamedValue> questionList;

    /**
     * Returns the field itself, so changes to the list change the group; null when the JSON had no
     * questionList.
     */
    public ArrayList<NamedValue> getQuestions() {
        return questionList;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
