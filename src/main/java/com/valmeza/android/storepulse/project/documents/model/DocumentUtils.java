/*
 * Reads the locally stored document tree through the document DAO: it loads a folder's contents,
 * fetches the saved navigator and builds a breadcrumb trail. collectAncestors climbs from an item
 * toward the root and appends each parent to the caller's list, nearest first. It switches from
 * the entry table to the category table when an entry's parentDocId is -1. It stops at a level-0
 * category or when a parent is not found.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.project.dao.DocumentDao;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DocumentUtils {

    /**
     * Returns the entries found for docIds first, then, when parent is a category, its child
     * categories from childrenIds; for any other parent only entries are returned. For example,
     * "4, 7,9" splits into 4, 7 and 9, because the regex strips spaces around each comma.
     */
    public static ArrayList<DocumentItem> loadDocuments(ArrayList<Integer> docIds, DocumentItem parent) {
        DocumentDao dao = DataFactory.getInstance().getDocumentDao();

        ArrayList<DocumentItem> items = new ArrayList<>();

        List<DocumentFile> cachedDocuments = dao.findModelsByIds(docIds);
        if (!StorePulseUtils.isEmptyList(cachedDocuments)) {
            items.addAll(new ArrayList<>(cachedDocuments));
        }
        if (parent instanceof DocumentCategory) {
            List<String> children = Arrays.asList(((DocumentCategory) parent).getChildrenIds().split("\\s*,\\s*"));
            List<DocumentCategory> cachedCategories = dao.findCategoriesByIds(children);
            if (!StorePulseUtils.isEmptyList(cachedCategories)) {
                items.addAll(new ArrayList<>(cachedCategories));
            }
        }
        return items;
    }

    public static DocumentNavigator getNavigator() {
        DocumentDao dao = DataFactory.getInstance().getDocumentDao();
        return dao.findLatestNavigator();
    }

    public static void collectAncestors(ArrayList<DocumentItem> breadCrumbs, DocumentItem doc) {
        DocumentDao dao = DataFactory.getInstance().getDocumentDao();

        if (doc instanceof DocumentFile) {
            DocumentFile model = (DocumentFile) doc;
            if (model.getParentDocId() == -1) {//find in categories
                DocumentCategory parent = dao.findCategoryById(model.getCategoryId());
                if (parent != null) {
                    breadCrumbs.add(parent);
                    // A level-0 category is the root, so the walk stops once it has been added.
                    if (parent.getLevel() != 0)
                        collectAncestors(breadCrumbs, parent);
                }
            } else {//find in models
                DocumentFile parent = dao.findModelById(model.getParentDocId());
                if (parent != null) {
                    breadCrumbs.add(parent);
                    // A parent entry with its own parent continues the walk in the entry table;
                    // otherwise its category is added and the walk moves on to categories.
                    if (parent.getParentDocId() != -1)//recursive search in model table
                        collectAncestors(breadCrumbs, parent);
                    else {// terminate recursive search for parents
                        DocumentCategory topLevel = dao.findCategoryById(parent.getCategoryId());
                        if (topLevel != null) {
                            breadCrumbs.add(topLevel);
                            if (topLevel.getLevel() != 0)
                                collectAncestors(breadCrumbs, topLevel);
                        }
                    }
                }
            }
        } else if (doc instanceof DocumentCategory) {
            DocumentCategory model = (DocumentCategory) doc;
            if (model.getLevel() == 0)
                return;
            else {
                // patterns matching a parent whose children list contains this id
                // Example: id 12 is tried as a whole entry at the start, middle or end of each
                // candidate parent's childrenIds, so "120" does not match.
                DocumentCategory parent = findParentCategory(dao, String.valueOf(doc.getId()));
                if (parent != null) {
                    breadCrumbs.add(parent);
                    collectAncestors(breadCrumbs, parent);
                }
            }
        }
    }

    /**
     * Tries each pattern in turn and returns the first category the DAO finds, or null when none
     * match. Lists that equal the id are checked first, then those that start with it, end with
     * it, and contain it in the middle.
     */
    private static DocumentCategory findParentCategory(DocumentDao dao, String id) {
        String[] patterns = {id, id + ",%", id + " %", "%," + id, "% " + id,
                "%," + id + ",%", "%," + id + " %", "% " + id + ",%", "% " + id + " %"};
        for (String pattern : patterns) {
            DocumentCategory parent = dao.toModel(pattern);
            if (parent != null)
                return parent;
        }
        return null;
    }
}
