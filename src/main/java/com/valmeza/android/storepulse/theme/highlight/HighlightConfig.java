/*
 * Holds the single shared search-highlight setting: the text, whether matching ignores case, and
 * an active flag. configure sets all three and turns highlighting on, and setActive(false) turns
 * it off but keeps the text. getHighlightText, isHighlightEnabled, setHighlighted and setHighlight
 * forward to getText, isActive, setActive and configure.
 */
package com.valmeza.android.storepulse.theme.highlight;

public class HighlightConfig {
    private static final HighlightConfig INSTANCE = new HighlightConfig();
    private String text;
    private boolean caseInsensitive;
    private boolean active;

    public static HighlightConfig getInstance() {
        return INSTANCE;
    }

    private HighlightConfig() {
    }

    public void configure(String text, boolean caseInsensitive) {
        this.text = text;
        this.caseInsensitive = caseInsensitive;
        this.active = true;
    }

    public String getText() {
        return text;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getHighlightText() {
        return text;
    }

    public boolean isHighlightEnabled() {
        return active;
    }

    public void setHighlighted(boolean active) {
        setActive(active);
    }

    public void setHighlight(String text, boolean caseInsensitive) {
        configure(text, caseInsensitive);
    }
}
