package com.valmeza.android.storepulse.project.filebrowser.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.storage.FileProvidersHelper;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This model represents the local file
 */
public class LibraryFileModel implements Serializable {
    /**
     * Equality and hashing use absolutePath only.
     */
    private String path = "";
    private String absolutePath = "";
    private String name = "";
    private long size;
    private long lastModified;
    private Uri uri;
    private int type = -1;
    private boolean selected = false;

    /**
     * File.length() and lastModified() return 0 for a missing file, so such a model shows a size
     * of 0.00 Kb.
     */
    public LibraryFileModel(File file) {
        this.path = file.getPath();
        this.absolutePath = file.getAbsolutePath();
        this.size = file.length();
        this.name = file.getName();
        this.lastModified = file.lastModified();
    }

    public LibraryFileModel(String path, String name, int type) {
        this(new File(path));
        // type, when not -1, is used as the icon drawable resource in getIconRes.
        this.type = type;
        this.name = name;
    }

    public LibraryFileModel(String path) {
        this(new File(path));
    }

    /**
     * Models built from a URI keep empty paths and zero size. isDirectory is false for them, and
     * equals sees only the empty absolutePath.
     */
    public LibraryFileModel(String name, int type, Uri uri) {
        this.type = type;
        this.name = name;
        this.uri = uri;
    }

    /**
     * Get absolute path of the file
     *
     * @return String Absolute path of the file
     */
    public String getAbsolutePath() {
        return absolutePath;
    }

    public int getType() {
        return type;
    }

    /**
     * Check if the file is Directory or not
     *
     * @return boolean If the current file is directory then return true
     */
    public boolean isDirectory() {
        // An empty path means a URI-based model, which never counts as a directory.
        if (!TextUtils.isEmpty(path)) {
            return new File(path).isDirectory();
        } else return false;
    }

    public boolean hasUri() {
        return uri != null;
    }

    public boolean isSupported() {
        // Directories always pass. Otherwise the extension is taken from absolutePath by
        // MimeTypeMap and must be in allowedExtensions.
        return (isDirectory() || FileProvidersHelper.getInstance().allowedExtensions.contains(MimeTypeMap.getFileExtensionFromUrl(absolutePath)));
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * If the file is directory then we can get the items count from this
     *
     * @return int If the file is directory then return the items count
     */
    public int countItems() {
        if (isDirectory()) {
            // listFiles returns null on an I/O error, which counts as 0 items.
            File[] content = new File(path).listFiles();
            if (content != null)
                return content.length;
        }
        return 0;
    }

    /**
     * Get the name of the file
     *
     * @return String File name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the size of the file
     *
     * @return String File Size
     */
    public String getFormattedSize() {
        return formatSize(this.size);
    }

    /**
     * Item count for directories and content URIs, formatted size for plain files.
     */
    public String getSubtitle(Context context) {
        // Directories count their entries and URIs count the rows of a query; anything else shows
        // its size. A failed or empty query reports "Empty", and the cursor is always closed.
        if (isDirectory()) return formatItemCount(context, countItems());
        else if (uri != null) {
            Cursor cursor = null;
            int count = 0;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{}, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
                Log.e("LibraryFileModel", "getFileItems: ", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return formatItemCount(context, count);
        }
        return getFormattedSize();
    }

    private String formatItemCount(Context context, int count) {
        // 0 gives "Empty", 1 gives "1 Item", 3 gives "3 Items".
        return count > 0 ? String.format("%d Item%s", count, count > 1 ? "s" : "") : "Empty";
    }

    /**
     * Check if the file is in selected state or not
     *
     * @return boolean File is in selected state
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Get the formatted last modified date
     *
     * @return String Last modified date
     */
    public String getFormattedDate() {
        String modifiedDate = "";
        if (lastModified != -1 && lastModified != 0) {
            Date date = new Date(lastModified);
            // 12-hour clock with an AM/PM marker, using the device locale.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault());
            modifiedDate = format.format(date);
        }
        return modifiedDate;
    }

    /**
     * Format file size
     *
     * @param size Provide size in byte
     * @return String size with a Kb, Mo or Go suffix, or empty when it is too large
     */
    @NonNull
    private String formatSize(long size) {
        // Sizes below 1 MiB are shown in Kb, so 512 bytes gives "0.50 Kb" and 1536 gives "1.50
        // Kb". 5242880 gives "5.00 Mo". From 1 TiB (1099511627776 = 1024^4) up, no suffix matches
        // and the result is empty.
        String suffix = null;

        float formattedSize = size;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // KB
        if (formattedSize < 0x100000) {
            suffix = "Kb";
            formattedSize /= 0x400; // 1024
        }
        // MB
        else if (formattedSize < 0x40000000) {
            suffix = "Mo";
            formattedSize /= 0x100000; // 1024 * 1024
        }
        // GB
        else if (formattedSize < 1099511627776L) {
            suffix = "Go";
            formattedSize /= 0x40000000; // 1024 * 1024 * 1024
        }

        return suffix != null ? decimalFormat.format(formattedSize) + " " + suffix : "";
    }

    @Override
    public String toString() {
        return absolutePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LibraryFileModel that = (LibraryFileModel) o;

        return absolutePath != null ? absolutePath.equals(that.absolutePath) : that.absolutePath == null;
    }

    @Override
    public int hashCode() {
        return absolutePath != null ? absolutePath.hashCode() : 0;
    }

    public int getIconRes() {
        // A type set by the constructor is used as the drawable itself. For -1, the icon comes
        // from the directory check.
        return getType() != -1 ? getType() : isDirectory() ? R.drawable.ic_local_folder : R.drawable.ic_local_file_icon;
    }
}
