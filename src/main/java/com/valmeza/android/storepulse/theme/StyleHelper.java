/*
 * Keeps the app's theme colors in a single shared instance. Color strings are stored in encrypted
 * preferences under this class's name, parsed into ints, cached in a static map and looked up by
 * key, with a resource default used when a key is missing or its value cannot be parsed.
 * applyStyle reads custom view attributes and uses those colors to set text color, background,
 * button drawables, tint and tab colors, with each step guarded on its own. It also highlights
 * matches of the configured search text in a TextView when HighlightConfig is active. getInstance
 * must run before any other method, because it creates the color cache.
 */
package com.valmeza.android.storepulse.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.views.CircularProgressBar;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.theme.highlight.HighlightConfig;
import com.valmeza.android.storepulse.theme.highlight.HighlightListener;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StyleHelper {

    private static StyleHelper instance;
    /**
     * Parsed ARGB ints keyed by color name. It is created together with the instance, so it stays
     * null until getInstance has been called once.
     */
    private static HashMap<String, Integer> colorCache;

    private StyleHelper() {
    }

    /**
     * The first call creates both the instance and the color cache. Later calls return the same
     * object and keep whatever the cache already holds.
     */
    public static StyleHelper getInstance() {
        if (instance == null) {
            instance = new StyleHelper();
            colorCache = new HashMap<>();
        }
        return instance;
    }

    /**
     * Reads the four stored theme colors and passes them through saveColors, which writes them
     * back and fills the cache. A stored value that fails to parse is cached as that key's
     * resource default.
     */
    public void loadColors(Context context) {

        SharedPreferences prefs = EncryptedSharedPreferences.open(context, StyleHelper.class.getName(), Context.MODE_PRIVATE);
        HashMap<String, String> map = new HashMap<>();
        map.put("HEADER_COLOR", prefs.getString("HEADER_COLOR", ""));
        map.put("HEADER_TEXT_COLOR", prefs.getString("HEADER_TEXT_COLOR", ""));
        map.put("POSITIVE_ACTION_COLOR", prefs.getString("POSITIVE_ACTION_COLOR", ""));
        map.put("NEGATIVE_ACTION_COLOR", prefs.getString("NEGATIVE_ACTION_COLOR", ""));

        saveColors(context, map);
    }

    /**
     * Copies the map because saveColors takes a HashMap, so the caller's map is not touched. Each
     * entry both replaces the cached color and is persisted.
     */
    public void applyTheme(Context context, Map<String, String> colors) {
        saveColors(context, new HashMap<>(colors));
    }

    /**
     * Same as loadColors. Until this or a save has run, getColor returns resource defaults only.
     */
    public void init(Context context) {
        loadColors(context);
    }

    /**
     * Re-applies the search highlight after a view's text changed.
     */
    public void refresh(TextView textView) {
        highlightText(textView);
    }

    /**
     * Save custom colors to cache and preferences
     */
    public void saveColors(Context context, HashMap<String, String> colors) {
        // Opens the same preference file that loadColors reads, so saved values are what the next
        // load finds. The cache is updated entry by entry right away, while the preference writes
        // are committed asynchronously by apply after the loop.
        SharedPreferences.Editor editor = EncryptedSharedPreferences.open(context, StyleHelper.class.getName(), Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : colors.entrySet()) {
            colorCache.put(entry.getKey(), parseColor(context, entry.getKey(), entry.getValue()));
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * Parse the color safely, falling back to the default color if the parsing failed
     */
    private int parseColor(Context context, String key, String color) {
        // Accepts values with or without a leading '#': "FF0000" becomes "#FF0000" and parses to
        // opaque red. Any failure, including a null value or a format Color.parseColor rejects,
        // falls through to the key's default color.
        try {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            return Color.parseColor(color);
        } catch (Exception e) {
        }

        return defaultColor(context, key);
    }

    /**
     * Default app color for the given key.
     */
    private int defaultColor(Context context, String key) {
        // Keys with no case of their own, and "dark_gray" itself, get dark_gray. For example,
        // defaultColor(ctx, "purple") returns the dark_gray resource.
        switch (key) {
            case "HEADER_COLOR":
                return ContextCompat.getColor(context, R.color.HEADER_COLOR);
            case "POSITIVE_ACTION_COLOR":
                return ContextCompat.getColor(context, R.color.POSITIVE_ACTION_COLOR);
            case "NEGATIVE_ACTION_COLOR":
                return ContextCompat.getColor(context, R.color.NEGATIVE_ACTION_COLOR);
            case "HEADER_TEXT_COLOR":
                return ContextCompat.getColor(context, R.color.HEADER_TEXT_COLOR);
            case "colorAccent":
                return ContextCompat.getColor(context, R.color.colorAccent);
            case "red":
                return ContextCompat.getColor(context, R.color.red);
            case "white":
                return ContextCompat.getColor(context, R.color.white);
            case "black":
                return ContextCompat.getColor(context, R.color.black);
            case "gray_text":
                return ContextCompat.getColor(context, R.color.gray_text);
            case "dark_gray":
            default:
                return ContextCompat.getColor(context, R.color.dark_gray);
        }
    }

    /**
     * Get the cached color or the default app color
     */
    public int getColor(String key) {
        // A cached value always wins, even one that came from a default. For an uncached key the
        // default is resolved through the application context on every call and is not added to
        // the cache.
        return (colorCache.containsKey(key)) ? colorCache.get(key) : defaultColor(ValmezaApplication.getInstance(), key);
    }

    public void applyStyle(@NonNull Activity activity) {
        applyStatusBarFlags(activity);
    }

    /**
     * Only on Lollipop and later is the window told to draw the system bar backgrounds. Older
     * versions are left unchanged, and any error is logged instead of thrown.
     */
    public void applyStatusBarFlags(@NonNull Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } catch (Exception ex) {
            AppLogger.error("RSPStyle", ex);
        }
    }

    /**
     * Apply styles to given view
     *
     * @param context The context
     * @param view    the view we want to style
     * @param attrs   the custom style attributes
     */
    public void applyStyle(Context context, View view, AttributeSet attrs) {

        try {
            if (view instanceof TextView) {
                ViewUtils.setTextFromAttributes((TextView) view, attrs);
            }

            // The styled attributes are read by index below. Each index has its own try block, so
            // a failure on one is logged and the remaining ones still run.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RFLX_STYLE, 0, 0);

            try {
                // Index 6 names a color key that is used as the text color, and only for
                // TextViews.
                String color = a.getString(6);
                if (!TextUtils.isEmpty(color)) {
                    applyTextColor(view, color);
                }
            } catch (Exception ex) {
                AppLogger.error("RSPStyle", ex);
            }

            try {
                // Index 0 names a color key that is used as a plain background color.
                String color = a.getString(0);
                if (!TextUtils.isEmpty(color)) {
                    view.setBackgroundColor(getColor(color));
                }
            } catch (Exception ex) {
                AppLogger.error("RSPStyle", ex);
            }

            try {
                // Index 1 selects a button drawable. It runs after the plain background color, so
                // when both are set and the value matches, the drawable replaces that color.
                String background = a.getString(1);
                if (!TextUtils.isEmpty(background)) {
                    applyBackground(view, background);
                }
            } catch (Exception ex) {
                AppLogger.error("RSPStyle", ex);
            }

            try {
                // Index 7 names a tint color key, used only for ImageView or CircularProgressBar.
                String tint = a.getString(7);
                if (!TextUtils.isEmpty(tint)) {
                    applyTint(view, tint);
                }
            } catch (Exception ex) {
                AppLogger.error("RSPStyle", ex);
            }

            try {
                // Index 4 names a color key for tab indicator and selected tab text, used only for
                // TabLayout.
                String color = a.getString(4);
                if (!TextUtils.isEmpty(color)) {
                    applyTabColors(view, color);
                }
            } catch (Exception ex) {
                AppLogger.error("RSPStyle", ex);
            }

            try {
                // Index 2 must equal "Y", in any case, to highlight. Views implementing
                // HighlightListener get restoreWatcher called after the highlighted text has been
                // set.
                if (HighlightConfig.getInstance().isActive() && view instanceof TextView) {
                    String highlight = a.getString(2);
                    if ("Y".equalsIgnoreCase(highlight)) {
                        highlightText((TextView) view);
                        if (view instanceof HighlightListener) {
                            ((HighlightListener) view).restoreWatcher();
                        }
                    }
                }
            } catch (Exception ex) {
                AppLogger.error("RSPStyle", ex);
            }

            // Releases the TypedArray only after the last getString, because it cannot be read
            // once recycled.
            a.recycle();
        } catch (Exception ex) {
            AppLogger.error("RSPStyle", ex);
        }
    }

    private void applyTextColor(View view, String textColor) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getColor(textColor));
        }
    }

    /**
     * Only "POSITIVE" or "+" and "NEGATIVE" or "-" are recognised. Any other value leaves the
     * view's background as it was.
     */
    private void applyBackground(View view, String background) {
        if (TextUtils.isEmpty(background)) {
            return;
        }
        switch (background) {
            case "POSITIVE":
            case "+":
                view.setBackground(createButtonDrawable(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR")));
                break;
            case "NEGATIVE":
            case "-":
                view.setBackground(createButtonDrawable(StyleHelper.getInstance().getColor("NEGATIVE_ACTION_COLOR")));
                break;
        }
    }

    /**
     * An ImageView is tinted with SRC_IN, so only its non-transparent pixels take the color. A
     * CircularProgressBar gets the color for its bar and a half-alpha copy as its background, so
     * an opaque alpha of 255 becomes round(127.5) = 128.
     */
    private void applyTint(View view, String color) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(getColor(color), PorterDuff.Mode.SRC_IN);
        } else if (view instanceof CircularProgressBar) {
            ((CircularProgressBar) view).setColor(getColor(color));
            view.setBackgroundColor(adjustAlpha(getColor(color), 0.5f));
        }
    }

    private void applyTabColors(View view, String color) {
        // Unselected tab text uses gray_text, while the selected tab text and the indicator use
        // the given color.
        if (view instanceof TabLayout) {
            ((TabLayout) view).setSelectedTabIndicatorColor(getColor(color));
            ((TabLayout) view).setTabTextColors(getColor("gray_text"), getColor(color));
        }
    }

    /**
     * Create a new 'button' drawable for the specified color
     */
    private StateListDrawable createButtonDrawable(int baseColor) {
        // Initialize a new StateListDrawable
        StateListDrawable drawable = new StateListDrawable();

        // Create the drawable for the normal state
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(baseColor);
        normal.setCornerRadius(5.0f);

        // The pressed look is the same color at 60% alpha, so 255 becomes 153. The pressed state
        // is added before the empty state set because StateListDrawable uses the first state that
        // matches, and an empty set matches every state.
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(adjustAlpha(baseColor, 0.6f));
        pressed.setCornerRadius(5.0f);

        // Add the drawable for select state. When pressed the button will become
        // translucent
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);

        // Add the drawable for default state
        drawable.addState(new int[]{}, normal);

        // Finally return the StateListDrawable
        return drawable;
    }

    /**
     * Helper method to adjust color alpha
     */
    private int adjustAlpha(int color, float factor) {
        // Only the alpha channel is scaled, and factor is meant to stay in 0..1 so the result fits
        // 0..255. For example, alpha 200 with factor 0.6 becomes 120.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    // Highlight text

    /**
     * Highlight all occurrences of a string in the text view.
     * The highlighting is only done if the highlight is enabled in the config.
     *
     * @param textView The text view in which we need to highlight the text
     */
    public void highlightText(TextView textView) {
        // Does nothing when highlighting is inactive or its text is null or empty.
        if (HighlightConfig.getInstance().isActive() && !TextUtils.isEmpty(HighlightConfig.getInstance().getText())) {
            String fullText = textView.getText().toString();
            // The same string is parsed as HTML twice, once into plain text for matching and once
            // into the Spannable that gets styled. Because both come from the same input, their
            // offsets agree, so match positions apply directly to the spannable.
            String cleanText = Html.fromHtml(fullText).toString();
            Spannable spannable = (Spannable) Html.fromHtml(fullText);

            // The configured text is quoted, so characters such as '.' or '(' match literally.
            // "(?i)" makes matching case-insensitive.
            String regex = (HighlightConfig.getInstance().isCaseInsensitive() ? "(?i)" : "") + Pattern.quote(HighlightConfig.getInstance().getText());
            // For example, "a.b" with case-insensitivity on becomes "(?i)\Qa.b\E", which matches
            // "A.B" but not "axb".
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(cleanText);
            // Each non-overlapping match gets two spans: the highlight background and black text.
            while (matcher.find()) {
                spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(textView.getContext(), R.color.text_highlight)),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            // Setting the text as SPANNABLE keeps the spans on the view's text.
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

}
