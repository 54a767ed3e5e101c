/*
 * Question type that adds no fields or behaviour of its own to BaseQuestion.
 */
package com.valmeza.android.storepulse.project.form.question;

public class PlainQuestion extends BaseQuestion {

    public PlainQuestion() {

    }
}
