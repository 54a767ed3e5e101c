/*
 * Provides a rich-text notes editor hosted in a WebView that loads a local HTML page. Formatting
 * and insert commands go to the page through RichEditor. The page reports formatting state back
 * through RichEditorJsBridge, which updates the matching bottom-toolbar button. The initial HTML
 * from the intent is applied once the page reports full progress. The tick button asks the page
 * for its HTML and returns it under "INITIAL_NOTES". The insertion and format buttons fill a panel
 * with NotesAction rows, and the table action opens NotesConfigurationActivity, whose row and
 * column counts come back through onActivityResult.
 */
package com.valmeza.android.components.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valmeza.android.components.views.RichTextEditor.ActionType;
import com.valmeza.android.components.views.RichTextEditor.RichEditor;
import com.valmeza.android.components.views.RichTextEditor.RichEditorInterface;
import com.valmeza.android.components.views.RichTextEditor.ui.ActionImageView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.notes.NotesAction;
import com.valmeza.android.storepulse.project.notes.NotesActionAdapter;
import com.valmeza.android.storepulse.project.notes.NotesActionListener;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class CustomNotesActivity extends LogoutActivity implements View.OnClickListener, NotesActionListener {

    private WebView webView;
    private LinearLayout formattingLayout;
    private View bottomToolbar;
    private RecyclerView actionRecyclerView;
    private String initialNotes = "";
    /**
     * This same bridge instance is registered with the WebView and passed to fetchHtml, so page
     * callbacks and HTML replies arrive on one object.
     */
    private RichEditorJsBridge jsInterface;
    private RichEditor richEditor;
    /**
     * This is invoked with the editor's current HTML. It returns that HTML to the caller as
     * RESULT_OK and closes the editor.
     */
    private RichEditorInterface.HtmlCallback notesCallback = new RichEditorInterface.HtmlCallback() {
        @Override
        public void onHtml(String html) {
            Intent result = new Intent();
            result.putExtra("INITIAL_NOTES", html);
            setResult(RESULT_OK, result);
            finish();
        }
    };
    /**
     * This request code identifies the table-size result in onActivityResult.
     */
    public static int NOTES_REQUEST_CODE = 1111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_notes);
        if (getIntent().hasExtra("INITIAL_NOTES")) {
            initialNotes = getIntent().getStringExtra("INITIAL_NOTES");
        }
        initViews();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.notes_container);
        bottomToolbar = findViewById(R.id.bottom_toolbar);
        formattingLayout = (LinearLayout) findViewById(R.id.formattingLayout);
        actionRecyclerView = (RecyclerView) findViewById(R.id.actionRecyclerView);
        actionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initToolbar();
        // setupWebView must run before setupActionImages, because it creates richEditor, which
        // each format button receives. In the other order the buttons would get null.
        setupWebView();
        setupActionImages();
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitleText(getString(R.string.NOTES));
        ImageButton ibUtilityBtn3 = (ImageButton) findViewById(R.id.ibUtilityBtn3);
        if (ibUtilityBtn3 != null) {
            ibUtilityBtn3.setVisibility(View.VISIBLE);
            ibUtilityBtn3.setImageResource(R.drawable.ic_tick);
            // The tick icon is tinted with the theme's header text colour so it matches the
            // toolbar.
            ibUtilityBtn3.setColorFilter(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"), PorterDuff.Mode.SRC_IN);
            ibUtilityBtn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.fetchHtml(jsInterface, notesCallback);
                }
            });
        }
    }

    private void setupActionImages() {
        ActionImageView actionBold = (ActionImageView) findViewById(R.id.actionBold);
        actionBold.setActivatedColor(R.color.colorAccent);
        actionBold.setDeactivatedColor(R.color.black);
        ActionImageView actionItalic = (ActionImageView) findViewById(R.id.actionItalic);
        actionItalic.setActivatedColor(R.color.colorAccent);
        actionItalic.setDeactivatedColor(R.color.black);
        ActionImageView actionUnderLine = (ActionImageView) findViewById(R.id.actionUnderLine);
        actionUnderLine.setActivatedColor(R.color.colorAccent);
        actionUnderLine.setDeactivatedColor(R.color.black);
        ActionImageView actionStrike = (ActionImageView) findViewById(R.id.actionStrike);
        actionStrike.setActivatedColor(R.color.colorAccent);
        actionStrike.setDeactivatedColor(R.color.black);
        actionBold.setOnClickListener(this);
        // Each format button is tagged with its ActionType, which is how RichEditorJsBridge finds
        // the button to update with findViewWithTag.
        actionBold.setTag(ActionType.BOLD);
        actionBold.setRichEditorAction(richEditor);
        actionItalic.setOnClickListener(this);
        actionItalic.setTag(ActionType.ITALIC);
        actionItalic.setRichEditorAction(richEditor);
        actionUnderLine.setOnClickListener(this);
        actionUnderLine.setTag(ActionType.UNDERLINE);
        actionUnderLine.setRichEditorAction(richEditor);
        actionStrike.setOnClickListener(this);
        actionStrike.setTag(ActionType.STRIKETHROUGH);
        actionStrike.setRichEditorAction(richEditor);
        setupInsertionButtons();
    }

    private void setupInsertionButtons() {
        ImageView notesInsertion = (ImageView) findViewById(R.id.notes_insertion);
        notesInsertion.setOnClickListener(this);
        ImageView notesFormat = (ImageView) findViewById(R.id.notes_format);
        notesFormat.setOnClickListener(this);
        View spaceView = findViewById(R.id.spaceView);
        spaceView.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new ProgressChromeClient());
        // JavaScript must be enabled for the page to call the bridge registered below under the
        // name "MRichEditor".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        jsInterface = new RichEditorJsBridge();
        webView.addJavascriptInterface(jsInterface, "MRichEditor");
        webView.loadUrl("file:///android_asset/richEditor.html");
        // RichEditor wraps the same WebView that was just pointed at the editor page.
        richEditor = new RichEditor(webView);
    }

    @Override
    public void onClick(View view) {
        // Format buttons are checked by type first. The other views are told apart by their id.
        if (view instanceof ActionImageView) {
            ((ActionImageView) view).performAction();
        } else if (view.getId() == R.id.notes_insertion) {
            showInsertionOptions();
        } else if (view.getId() == R.id.notes_format) {
            showFormatOptions();
        } else if (view.getId() == R.id.spaceView) {
            hideActionPanel();
        }
    }

    private void showInsertionOptions() {
        hideKeyboard();
        actionRecyclerView.setAdapter(new NotesActionAdapter(NotesAction.buildLineItems(), this));
        showActionPanel();
    }

    private void showFormatOptions() {
        hideKeyboard();
        actionRecyclerView.setAdapter(new NotesActionAdapter(NotesAction.buildBulletItems(), this));
        showActionPanel();
    }

    private void hideActionPanel() {
        hideKeyboard();
        // Clearing the adapter empties the panel before it is hidden.
        actionRecyclerView.setAdapter(null);
        formattingLayout.setVisibility(View.GONE);
    }

    private void showActionPanel() {
        hideKeyboard();
        formattingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(NotesAction action) {
        hideActionPanel();
        // The action's type code selects the command: 444 inserts a line, 333 a horizontal rule,
        // 222 a numbered list, and 111 asks for table dimensions.
        switch (action.type) {
            case 444:
                richEditor.insertLine();
                break;
            case 333:
                richEditor.insertHorizontalRule();
                break;
            case 222:
                richEditor.insertNumberedList();
                break;
            case 111:
                openNotesConfiguration();
                break;
            default:
        }
    }

    void openNotesConfiguration() {
        Intent goToTable = new Intent(this, NotesConfigurationActivity.class);
        startActivityForResult(goToTable, NOTES_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only for this request code, with RESULT_OK and data present, and only
        // once the editor exists.
        if (requestCode == NOTES_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            if (richEditor != null) {
                String r = data.getStringExtra("ROW");
                String c = data.getStringExtra("COL");
                // Columns are passed before rows. For example, ROW "2" and COL "3" call
                // insertTable(3, 2).
                richEditor.insertTable(StorePulseUtils.parseIntOrDefault(c), StorePulseUtils.parseIntOrDefault(r));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.pauseTimers affects every WebView in the process, so onResume must call
        // resumeTimers to restart them.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
    }

    class RichEditorJsBridge extends RichEditorInterface {
        @Override
        public void onActionStateChanged(ActionType type, String value) {
            // Action types with no tagged button in the bottom toolbar give null and are ignored.
            ActionImageView view = (ActionImageView) bottomToolbar.findViewWithTag(type);
            if (view != null) {
                view.updateState(type, value);
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // This runs on every report of 100. Any later page load in this WebView therefore
            // reapplies initialNotes, not the user's edits.
            if (newProgress == 100) {
                if (!TextUtils.isEmpty(initialNotes)) {
                    richEditor.setHtml(initialNotes);
                }
            }
        }
    }
}
