package com.valmeza.android.components.views.RichTextEditor;

/**
 * Text formats the editor page reports and applies; command is the page's execCommand name.
 */
public enum ActionType {
    BOLD("bold"),
    ITALIC("italic"),
    UNDERLINE("underline"),
    STRIKETHROUGH("strikeThrough");

    private final String command;

    ActionType(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    /**
     * The type for a page command name, or null when none matches.
     */
    public static ActionType fromCommand(String command) {
        for (ActionType type : values()) {
            if (type.command.equalsIgnoreCase(command)) {
                return type;
            }
        }
        return null;
    }
}
