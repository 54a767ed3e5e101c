/*
 * Lists a fixed set of app languages, marks the one saved in the shared preferences, and returns
 * the language the user picks to the caller. onCreate reads the saved code into
 * selectedLanguageCode. populateLanguages then builds the list and hands it to LanguageAdapter,
 * whose rows show a check icon where the code matches. A row click takes the code and name from
 * that row's ViewHolder and finishes with RESULT_OK; this activity saves nothing itself.
 */
package com.valmeza.android.rws.ess.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model2.KeyValue;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.List;

public class ESSLanguageSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = "$" + ESSLanguageSelectorActivity.class.getSimpleName() + "$";
    private ListView languageList;
    private ImageButton backButton;
    private TextView titleView;
    private TextView emptyView;
    private EditText searchField;
    private BaseActivity activity = this;
    /**
     * Starts as "", the code of the Default row, so Default is ticked when no language has been
     * saved.
     */
    private String selectedLanguageCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_language_selector_activity);
        try {
            languageList = (ListView) findViewById(R.id.lv_language);
            backButton = (ImageButton) findViewById(R.id.btn_home);
            titleView = (TextView) findViewById(R.id.tv_title);
            emptyView = (TextView) findViewById(R.id.tv_empty);
            searchField = (EditText) findViewById(R.id.et_search);
            // The ListView shows this empty view in place of rows while the adapter has no items.
            languageList.setEmptyView(emptyView);
            languageList.setOnItemClickListener(this);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    finish();
                }
            });

            SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
            // The saved code is copied only when ViewUtils.isBlank rejects it. Otherwise the empty
            // code stays and Default is checked.
            if (!ViewUtils.isBlank(prefs.getString(getString(R.string.AppLanguageCode), null))) {
                selectedLanguageCode = prefs.getString(getString(R.string.AppLanguageCode), selectedLanguageCode);
            }

            populateLanguages();

        } catch (final Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    private void populateLanguages() {
        // The first entry, "Default", has an empty code, and the order of the entries here is the
        // order shown on screen.
        ArrayList<KeyValue> languages = new ArrayList<>();

        KeyValue kV1 = new KeyValue();
        kV1.setCode("");
        kV1.setValue("Default");
        languages.add(kV1);

        KeyValue kV2 = new KeyValue();
        kV2.setCode("nl_NL");
        kV2.setValue("Dutch");
        languages.add(kV2);

        KeyValue kV3 = new KeyValue();
        kV3.setCode("en_US");
        kV3.setValue("English");
        languages.add(kV3);

        KeyValue kV4 = new KeyValue();
        kV4.setCode("fr_CA");
        kV4.setValue("French (Canada)");
        languages.add(kV4);

        KeyValue kV5 = new KeyValue();
        kV5.setCode("fr_FR");
        kV5.setValue("French (France)");
        languages.add(kV5);

        KeyValue kV6 = new KeyValue();
        kV6.setCode("de_DE");
        kV6.setValue("German (Germany)");
        languages.add(kV6);

        KeyValue kV7 = new KeyValue();
        kV7.setCode("pt_BR");
        kV7.setValue("Portuguese");
        languages.add(kV7);

        KeyValue kV8 = new KeyValue();
        kV8.setCode("ru_RU");
        kV8.setValue("Russian (Russia)");
        languages.add(kV8);

        KeyValue kV9 = new KeyValue();
        kV9.setCode("es_MX");
        kV9.setValue("Spanish (Mexico)");
        languages.add(kV9);

        KeyValue kV10 = new KeyValue();
        kV10.setCode("es_ES");
        kV10.setValue("Spanish (Spain)");
        languages.add(kV10);

        KeyValue kV11 = new KeyValue();
        kV11.setCode("sv_SE");
        kV11.setValue("Swedish (Sweden)");
        languages.add(kV11);

        // The adapter is an inner class, so its getView reads selectedLanguageCode directly from
        // this activity.
        LanguageAdapter languageAdapter = new LanguageAdapter(activity, languages);
        languageList.setAdapter(languageAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg) {
        // The result comes from the clicked row's ViewHolder, not from the adapter position.
        // getView refreshes code and name on every bind, so the tag matches the row shown. For
        // example, the French (Canada) row returns SEL_ITEM "French (Canada)" and SEL_ITEM_CODE
        // "fr_CA".
        LanguageAdapter.ViewHolder viewObject = (LanguageAdapter.ViewHolder) view.getTag();
        Intent intent = new Intent();
        intent.putExtra("SEL_ITEM", viewObject.name);
        intent.putExtra("SEL_ITEM_CODE", viewObject.code);
        setResult(RESULT_OK, intent);
        finish();

    }

    public class LanguageAdapter extends BaseAdapter {

        private List<KeyValue> items = null;
        private List<KeyValue> filteredItems = null;
        private LayoutInflater inflater;

        /**
         * @param context The context.
         * @param items The languages to be shown.
         */
        public LanguageAdapter(Context context, ArrayList<KeyValue> items) {

            // items keeps the full list, while every count, lookup and row reads filteredItems,
            // which starts as a copy of all items.
            this.items = items;

            this.filteredItems = new ArrayList<KeyValue>();
            this.filteredItems.addAll(this.items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from the KeyValue hash code, not from the position.
            return filteredItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Each row view is inflated once and then recycled. The ViewHolder stored as its tag
            // avoids repeating the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ess_language_selector_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.TV_text);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.im_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.code = filteredItems.get(position).getCode();
            holder.name = filteredItems.get(position).getValue();
            holder.nameView.setText(filteredItems.get(position).getValue());

            // The match is an exact string comparison with the saved code, so a saved "de_DE"
            // ticks only German (Germany). INVISIBLE keeps the icon's space, so the row text lines
            // up either way.
            if (selectedLanguageCode.equals(filteredItems.get(position).getCode())) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            protected TextView nameView;
            ImageView checkIcon;
            String code;
            String name;
        }
    }


}
