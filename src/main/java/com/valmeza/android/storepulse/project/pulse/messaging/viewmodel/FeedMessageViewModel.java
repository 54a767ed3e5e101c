/*
 * Supplies an observable list of comments from the local comment store, selected by a message id
 * when one is set and otherwise by a form id parsed to a long.
 */
package com.valmeza.android.storepulse.project.pulse.messaging.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

public class FeedMessageViewModel extends ViewModel {
    private String messageId;
    private String formId;

    /**
     * The branch is chosen when this is called, so the setters must run first; a null or empty
     * messageId falls through to the form query.
     */
    public LiveData<List<Comment>> getMessages() {
        if (!TextUtils.isEmpty(messageId))
            return DataFactory.getInstance().getCommentDao().observeMessageComments(messageId);
        return DataFactory.getInstance().getCommentDao().observeFormComments(StorePulseUtils.parseLongOrDefault(formId));
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
