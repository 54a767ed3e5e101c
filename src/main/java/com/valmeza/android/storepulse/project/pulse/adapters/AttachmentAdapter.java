/*
 * Shows a list of attachments in a RecyclerView, each row with a title, a type icon, a tinted
 * anchor icon and a separator. The adapter runs in one of two modes fixed at construction: plain
 * path strings, or FileReference items when useItems is true. Binding stores the row position as
 * the item view's tag. The holder's click reads that tag back, encodes the item as a path with a
 * suffix such as .html, .spilt, .summary or .exportpdf, and hands it to openAttachment.
 * openAttachment strips the suffix and uses it to choose a web view, an in-app viewer, a PDF
 * download or the generic attachment opener.
 */
package com.valmeza.android.storepulse.project.pulse.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmeza.android.components.activities.WebViewActivity;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.notice.FileReference;
import com.valmeza.android.storepulse.project.web.AttachmentOpener;
import com.valmeza.android.storepulse.project.web.UrlManager;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.DownloadAttachmentTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentHolder> {
    /**
     * Feed whose title, project id and message type are used when opening summaries, split links
     * and PDF exports.
     */
    private final PulseFeed projectInfo;
    private static final String TAG = "AttachmentAdapter";
    private ArrayList<String> paths;
    private Context context;
    private ArrayList<FileReference> items;
    /**
     * Passed as the unique key for every path-mode attachment; it stays empty in item mode.
     */
    private String actionCode = "";
    /**
     * Selects item mode; when false, paths is the data source for counting, binding and clicks.
     */
    private boolean useItems = false;


    /**
     * Path-mode constructor: the list must be an ArrayList because it is cast, and items stays
     * null, so useItems keeps its false default.
     */
    public AttachmentAdapter(Context context, List<String> path, String actionCode, PulseFeed info) {
        this.context = context;
        this.paths = (ArrayList<String>) path;
        projectInfo = info;
        this.actionCode = actionCode;
    }

    /**
     * Item-mode constructor: paths is left null, so this adapter only has a data source when
     * useItems is true, and the list must be an ArrayList because of the cast.
     */
    public AttachmentAdapter(Context context, List<FileReference> path, boolean useItems, PulseFeed info) {
        this.context = context;
        projectInfo = info;
        this.items = (ArrayList<FileReference>) path;
        this.useItems = useItems;
    }

    /**
     * Decodes the PNG for a file extension from the assets under attachment_icons, e.g. type pdf
     * reads attachment_icons/pdf.png. A missing asset falls back to html.png, and if that also
     * fails the result is null. Whichever stream ended up open is closed in the finally block.
     */
    private Bitmap loadIcon(Context context, @NonNull String type) {
        InputStream istr = null;
        Bitmap bitmap;
        AssetManager assetManager = context.getAssets();
        try {
            istr = assetManager.open("attachment_icons/" + type + ".png");
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException ex) {
            AppLogger.error(TAG, ex.getMessage());
            istr = null;
            try {
                istr = assetManager.open("attachment_icons/html.png");
                bitmap = BitmapFactory.decodeStream(istr);
            } catch (IOException e) {
                AppLogger.logException("AttachmentAdapter", ex);
                bitmap = null;
            }
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException ex) {
                    AppLogger.error(TAG, ex.getMessage());
                }
            }
        }
        return bitmap;
    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public AttachmentHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attach_item, parent, false);
        return new AttachmentHolder(view);
    }

    /**
     * Holds a row's views and opens that row's attachment when the whole item view is tapped.
     */
    class AttachmentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        CustomTextView title;
        View separator;
        ImageView anchorIcon;

        AttachmentHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.attach_image);
            anchorIcon = (ImageView) view.findViewById(R.id.anchor);
            title = (CustomTextView) view.findViewById(R.id.tv_attach_txt);
            separator = view.findViewById(R.id.vSeparator);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position was stored as the tag by bindAttachment, so the click acts on the data
            // bound last to this view.
            int index = (int) view.getTag();
            if (!useItems) {
                openAttachment(paths.get(index), actionCode);
            } else {
                FileReference fr = items.get(index);
                if ("FILE".equalsIgnoreCase(fr.getType())) {
                    openAttachment(fr.getEntity(), fr.getFileKey());
                } else if ("URL".equalsIgnoreCase(fr.getType())) {
                    if (fr.getEntity().startsWith("http")) {
                        openAttachment(fr.getEntity() + ".html", fr.getFileKey());
                    } else {
                        openAttachment(fr.getEntity() + ".spilt", fr.getName());
                    }
                } else if ("VIEW_SUMMERY".equalsIgnoreCase(fr.getType())) {
                    openAttachment(fr.getEntity() + ".summary", fr.getFileKey());
                } else if ("EXPORT_TO_PDF".equalsIgnoreCase(fr.getAction())) {
                    openAttachment(fr.getEntity() + ".exportpdf", fr.getFileKey());
                }
            }
        }

    }

    @Override
    public void onBindViewHolder(AttachmentHolder holder, int position) {
        bindAttachment(holder, position);
    }

    /**
     * Builds the row title and icon for a position. In path mode, a path ending in .html keeps
     * everything before .html as its title. Otherwise the last path segment is taken and
     * everything up to the first underscore is dropped, e.g. /files/42_report.pdf gives
     * report.pdf. Exceptions are logged and leave the row partly bound.
     */
    public void bindAttachment(AttachmentHolder holder, int position) {
        try {
            String title;
            if (!useItems) {
                String filePath = paths.get(position);
                if (filePath.endsWith(".html")) {
                    title = filePath.substring(0, filePath.lastIndexOf(".html"));
                } else {
                    String[] sliptFileName = filePath.split("/");
                    title = sliptFileName[sliptFileName.length - 1];
                    sliptFileName = title.split("_", 2);
                    if (sliptFileName.length == 2) {
                        title = sliptFileName[1];

                    }
                }
                holder.title.setText(title);
                // The text after the last dot picks the icon, so report.pdf gives pdf. With no
                // dot, lastIndexOf is -1 and the whole title is used, which falls back to html.png
                // if no asset has that name.
                String type = title.substring(title.lastIndexOf(".") + 1);
                holder.icon.setImageBitmap(loadIcon(context, type));
            } else {
                FileReference fr = items.get(position);
                // The title comes from the name for FILE and URL rows, from string resources for
                // the summary and PDF rows, and is empty otherwise.
                if ("FILE".equalsIgnoreCase(fr.getType())) {
                    title = fr.getName();

                } else if ("URL".equalsIgnoreCase(fr.getType())) {
                    title = fr.getName();

                } else if ("VIEW_SUMMERY".equalsIgnoreCase(fr.getType())) {
                    title = context.getString(R.string.VIEW_SUMMARY);
                } else if ("EXPORT_TO_PDF".equalsIgnoreCase(fr.getAction())) {
                    title = context.getString(R.string.EXPORT_TO_PDF);
                } else {
                    title = "";
                }
                holder.title.setText(title);
                String filename = fr.getEntity();
                // Summary and PDF rows use drawable icons tinted with the theme's
                // POSITIVE_ACTION_COLOR; other rows take their icon from the entity's extension.
                if ("VIEW_SUMMERY".equalsIgnoreCase(fr.getType())) {
                    holder.icon.setImageResource(R.drawable.summary);
                    holder.icon.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
                } else if ("EXPORT_TO_PDF".equalsIgnoreCase(fr.getAction())) {
                    holder.icon.setImageResource(R.drawable.export_pdf);
                    holder.icon.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
                } else {
                    if (!StorePulseUtils.isEmptyString(filename)) {
                        String type = filename.substring(filename.lastIndexOf(".") + 1);
                        holder.icon.setImageBitmap(loadIcon(context, type));
                    } else {
                        holder.icon.setImageBitmap(loadIcon(context, ""));
                    }
                }
            }
            holder.title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.anchorIcon.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_IN);
            // Read back by AttachmentHolder.onClick to find the tapped item.
            holder.itemView.setTag(position);
            // Only the last row hides its separator; VISIBLE is set explicitly because recycled
            // holders keep their previous state.
            if (position == getItemCount() - 1) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }
        } catch (Exception exp) {
            AppLogger.logException("AttachmentAdapter", exp);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list of the active mode, since the other list may be null.
        if (!useItems)
            return paths.size();
        else
            return items.size();
    }

    /**
     * Routes on the suffix added by onClick and strips it before use. .html goes to openInViewer,
     * and .summary opens WebViewActivity with the bare URL. .spilt wraps the value with buildUrl
     * first and flags forSplitAttachment. .exportpdf downloads into the attachments directory as
     * ProjectSummary_ followed by the project id and .pdf. Anything else, including unsuffixed
     * FILE entities and path-mode paths, is opened by name through AttachmentOpener with the given
     * key.
     */
    private void openAttachment(@NonNull String filePath, String uniqueKey) {
        if (filePath.endsWith(".html")) {
            openInViewer(filePath.substring(0, filePath.lastIndexOf(".html")), context.getString(R.string.ATTACHMENT));
        } else if (filePath.endsWith(".summary")) {
            String webUrl = filePath.substring(0, filePath.lastIndexOf(".summary"));
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("Web_URL", webUrl);
            intent.putExtra("TITLE", projectInfo.getTitle());
            context.startActivity(intent);
        } else if (filePath.endsWith(".spilt")) {
            String webUrl = filePath.substring(0, filePath.lastIndexOf(".spilt"));
            webUrl = buildUrl(webUrl);
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("Web_URL", webUrl);
            intent.putExtra("forSplitAttachment", "");
            intent.putExtra("TITLE", projectInfo.getTitle());
            context.startActivity(intent);
        } else if (filePath.endsWith(".exportpdf")) {
            String webUrl = filePath.substring(0, filePath.lastIndexOf(".exportpdf"));
            DownloadAttachmentTask task = new DownloadAttachmentTask(context, webUrl, StorePulseUtils.getAttachmentsDirectory(context), "ProjectSummary_" + projectInfo.getProjectId() + ".pdf", false);
            task.execute();

        } else {
            // The last path segment becomes the file title, e.g. dir/sub/a.pdf gives a.pdf.
            String[] sliptFileName = filePath.split("/");
            String title = sliptFileName[sliptFileName.length - 1];

            AttachmentOpener.openAttachment(context, "", title, "ACP", uniqueKey);
        }
    }

    @NonNull
    private String buildUrl(String webUrl) {
        String fileUrl = "";
        try {
            fileUrl = String.format("%1$s/service/redirect/redirectUrl?domainId=%2$s&type=PROJ_URL&key=%3$s&dataMap=%4$s&msgType=%5$s&authToken=%6$s",
                    StorePulseUtils.getServerUrl(context),
                    StorePulseUtils.getDomainId(context),
                    String.valueOf(projectInfo.getProjectId()),
                    StorePulseUtils.urlEncode(webUrl),
                    projectInfo.getMessageType(), StorePulseUtils.getAuthToken(context));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return fileUrl;
    }

    private void openInViewer(@NonNull String webUrl, String title) {

        UrlManager urlManager = new UrlManager(context);
        // The link is opened only when UrlManager.handleUrl returns true for it.
        if (urlManager.handleUrl(webUrl)) {
            AttachmentOpener attachmentOpener = new AttachmentOpener(context);
            attachmentOpener.openLink(webUrl);
        }
    }
}
