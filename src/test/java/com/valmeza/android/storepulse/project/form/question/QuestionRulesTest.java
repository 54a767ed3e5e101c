/*
 * Builds question objects from server-style JSON with the app's Gson, then checks their validate
 * rules and how LinkFormHelper reads a stored answer back. Robolectric supplies the application
 * context that validate needs. The question helper stores an answer as a response array holding
 * one key/value item. The format helper wraps that answer in a mandatory text question of a given
 * format type, using a MM/dd/yyyy date pattern.
 */
package com.valmeza.android.storepulse.project.form.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The answer checks the responder runs before it moves on, and how a stored answer is read back. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A question as the server sends it, answered with value (null: unanswered). */
    private static <T extends BaseQuestion> T question(Class<T> type, String json, String value) {
        T q = StorePulseUtils.createGson().fromJson(json, type);
        // A null value leaves the answer text unset, which is how these tests model an unanswered
        // question.
        if (value != null) {
            q.setAnswerText("{\"response\":[{\"key\":\"" + value + "\",\"value\":\"" + value + "\"}]}");
        }
        return q;
    }

    private boolean format(String formatType, String value) {
        return question(FormatRule.class, "{\"questionId\":1,\"questionType\":\"T\",\"questionSubType\":\"S\",\"formatType\":\""
                + formatType + "\",\"format\":\"MM/dd/yyyy\",\"isMandatory\":\"Y\"}", value).validate(context);
    }

    @Test
    public void textAnswersMustBeGivenAndMatchTheirFormat() {
        // The rules, as checked below: FREE takes any text, but a mandatory question with no
        // answer fails. ZIP5 needs five digits, and ZIP54 needs five digits, a dash and four more.
        // EMAIL fails if any part of a semicolon-separated list is not an address. DATE needs
        // two-digit month and day.
        assertFalse(format("FREE", null));
        assertTrue(format("FREE", "anything"));
        assertFalse(format("ZIP5", "1234"));
        assertTrue(format("ZIP5", "12345"));
        assertFalse(format("ZIP54", "12345-678"));
        assertTrue(format("ZIP54", "12345-6789"));
        assertFalse(format("EMAIL", "a@b.com;not-a-mail"));
        assertTrue(format("EMAIL", "a@b.com;c@d.org"));
        assertFalse(format("DATE", "1/5/2024"));
        assertTrue(format("DATE", "01/05/2024"));
    }

    @Test
    public void numericAnswersMustLieInTheInclusiveRange() {
        String json = "{\"questionId\":2,\"questionType\":\"N\",\"minNum\":\"0\",\"maxNum\":\"20\",\"isMandatory\":\"N\"}";
        // The bounds are inclusive: 20 equals maxNum and passes, while 21 fails. A non-numeric
        // answer fails, and an unanswered question passes because isMandatory is N.
        assertTrue(question(NumericQuestion.class, json, "20").validate(context));
        assertFalse(question(NumericQuestion.class, json, "21").validate(context));
        assertFalse(question(NumericQuestion.class, json, "many").validate(context));
        assertTrue(question(NumericQuestion.class, json, null).validate(context));
    }

    @Test
    public void aRequiredRatingNeedsEveryRowRated() {
        ScaleQuestion rating = question(ScaleQuestion.class, "{\"questionId\":3,\"questionType\":\"R\",\"isMandatory\":\"Y\"}", null);
        rating.setAnswerText("{\"response\":[{\"optionId\":\"1\",\"value\":\"G\"},{\"optionId\":\"2\",\"value\":\"\"}]}");
        assertFalse(rating.validate(context));
        // The answer object is cleared before the second answer text is set, so the following
        // validate checks that second text and not the first.
        rating.setAnswerObject(null);
        rating.setAnswerText("{\"response\":[{\"optionId\":\"1\",\"value\":\"G\"},{\"optionId\":\"2\",\"value\":\"P\"}]}");
        assertTrue(rating.validate(context));
    }

    @Test
    public void anImpossibleDateDoesNotMatchTheDateFormat() {
        // Month 13 has the shape of MM/dd/yyyy but is not a real date, so the check has to go
        // beyond the pattern's shape.
        assertFalse(format("DATE", "13/05/2024"));
    }

    @Test
    public void aRequiredTotalLeftBlankFails() {
        TotalRule total = question(TotalRule.class, "{\"questionId\":4,\"questionType\":\"A\",\"formatType\":\"100-percent\",\"isMandatory\":\"Y\"}", null);
        // A mandatory 100-percent total whose rows are all empty must fail validate.
        total.setAnswerText("{\"response\":[{\"optionId\":\"0\",\"value\":\"\"},{\"optionId\":\"1\",\"value\":\"\"}]}");
        assertFalse(total.validate(context));
    }

    @Test
    public void storedAnswerItemsOfFileOrUrlTypeBecomeAttachments() {
        Answer answer = LinkFormHelper.parseResponse("T", "{\"response\":[{\"key\":\"Yes\",\"value\":\"Yes\"},"
                + "{\"key\":\"photo.png\",\"value\":\"F1\",\"type\":\"F\"},{\"key\":\"https://x\",\"value\":\"https://x\",\"type\":\"U\"}],"
                + "\"comment\":\"checked\"}");
        // For question type T, items typed F or U move to attachments in their order, and only the
        // plain Yes item stays in response; the comment is kept. For type F, an item without its
        // own type still becomes an F attachment, leaving response empty.
        assertEquals(1, answer.getResponse().size());
        assertEquals(2, answer.getAttachments().size());
        assertEquals("U", answer.getAttachments().get(1).getType());
        assertEquals("checked", answer.getComment());
        Answer file = LinkFormHelper.parseResponse("F", "{\"response\":[{\"key\":\"a.pdf\",\"value\":\"F2\"}]}");
        assertEquals("F", file.getAttachments().get(0).getType());
        assertEquals(0, file.getResponse().size());
    }
}
