/*
 * Matrix question: its rows are NumericStep entries parsed from the sub-question JSON, and its
 * columns are the options. createAnswers builds a grid with one AnswerItem per row and option,
 * presetting cell values from the option defaults. getPoints sums the option points of every
 * filled cell. validate requires, for a required question, that every row of the stored response
 * passes isRowValid. The matrixRows field is shared: createAnswers always rebuilds it, and
 * isMatrixValid rebuilds it when the effective type is "V". isRowValid reads it by row index, so
 * the per-row types it uses come from the most recent parse.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class MatrixQuestion extends BaseQuestion {

    @SerializedName("stepStart")
    private String stepStart;
    @SerializedName("stepEnd")
    private String stepEnd;
    @SerializedName("stepSize")
    private String stepSize;
    @SerializedName("minNum")
    private String minNum;
    @SerializedName("maxNum")
    private String maxNum;
    @SerializedName("size")
    private String size;

    /**
     * Rows parsed from the sub-question JSON, indexed the same way as the rows of the response
     * grid.
     */
    private ArrayList<NumericStep> matrixRows;

    public String getSize() {
        return size;
    }

    public String getStepStart() {
        return stepStart;
    }

    public String getStepEnd() {
        return stepEnd;
    }

    public String getStepSize() {
        return stepSize;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public String getMinNum() {
        return minNum;
    }

    @Override
    public Answer getAnswerObject() {
        return super.getAnswerObject();
    }

    @Override
    public boolean validate(Context context) {
        super.validate(context);
        if (errors == null) errors = new ArrayList<>();
        if (!"Y".equals(readOnlyFlag)) {
            // Only a required question is checked for a complete matrix, and the single message
            // covers every incomplete row.
            if (this.isRequired() && !isMatrixValid()) {
                errors.add(context.getString(R.string.QN_ALL_MANDATORY));
            }
        }
        if (errors.size() > 0) {
            return false;
        } else {
            errors = null;
            return true;
        }
    }

    @Override
    public ArrayList<?> createAnswers(Context context) {
        ArrayList<Option> optionList = getOptionList(context);
        ArrayList<ArrayList<AnswerItem>> vmatrix = new ArrayList<>();

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // NumericStep objects rather than maps.
        matrixRows = new com.google.gson.Gson().fromJson(getSubQuestion(), new com.google.gson.reflect.TypeToken<ArrayList<NumericStep>>() {
        }.getType());

        if (matrixRows == null || optionList == null) {
            return vmatrix;
        }

        for (NumericStep subQn : matrixRows) {
            ArrayList<AnswerItem> row = new ArrayList<>(0);
            for (Option option : optionList) {
                String ansValue = null;
                AnswerItem obj = new AnswerItem();
                obj.setOptionId(option.getId());
                obj.setSubQnId(subQn.getId());
                obj.setSubQnText(subQn.getLabel());
                obj.setSubType(subQn.getType());
                // Option points are text and are parsed to a float with a fallback, so the later
                // sum works on numbers.
                obj.setOptionPoint(StorePulseUtils.parseFloatOrDefault(option.getPoints()).floatValue());
                obj.setKey(option.getLabel());


                // The preset value follows each row's own type when the effective type is "V", and
                // the question's subtype otherwise. For types M and O, the cell holds the option
                // key if the default is "true", or is empty otherwise. For G and T, it holds the
                // default text as given. Any other type leaves it empty.
                if (getEffectiveType().equals("V")) {
                    switch (subQn.getType()) {
                        case "M":
                        case "O":
                            ansValue = "true".equals(option.getDefaultValue()) ? option.getKey() : "";
                            break;
                        case "G":
                        case "T":
                            ansValue = option.getDefaultValue();
                            break;
                        default:
                            ansValue = "";
                    }
                } else {
                    switch (getQuestionSubType()) {
                        case "M":
                        case "O":
                            ansValue = "true".equals(option.getDefaultValue()) ? option.getKey() : "";
                            break;
                        case "G":
                        case "T":
                            ansValue = option.getDefaultValue();
                            break;
                        default:
                            ansValue = "";
                    }
                }
                obj.setValue(ansValue);
                row.add(obj);
            }
            vmatrix.add(row);
        }
        return vmatrix;

    }

    @Override
    public float getPoints(Context context) {
        Answer answer = getAnswerObject();
        float points = 0f;
        if (answer != null) {
            ArrayList<?> vmatrix = answer.getResponse();
            if (vmatrix != null && vmatrix.size() > 0) {
                points = 0f;
                for (int i = 0; i < vmatrix.size(); i++) {
                    // The response is cast to rows of AnswerItem, the shape createAnswers
                    // produces.
                    ArrayList vrow = (ArrayList) vmatrix.get(i);
                    for (int j = 0; j < vrow.size(); j++) {
                        AnswerItem cell = (AnswerItem) vrow.get(j);
                        if (!TextUtils.isEmpty(cell.getValue())) {
                            points += cell.getOptionPoint();
                        }

                    }
                }
            }
        }
        return points;
    }

    /**
     * Returns false when there is no answer or the response is empty. Otherwise every row must be
     * non-null, non-empty and pass isRowValid. For example, 3 rows with one failing gives a count
     * of 1 and returns false. Any exception is logged and treated as invalid.
     */
    private boolean isMatrixValid() {
        try {
            boolean retVal = false;
            Answer answer = getAnswerObject();

            // Rebuilds the row list so that isRowValid sees the per-row types even if
            // createAnswers has not run in this instance.
            if (getEffectiveType().equals("V")) { //getting all the sub rows for validation
                matrixRows = new com.google.gson.Gson().fromJson(subQuestion, new com.google.gson.reflect.TypeToken<ArrayList<NumericStep>>() {
                }.getType());
            }

            if (answer != null) {
                ArrayList<?> vmatrix = answer.getResponse();
                if (vmatrix != null && vmatrix.size() > 0) {
                    boolean[] matrix = new boolean[vmatrix.size()];
                    for (int i = 0; i < vmatrix.size(); i++) {
                        ArrayList vrow = (ArrayList) vmatrix.get(i);
                        matrix[i] = (vrow != null && vrow.size() > 0 && isRowValid(vrow, i));
                    }

                    /*need all elements to be true*/
                    int count = 0;
                    for (boolean ii : matrix) {
                        if (!ii)
                            count++;
                    }
                    retVal = count == 0;
                }
            }
            return retVal;
        } catch (Exception ex) {
            AppLogger.logError("MatrixQuestion", ex);
            return false;
        }
    }

    /**
     * A multi-option row (types O or M) passes as soon as one cell is filled; any other type needs
     * every cell filled. For example, the cells ["", "x"] pass for type M but fail at the first
     * cell for type T. The question subtype decides first, and for questionType "V" with parsed
     * rows, that row's own type overrides it.
     */
    private boolean isRowValid(ArrayList<AnswerItem> vrow, int rowAt) {
        boolean multiOption = false; /*flag for multiple type of option, atleast one should be filled*/
        if (questionSubType.equals("O") || questionSubType.equals("M")) {
            multiOption = true;
        }

        if (questionType.equals("V") && matrixRows != null) {
            // A response with more rows than matrixRows throws here, and isMatrixValid catches
            // that and reports the matrix as invalid.
            NumericStep currentSubRow = matrixRows.get(rowAt);
            if (currentSubRow.getType().equals("O") || currentSubRow.getType().equals("M")) {
                multiOption = true;
            } else {
                multiOption = false;
            }
        }
        for (int i = 0; i < vrow.size(); i++) {
            AnswerItem item = vrow.get(i);
            if (!multiOption) { /*all values must be filled*/
                if (item == null || TextUtils.isEmpty(item.getValue()))
                    return false;
            } else {
                if (item != null && !TextUtils.isEmpty(item.getValue()))
                    return true;
            }
        }

        // Reached only when the loop found no deciding cell: every cell was filled in the
        // all-cells mode, which gives true, or no cell was filled in the multi-option mode, which
        // gives false.
        return !multiOption;
    }


}
