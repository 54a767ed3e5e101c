/*
 * Pairs a document's details with a numeric result code. isApproved and isRejected each need an
 * exact match, and any other code is neither.
 */
package com.valmeza.android.storepulse.project.documents.model;

public class DocumentResult {
    DocumentDetails details;
    int code;

    public DocumentResult(DocumentDetails details, int code) {
        this.details = details;
        this.code = code;
    }

    public DocumentDetails getDetails() {
        return details;
    }

    public boolean isApproved() {
        return 111 == code;
    }

    public boolean isRejected() {
        return 333 == code;
    }
}
