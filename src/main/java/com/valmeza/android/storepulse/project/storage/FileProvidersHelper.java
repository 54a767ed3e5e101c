/*
 * Shared helpers for the file browser: a process-wide singleton keeps the set of selected paths
 * and the allowed extensions, and static builders turn storage roots, media folders and File
 * arrays into LibraryFileModel entries. A recent-paths set is stored in this class's own
 * SharedPreferences file. Icons are resolved in two steps: the path's extension becomes a MIME
 * type through the platform MimeTypeMap, then the static table below turns it into a PNG name
 * under the app's assets. Call init before getInstance when specific extensions matter, because
 * getInstance otherwise creates an instance with an empty extension list.
 */
package com.valmeza.android.storepulse.project.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.filebrowser.model.LibraryFileModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class FileProvidersHelper {
    public static FileProvidersHelper instance;
    /**
     * MIME type to asset icon base name; several types share one name, e.g. the four AVI types all
     * give "avi". Filled once in the static block and only read afterwards.
     */
    private static ArrayMap<String, String> mimeExtensions = new ArrayMap<>(0);

    /**
     * Paths currently chosen in the browser, flipped one at a time by toggleSelection.
     */
    public HashSet<String> selectedPaths = new HashSet<>(0);
    /**
     * Within this class it is only read by isZipAllowed.
     */
    public ArrayList<String> allowedExtensions;

    /**
     * put returns the previous value for the key, so registering the same MIME type twice throws;
     * inside the static block that makes class initialization fail with
     * ExceptionInInitializerError.
     */
    private static void registerMimeType(String mimetype, String extension) {
        if (mimeExtensions.put(mimetype, extension) != null)
            throw new RuntimeException(mimetype + " already registered!");
    }

    static {
        // Keys must be unique but icon names may repeat, so both audio types here resolve to the
        // "mp3" icon.
        registerMimeType("application/ogg", "mp3");
        registerMimeType("application/x-flac", "mp3");

        registerMimeType("application/pdf", "pdf");

        registerMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        registerMimeType("application/msword", "doc");
        registerMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "doc");

        registerMimeType("application/x-troff-msvideo", "avi");
        registerMimeType("video/avi", "avi");
        registerMimeType("video/msvideo", "avi");
        registerMimeType("video/x-msvideo", "avi");
        registerMimeType("video/mpeg", "mpeg");

        registerMimeType("image/png", "png");

        // Any extension the platform maps to text/plain, such as txt, therefore also gets the csv
        // icon.
        registerMimeType("text/plain", "csv");
        registerMimeType("application/vnd.ms-excel", "csv");
        registerMimeType("text/x-csv", "csv");
        registerMimeType("application/csv", "csv");
        registerMimeType("application/x-csv", "csv");
    }

    /**
     * Private, so instances come only from init or getInstance.
     */
    private FileProvidersHelper(ArrayList<String> allowedExtensions) {
        this.allowedExtensions = allowedExtensions;
    }

    /**
     * Replaces any earlier instance, dropping its selection; each call starts with an empty
     * selectedPaths.
     */
    public static void init(ArrayList<String> allowedExtensions) {
        instance = new FileProvidersHelper(allowedExtensions);
        instance.selectedPaths = new HashSet<>(0);
    }

    /**
     * Lazily creates an instance with an empty extension list when init was never called, so
     * isZipAllowed then returns false.
     */
    public static FileProvidersHelper getInstance() {
        if (instance == null)
            instance = new FileProvidersHelper(new ArrayList<String>(0));
        return instance;
    }

    /**
     * Entries are added in a fixed order: the primary storage root as "Internal Storage", possibly
     * that root again as "External Storage", then Downloads and DCIM when they exist, then
     * Pictures, Music and Video when found.
     */
    public static ArrayList<LibraryFileModel> getStorageLocations(Context context) {
        ArrayList<LibraryFileModel> storageLocations = new ArrayList<>(0);
        LibraryFileModel temp;
        File directory;

        // internal storage
        storageLocations.add(new LibraryFileModel(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "Internal Storage", R.drawable.ic_storage));

        //external storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The removable check and the path both refer to the primary storage directory, so
            // this entry has the same path as the first one.
            if (Environment.isExternalStorageRemovable()) {
                storageLocations.add(new LibraryFileModel(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        "External Storage", R.drawable.ic_sd_card));
            }
        }

        //download directory
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The label comes from File.getName, i.e. the last segment of the public folder's
            // path.
            storageLocations.add(new LibraryFileModel(directory.getAbsolutePath(), directory.getName(), R.drawable.ic_sd_card));
        }

        //dcim directory
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).exists()) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            storageLocations.add(new LibraryFileModel(directory.getAbsolutePath(), directory.getName(), R.drawable.ic_sd_card));
        }

        // picture
        if ((temp = getPictureDirectory(context)) != null) {
            storageLocations.add(temp);
        }

        // music
        if ((temp = getMusicDirectory(context)) != null) {
            storageLocations.add(temp);
        }

        // video
        if ((temp = getVideoDirectory(context)) != null) {
            storageLocations.add(temp);
        }

        return storageLocations;

    }

    /**
     * If the images query returns at least one row, the entry carries the MediaStore content URI
     * instead of a path; otherwise it falls back to the public Pictures folder when it exists, and
     * returns null when neither applies. The empty projection is enough because only the presence
     * of a row is checked.
     */
    private static LibraryFileModel getPictureDirectory(Context context) {
        // The query sits outside the try, so an exception thrown by it reaches getStorageLocations
        // instead of being logged here.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{}, null, null, null);
        LibraryFileModel libraryFileModel = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                libraryFileModel = new LibraryFileModel("Pictures", R.drawable.ic_sd_card, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else {
                if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).exists()) {
                    libraryFileModel = new LibraryFileModel(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), "Pictures", R.drawable.ic_sd_card);
                }
            }
        } catch (Exception e) {
            Log.e(FileProvidersHelper.class.getSimpleName(), "getPictureDirectory: ", e);
        } finally {
            // The finally block closes the cursor on every path, including after a logged
            // exception.
            if (cursor != null)
                cursor.close();
        }

        return libraryFileModel;
    }

    /**
     * Same decision as getPictureDirectory, using the audio content URI, the public Music folder
     * and the label "MUSIC".
     */
    private static LibraryFileModel getMusicDirectory(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{}, null, null, null);
        LibraryFileModel libraryFileModel = null;

        try {

            if (cursor != null && cursor.moveToFirst()) {
                libraryFileModel = new LibraryFileModel("MUSIC", R.drawable.ic_sd_card, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            } else {
                if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).exists()) {
                    libraryFileModel = new LibraryFileModel(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(), "MUSIC", R.drawable.ic_sd_card);
                }
            }

        } catch (Exception e) {
            Log.e(FileProvidersHelper.class.getSimpleName(), "getMusicDirectory: ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return libraryFileModel;
    }

    /**
     * Same decision as getPictureDirectory, using the video content URI, the public Movies folder
     * and the label "Video".
     */
    private static LibraryFileModel getVideoDirectory(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{}, null, null, null);
        LibraryFileModel libraryFileModel = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                libraryFileModel = new LibraryFileModel("Video", R.drawable.ic_sd_card, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            } else {
                if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).exists()) {
                    libraryFileModel = new LibraryFileModel(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath(), "Video", R.drawable.ic_sd_card);
                }
            }
        } catch (Exception e) {
            Log.e(FileProvidersHelper.class.getSimpleName(), "getVideoDirectory: ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return libraryFileModel;
    }

    /**
     * One model per file, in array order; an empty array gives an empty list.
     */
    public static ArrayList<LibraryFileModel> fromFiles(File[] files) {
        ArrayList<LibraryFileModel> fileModels = new ArrayList<>(0);
        for (File f : files) {
            fileModels.add(new LibraryFileModel(f));
        }
        return fileModels;
    }

    /**
     * Flips membership: a selected path is removed, any other path is added.
     */
    public void toggleSelection(String filePath) {
        if (isSelected(filePath)) selectedPaths.remove(filePath);
        else selectedPaths.add(filePath);
    }

    public boolean isSelected(String filePath) {
        return selectedPaths.contains(filePath);
    }

    /**
     * One preferences file named after this class, private to the app.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FileProvidersHelper.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Merges the given paths into the stored set. clear() removes every key in this preferences
     * file before writing, so "recent" is the only key kept. apply writes asynchronously.
     */
    public void addRecent(Context context, HashSet<String> recent) {
        Set<String> recentNow = getRecent(context);
        recentNow.addAll(recent);
        final SharedPreferences.Editor edit = getPreferences(context).edit();
        edit.clear();
        edit.putStringSet("recent", recentNow);
        edit.apply();
    }

    public Set<String> getRecent(Context context) {
        // Returns the default empty set when nothing has been stored yet.
        return getPreferences(context).getStringSet("recent", new HashSet<String>(0));
    }

    /**
     * Example: "/sdcard/report.pdf" gives "pdf", then "application/pdf", then "pdf", and
     * attachment_icons/pdf.png is loaded. An unknown extension, an unmapped MIME type or a failed
     * asset load all end at the generic local-file icon.
     */
    public Drawable getFileIcon(Context context, String filePath) {
        String extension = getExtension(filePath);
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        String mimetype = mtm.getMimeTypeFromExtension(extension);
        String name = mimeExtensions.get(mimetype);
        if (name != null) {
            Bitmap asset = loadAssetIcon(context, name);
            if (asset != null) return new BitmapDrawable(context.getResources(), asset);
        }
        return getDrawableSafe(context, R.drawable.ic_local_file_icon);
    }

    /**
     * On NotFoundException it retries with the generic local-file icon.
     */
    private Drawable getDrawableSafe(Context context, int id) {
        try {
            return ContextCompat.getDrawable(context, id);
        } catch (Resources.NotFoundException e) {
            return ContextCompat.getDrawable(context, R.drawable.ic_local_file_icon);
        }
    }

    /**
     * The dot is searched only in the last path segment and must not be its first character:
     * "/a/b.tar.gz" gives "gz", "/dir.v2/file" gives "" and ".nomedia" gives "".
     */
    private String getExtension(String filePath) {
        String retr = "";
        String name = filePath;
        int lastIndexOf = name.lastIndexOf('/');
        if (lastIndexOf >= 0) name = name.substring(lastIndexOf + 1);
        lastIndexOf = name.lastIndexOf('.');
        if (lastIndexOf > 0) retr = name.substring(lastIndexOf + 1);
        return retr;
    }

    /**
     * True only when the list holds the exact string "zip"; the comparison is case-sensitive.
     */
    public boolean isZipAllowed() {
        return allowedExtensions.contains("zip");
    }

    /**
     * Returns null when the asset cannot be opened (the IOException is logged) or when
     * BitmapFactory cannot decode it; callers must check for null.
     */
    public static Bitmap loadAssetIcon(Context context, @NonNull String name) {
        InputStream stream = null;
        Bitmap image = null;
        try {
            AssetManager mngr = context.getAssets();
            stream = mngr.open(String.format("attachment_icons/%s.png", name));
            image = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            Log.e("getAssetImage", e.getMessage());
        } finally {
            // The stream is closed in finally whether decoding succeeded or not, and a failure
            // while closing is only logged.
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e("getAssetImage", e.getMessage());
                }
        }
        return image;
    }
}
