/*
 * Resolves display text for TextViews and keeps a process-wide LRU cache of resolved strings.
 * setContext must be called first, because every lookup goes through the stored context. When
 * AppPreferences key "114" is true, text comes from the cache, or else from a background lookup in
 * the string table that falls back to a packaged string resource. Otherwise the packaged resource
 * is used directly and the raw key is the last resort.
 */
package com.valmeza.android.storepulse.strings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.TextView;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.common.executor.BackgroundTask;
import com.valmeza.android.storepulse.common.executor.ExecutorProvider;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Keys are resource entry names; values are the resolved text.
 */
public final class StringCache extends LruCache<String, String> implements StringResolver {


    private static final AtomicReference<StringResolver> INSTANCE_REF = new AtomicReference<>();

    private Context context;

    @NonNull
    private static StringResolver createInstance() {
        // Max available VM memory in kilobytes.
        final long maxMemory = Runtime.getRuntime().maxMemory() / 1024;

        // Use 1/6th of the available memory for this memory cache.
        final int cacheSize = (int) (maxMemory / 6);
        // The capacity is a sixth of the maximum heap in kilobytes, while sizeOf charges each
        // entry the character length of its value.
        return new StringCache(cacheSize);
    }


    /**
     * Double-checked creation, so concurrent first calls build only one cache.
     */
    public static StringResolver getInstance() {
        if (INSTANCE_REF.get() == null) {
            synchronized (StringCache.class) {
                if (INSTANCE_REF.get() == null) {
                    INSTANCE_REF.set(createInstance());
                }
            }
        }
        return INSTANCE_REF.get();
    }
    private StringCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, String value) {
        return measureValue(key, value);
    }

    protected int measureValue(String key, String value) {
        return value.length();
    }

    /**
     * Looks up a string resource by entry name. Android returns 0 when no resource has that name,
     * which callers test with "> 0".
     */
    private int getResourceId( String sRID) {
        String mPackageName = context.getPackageName();
        int val = context.getResources().getIdentifier(sRID, "string", mPackageName);
        return val;
    }

    @Override
    public void setTextFromResource(@StringRes int resId, TextView view) {
        try {
            // An unknown id throws here. The exception is printed and the view is left unchanged.
            String entryName = context.getResources().getResourceEntryName(resId);
            setTextFromKey(entryName, view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setTextFromKey(String resKey, TextView view) {
        if (AppPreferences.getInstance().getBoolean("114")) {
            if (!TextUtils.isEmpty(resKey)) {
                String value = get(resKey);
                if (TextUtils.isEmpty(value)) {
                    // On a cache miss the lookup runs on the cached executor, and the view is
                    // filled later from the task's post-execute callback.
                    ExecutorProvider.getCachedExecutor().execute(new BackgroundTask<String, String>(resKey, true) {
                        @Override
                        protected String doInBackground(String data) {
                            String str = DataFactory.getInstance().getStringDao().getValue(data);
                            if (TextUtils.isEmpty(str)) {
                                // Falls back to the packaged resource when the table has no value
                                // or only an empty one.
                                int resourceID = getResourceId(data);
                                if (resourceID > 0) {
                                    str = context.getText(resourceID).toString();
                                }
                            }
                            // LruCache does not accept null values
                            if (str != null) {
                                StringCache.this.put(data, str);
                            }
                            return str;
                        }

                        @Override
                        protected void onPostExecute(String s, String v) {
                            view.setText(v);
                        }
                    });
                } else {
                    view.setText(value);
                }
            }
        } else {
            int resourceID = getResourceId(resKey);
            if (resourceID > 0) {
                view.setText(context.getText(resourceID));
            } else {
                // With no matching resource, the key itself is shown as the text.
                view.setText(resKey);
            }
        }
    }

    @Override
    public void setContext(Context appContext) {
        // Throws only when no context is stored yet and none is given; otherwise the argument
        // replaces the stored context.
        if (context == null && appContext ==  null) {
            throw new RuntimeException("Application Context is Mandatory");
        }
        this.context = appContext;
    }

}
