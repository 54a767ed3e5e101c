/*
 * Runs the category and document-map deserializers over hand-written server replies under
 * Robolectric, then checks what they left in the document tables through DocumentDao. The
 * categories helper turns JSON text into a Gson tree and passes it to
 * CategoryDeserializer.parseResponse. emptyTables clears both tables before each test, because the
 * assertions count stored rows and the DAO comes from DataFactory's single shared instance.
 */
package com.valmeza.android.storepulse.project.document.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.project.dao.DocumentDao;
import com.valmeza.android.storepulse.project.documents.model.CategoryListResponse;
import com.valmeza.android.storepulse.project.documents.model.NavigationResponse;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The document server's replies are stored while they are parsed; the lists read the database. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDeserializersTest {

    /**
     * Parses the text with Gson's JsonParser and hands the tree to the deserializer, passing null
     * for its two remaining arguments.
     */
    private static CategoryListResponse categories(String json) {
        return new CategoryDeserializer(RuntimeEnvironment.getApplication()).parseResponse(new JsonParser().parse(json), null, null);
    }

    @Before
    public void emptyTables() {
        // Both tables are emptied so that counts such as one level-0 category or two root
        // documents come only from the reply parsed in the same test.
        DocumentDao dao = DataFactory.getInstance().getDocumentDao();
        dao.deleteCategories();
        dao.deleteModels();
    }

    @Test
    public void categoriesAreStoredByLevelWithTheirChildrenWrapped() {
        DocumentDao dao = DataFactory.getInstance().getDocumentDao();
        assertNotNull(categories("{\"status\":\"OK\",\"response\":{\"0\":{\"1\":{\"id\":1,\"name\":\"Ops\",\"children\":\"3,4\",\"lvlIdx\":0}},"
                + "\"1\":{\"3\":{\"id\":3,\"name\":\"Safety\",\"lvlIdx\":1}}}}"));
        assertEquals(1, dao.findCategoriesByLevel(0).size());
        // The children text "3,4" is stored with a comma at each end. A pattern with commas on
        // both sides, such as "%,3,%", therefore matches child 3 but not 13 or 33.
        assertEquals(",3,4,", dao.findCategoryById(1).getChildrenIds());
        // The parent of a category is found through the wrapped list.
        assertEquals(1, dao.toModel("%,3,%").getId());
        // A reply whose status is ER, with a message string as its response, makes parseResponse
        // return null instead of a response object.
        assertNull(categories("{\"status\":\"ER\",\"response\":\"Session expired\"}"));
    }

    @Test
    public void onlyListedDocumentsAreStored() {
        // The map holds documents 10, 11 and 12, but content lists 10 and 11 and dir lists only
        // 11. Only the listed documents are stored, so 12, a child of 11, is not.
        NavigationResponse r = new DocumentMapDeserializer(RuntimeEnvironment.getApplication()).parseResponse(new JsonParser().parse(
                "{\"status\":\"OK\",\"response\":{\"content\":[10,11],\"dir\":[11],\"docMap\":{"
                        + "\"10\":{\"id\":10,\"name\":\"A\",\"catId\":1,\"pDocId\":-1,\"docType\":\"F\",\"tags\":[\"x\"]},"
                        + "\"11\":{\"id\":11,\"name\":\"B\",\"catId\":1,\"pDocId\":-1,\"docType\":\"D\"},"
                        + "\"12\":{\"id\":12,\"name\":\"C\",\"catId\":1,\"pDocId\":11,\"docType\":\"F\"}}}}"), null, null);
        assertEquals(Arrays.asList(11), r.getResponse().getDirectories());
        DocumentDao dao = DataFactory.getInstance().getDocumentDao();
        // The two root documents of category 1 are 10 and 11, both with pDocId -1.
        assertEquals(2, dao.findRootModels(1).size());
        assertNull(dao.findModelById(12));
    }
}
