/*
 * Passes JSON bodies through the Retrofit converter that StorePulseUtils builds for each response
 * class, then checks the parsed fields. The replies share a status-and-response envelope in which
 * response is either an object with fields or a plain string. One reply type carries its status in
 * a META object instead.
 */
package com.valmeza.android.storepulse.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valmeza.android.storepulse.model.pulse.items.ProjectTypeResponse;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonResponse;
import com.valmeza.android.storepulse.model.session.GenericResponse;
import com.valmeza.android.storepulse.project.walk.TaskListResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.mime.TypedByteArray;

/** StorePulse replies read through the converter the app's services get (StorePulseUtils.createGsonConverter). */
@RunWith(RobolectricTestRunner.class)
public class PulseResponseDeserializerTest {

    @SuppressWarnings("unchecked")
    private static <T> T read(Class<T> type, String json) throws Exception {
        // A converter is made for the single target class. fromBody returns Object, so the result
        // is cast unchecked to that class. The body is UTF-8 bytes with a JSON MIME type, the form
        // Retrofit passes in.
        return (T) StorePulseUtils.createGsonConverter(RuntimeEnvironment.getApplication(), type)
                .fromBody(new TypedByteArray("application/json", json.getBytes(StandardCharsets.UTF_8)), type);
    }

    @Test
    public void okRepliesMapTheirPayloadAndErrorRepliesKeepTheirText() throws Exception {
        GenericResponse ok = read(GenericResponse.class, "{\"status\":\"OK\",\"response\":{\"message\":\"Saved\",\"userAuth\":null}}");
        assertEquals("OK", ok.getStatus());
        // With status OK, the message comes from the response object's message field.
        assertEquals("Saved", ok.getMessage());

        GenericResponse refused = read(GenericResponse.class, "{\"status\":\"ER\",\"response\":\"Session expired\"}");
        assertEquals("ER", refused.getStatus());
        // With status ER, a string response becomes the message.
        assertEquals("Session expired", refused.getMessage());

        // With status ER and an object response, nothing is kept: the response string is empty and
        // the response object is null.
        GenericResponse bare = read(GenericResponse.class, "{\"status\":\"ER\",\"response\":{\"message\":\"x\"}}");
        assertEquals("", bare.getResponseString());
        assertNull(bare.getResponse());
    }

    @Test
    public void buttonAndTaskRepliesCarryTheServersErrorText() throws Exception {
        ButtonResponse button = read(ButtonResponse.class, "{\"status\":\"OK\",\"response\":{\"errorMsg\":\"Already claimed\"}}");
        // An errorMsg inside an OK response is returned as the response string.
        assertEquals("Already claimed", button.getResponseString());
        // For ER, the plain string lands in getMessage, as it does for GenericResponse.
        assertEquals("Not allowed", read(ButtonResponse.class, "{\"status\":\"ER\",\"response\":\"Not allowed\"}").getMessage());

        TaskListResponse tasks = read(TaskListResponse.class, "{\"status\":\"OK\",\"response\":{\"taskList\":[{},{}]}}");
        // Two empty objects still count as two tasks.
        assertEquals(2, tasks.getTasks().size());
        // A taskResponse string given in place of a list is kept as it is.
        assertEquals("No tasks", read(TaskListResponse.class, "{\"status\":\"OK\",\"response\":{\"taskResponse\":\"No tasks\"}}").getTaskResponse());
    }

    @Test
    public void projectTypesTakeTheirStatusFromMetaWhenTheReplyHasNoStatus() throws Exception {
        ProjectTypeResponse types = read(ProjectTypeResponse.class,
                "{\"META\":{\"status\":\"OK\",\"message\":\"2 types\"},\"response\":{\"projectTypes\":[{\"PROJTYPE\":\"W\",\"PROJTYPEDESC\":\"Walk\"},{\"typeId\":\"T\"}]}}");
        // With no top-level status, both the status and the message come from META.
        assertEquals("OK", types.getStatus());
        assertEquals("2 types", types.getMessage());
        // Both entries count, even though they carry different keys.
        assertEquals(2, types.getProjectTypes().size());
    }
}
