/*
 * Validates a free-text answer against a required flag and, for single-line input, a named format:
 * a date pattern, one or more emails, a five-digit ZIP or a ZIP+4. The JSON fields supply the
 * format type and the date pattern. validate reads the first response item of the answer object
 * and adds messages to the inherited errors list through addFormatError, which maps each format
 * type to its message. On success the errors list is reset to null; on failure it keeps the
 * messages.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FormatRule extends BaseQuestion {
    @SerializedName("size")
    private String size;
    @SerializedName("formatType")
    private String formatType;
    @SerializedName("columns")
    private String columns;
    @SerializedName("rows")
    private String rows;
    /**
     * Date pattern for the DATE type; the answer must parse with it and must also have exactly its
     * length.
     */
    @SerializedName("format")
    private String format;

    public String getSize() {
        return size;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getColumns() {
        return columns;
    }

    public String getRows() {
        return rows;
    }

    public String getFormat() {
        return format;
    }

    /**
     * The input layout code, taken from the question sub-type: "M" multi-line, "S" single-line.
     */
    public String getFormatCode() {
        return questionSubType;
    }

    /**
     * Returns false with the messages left in errors, or true with errors set to null. Only the
     * first response item is checked, so the text answer is expected there.
     */
    @Override
    public boolean validate(Context context) {
        super.validate(context);
        if (errors == null)
            errors = new ArrayList<>();
        // Answers of a read-only question are not checked, so only messages already in errors can
        // fail it.
        if (! "Y".equals(readOnlyFlag)) {
            // Empty means no answer object, no or an empty response list, or an empty value in the
            // first item.
            if(isRequired() && ( (getAnswerObject() == null
                    || getAnswerObject().getResponse() == null
                    || getAnswerObject().getResponse().size() <= 0
                    || TextUtils.isEmpty(((AnswerItem) getAnswerObject().getResponse().get(0)).getValue())))) {
                errors.add(context.getString(R.string.FIELD_MANDATORY));
                // An empty required answer also gets its format message when a format type is set.
                if (! TextUtils.isEmpty(formatType))
                    addFormatError(context, formatType);
            }

            // Format checks run only when the sub-type ends in "S" (single-line) and a response
            // item exists, so a multi-line "M" answer is never format-checked. Each check fails
            // for an empty or null value.
            if ( questionSubType.endsWith("S")
                    && getAnswerObject() != null
                    && getAnswerObject().getResponse() != null
                    && getAnswerObject().getResponse().size() > 0) {
                String response = ((AnswerItem) getAnswerObject().getResponse().get(0)).getValue();
                if (!TextUtils.isEmpty(formatType)) {
                    switch (formatType) {
                        case "DATE":
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                                // Non-lenient parsing rejects out-of-range fields such as month 13
                                // instead of rolling them into the next year.
                                sdf.setLenient(false);
                                // The length check catches short fields the parser accepts: with
                                // pattern "MM/dd/yyyy", "1/5/2020" parses but has 8 characters
                                // against 10, so it fails. A null pattern or unparseable text
                                // throws and lands in the catch.
                                if (sdf.parse(response) == null || response.length() != format.length())
                                    addFormatError(context, formatType);
                            } catch (Exception ex) {
                                addFormatError(context, formatType);
                            }
                            break;
                        case "EMAIL":
                            // One email message is added however many of the addresses fail.
                            if (!areValidEmails(response))
                                addFormatError(context, formatType);
                            break;
                        case "ZIP5":
                            try {
                                // Passes only with five characters and a parse result other than
                                // -1: "12345" passes, while "123456" fails on length.
                                if (!((response.length() == 5) && StorePulseUtils.parseIntOrDefault(response) != -1))
                                    addFormatError(context, formatType);
                            } catch (Exception e) {
                                addFormatError(context, formatType);
                            }
                            break;
                        case "ZIP54":
                            try {
                                // Splits on the hyphen: "12345-6789" gives "12345" and "6789",
                                // five and four characters, and passes. "123456789" has no second
                                // part, so indexing it throws and the catch adds the error.
                                if (!(response.split("-")[0].length() == 5
                                        && response.split("-")[1].length() == 4
                                        && StorePulseUtils.parseIntOrDefault(response.split("-")[0]) != -1
                                        && StorePulseUtils.parseIntOrDefault(response.split("-")[1]) != -1))
                                    addFormatError(context, formatType);
                            } catch (Exception e) {
                                addFormatError(context, formatType);
                            }
                            break;
                    }
                }
            }
        }
        if ( errors.size() > 0) {
            return false;
        }
        errors = null;
        return true;
    }

    private boolean areValidEmails(String emails) {
        if (TextUtils.isEmpty(emails))
            return false;
        String allEmails[] = emails.split(";");
        int count = allEmails.length;
        boolean result = true;
        if(count >= 1) {
            for (String email: allEmails) {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Adds the message for the given type; an unknown type adds nothing. The DATE message is
     * filled with the expected pattern.
     */
    private void addFormatError(Context context, String formatType) {
        switch (formatType) {
            case "DATE":
                errors.add(String.format(context.getString(R.string.DATE_TYPE_ERROR), format));
                break;
            case "EMAIL":
                errors.add(context.getString(R.string.EMAIL_VALIDATION_ERROR));
                break;
            case "ZIP5":
                errors.add(context.getString(R.string.ZIP5ERROR));
                break;
            case "ZIP54":
                errors.add(context.getString(R.string.ZIP54ERROR));
                break;
        }
    }
}
