/*
 * Shows document categories and files as an expandable tree of nested RecyclerViews. Tapping an
 * expand icon on a collapsed item fetches its children from the document server with Retrofit,
 * stores them on the item and marks it expanded. It then rebinds the row, and binding builds a
 * nested CategoryAdapter over those children. Nested adapters share the same selection listener,
 * context and horizontal scroll view. Expansion state lives on the DocumentItem objects, not in
 * the adapter. The context must be a LogoutActivity, because loading casts it to show and hide
 * progress.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.dataservices.DocumentRepoServices;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.documents.model.DocumentCategory;
import com.valmeza.android.storepulse.project.documents.model.DocumentFile;
import com.valmeza.android.storepulse.project.documents.model.DocumentItem;
import com.valmeza.android.storepulse.project.documents.model.DocumentSelectListener;
import com.valmeza.android.storepulse.project.documents.model.DocumentUtils;
import com.valmeza.android.storepulse.project.documents.model.NavigationIds;
import com.valmeza.android.storepulse.project.documents.model.NavigationResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private final static String LOG_TAG = "CategoryAdapter";
    /**
     * Passed down to every nested adapter so that any level can ask the outer scroll view to
     * relayout.
     */
    private final HorizontalScrollView scrollView;
    private ArrayList<DocumentItem> categories;
    private Context context;
    private DocumentSelectListener listener;

    public CategoryAdapter(ArrayList<DocumentItem> categories, DocumentSelectListener documentSelectListener,
                           final Context context, final HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
        // A null or empty list becomes an empty one, so getItemCount never has to deal with null.
        categories = StorePulseUtils.isEmptyList(categories) ? new ArrayList<DocumentItem>(0) : categories;
        // Copies the list so that later changes to the caller's list do not change this adapter's
        // rows. The items themselves are still shared with the caller.
        this.categories = new ArrayList<>(categories);
        this.context = context;
        this.listener = documentSelectListener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.category_item_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        DocumentItem _category = categories.get(position);

        if (_category instanceof DocumentCategory) {

        } else if (_category instanceof DocumentFile) {

        }

        // The expand icon appears only for items that report children. INVISIBLE rather than GONE
        // keeps its space, so titles stay lined up.
        if (_category.isHasChild()) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleExpand(holder);
                }
            });
        } else {
            holder.expandIcon.setVisibility(View.INVISIBLE);
        }

        // Expanded items rotate the icon 90 degrees and get a new nested adapter on each bind,
        // built from the children stored on the item.
        if (_category.isExpanded()) {
            holder.expandIcon.setRotation(90);
            holder.childList.setVisibility(View.VISIBLE);
            holder.childList.setAdapter(new CategoryAdapter(_category.getChildren(), listener, context, scrollView));
        } else {
            holder.childList.setVisibility(View.GONE);
            holder.expandIcon.setRotation(0);
        }

        holder.title.setText(_category.getName());
        holder.desc.setText(_category.getDescription());

        // Re-measure the enclosing scroll view once the description is laid out
        holder.desc.post(new Runnable() {
            @Override
            public void run() {
                scrollView.invalidate();
                scrollView.requestLayout();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the size of the copied list, so it never changes after construction.
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView expandIcon;
        ImageView icon;
        TextView title;
        TextView desc;
        RecyclerView childList;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            expandIcon = (ImageView) itemView.findViewById(R.id.ivExpand);
            icon = (ImageView) itemView.findViewById(R.id.documentIconIv);
            title = (TextView) itemView.findViewById(R.id.documentTitle);
            desc = (TextView) itemView.findViewById(R.id.documentDesc);
            childList = (RecyclerView) itemView.findViewById(R.id.childRecyclerView);
            childList.setLayoutManager(new LinearLayoutManager(context));

            // Reports the item bound to this row to the shared listener. The report is skipped
            // when no listener was given.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDocumentSelected(categories.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Collapsing needs no network call and keeps the fetched children on the item. Expanding waits
     * for loadChildren, which marks the item expanded only after a successful response.
     */
    private void toggleExpand(CategoryViewHolder holder) {
        DocumentItem item = categories.get(holder.getAdapterPosition());

        if (!item.isExpanded()) {
            loadChildren(item, holder.getAdapterPosition());
        } else {
            item.setExpanded(false);
            notifyItemChanged(holder.getAdapterPosition());
        }
    }

    /**
     * Shows progress through the LogoutActivity context, then builds the document service against
     * the document server URL. That same URL is also sent as the referer.
     */
    private void loadChildren(final DocumentItem item, final int position) {
        ((LogoutActivity) context).showProgress("");

        Class<DocumentRepoServices> cls = DocumentRepoServices.class;
        Class<NavigationResponse> generalCls = NavigationResponse.class;
        String server = StorePulseUtils.getDocServerUrl(context);
        String referer = StorePulseUtils.getDocServerUrl(context);

        DocumentRepoServices services = ApiClient.createServiceWithReferer(context, cls, generalCls, server, referer);

        HashMap<String, String> params = new HashMap<>(0);
        // The language parameter is a fixed value that is sent with every request.
        params.put("selectedLanguage", "-1,en_US");

        // A file asks for the children of its own id within its category. For example, file 15 in
        // category 7 sends pDocId=15 and catId=7, while category 7 alone sends catId=7.
        if (item instanceof DocumentFile) {
            params.put("pDocId", String.valueOf(item.getId()));
            params.put("catId", String.valueOf(((DocumentFile) item).getCategoryId()));
        } else {
            params.put("catId", String.valueOf(item.getId()));
        }

        // The request is sent with the domain id and auth token from StorePulseUtils, and the
        // result arrives through the callback below.
        services.getDocumentList(StorePulseUtils.getDomainId(context),
                StorePulseUtils.getAuthToken(context), params,
                new Callback<NavigationResponse>() {
                    @Override
                    public void success(NavigationResponse navigationResponse, Response response) {
                        // If the body or its response part is null, the item stays collapsed and
                        // only the progress is hidden.
                        if (navigationResponse != null && navigationResponse.getResponse() != null) {
                            NavigationIds navigation = navigationResponse.getResponse();
                            // Children are built from the returned directories with this item as
                            // their parent. Only then is the item marked expanded.
                            item.setChildren(DocumentUtils.loadDocuments(navigation.getDirectories(), item));
                            item.setExpanded(true);
                            // Uses the position captured when the request started. If rows moved
                            // in the meantime, a different row may be the one refreshed.
                            notifyItemChanged(position);
                        }
                        ((LogoutActivity) context).hideProgress();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the error is logged, progress is hidden and the item stays
                        // collapsed, so the user can tap the icon again to retry.
                        AppLogger.logError(LOG_TAG, error);
                        ((LogoutActivity) context).hideProgress();
                        item.setExpanded(false);
                    }
                });
    }
}
