/*
 * Callback through which a chosen category or document entry is reported.
 */
package com.valmeza.android.storepulse.project.documents.model;

public interface DocumentSelectListener {
    void onDocumentSelected(DocumentItem item);
}
