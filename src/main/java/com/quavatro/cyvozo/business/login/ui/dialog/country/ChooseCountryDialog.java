/*
 * Shows a bottom dialog for picking a country or district. On construction it reads an area-code
 * XML asset chosen by the configured language and flattens the parsed per-letter groups into one
 * list. It also records the first index of each initial letter for the alphabet bar. Typing in the
 * search cell calls onSearchText, which swaps the list between the letter-indexed adapter and a
 * filtered search adapter. Tapping a row hands that row's CityInfo to the chosen listener and
 * closes the dialog.
 */
package com.quavatro.cyvozo.business.login.ui.dialog.country;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.common.audio.CityXmlParser;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.servicecenter.login.CountryChosenListener;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ChooseCountryDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener, ChooseCountryAutoComCell.OnSearchTextListener {
    private CountryChosenListener countryChosenListener;
    //手机语言
    private int languageType = 1; //1中文，2为英文
    /**
     * Sets the starting presentation: true shows countryAdapter with the alphabet bar, false shows
     * searchAdapter without it. Only language values 1 and 2 set it true.
     */
    private boolean useFullList = true;

    private GlobalTitleBar titleBar;
    private AlphabetListView alphabetListView;
    private ChooseCountryAutoComCell searchCell;
    private ReflectiveListAdapter<CityInfo> countryAdapter;
    private ReflectiveListAdapter<CityInfo> searchAdapter;

    /**
     * The same map object is passed to alphabetListView in the constructor, before loadCountries
     * fills it.
     */
    private HashMap<String,Integer> alphaIndexMap;//首字母和数组下标

    /**
     * Groups returned by the parser, keyed by the strings in alphaKeys; allCountries is built from
     * them in alphaKeys order.
     */
    private HashMap<String, ArrayList<CityInfo>> countriesByAlpha;
    private ArrayList<CityInfo> allCountries;
    private ArrayList<String> alphaKeys;

    public ChooseCountryDialog(Activity context) {
        super(context, R.style.BottomShowDialog);
        // Must come before loadCountries, which reads the assets through getOwnerActivity().
        setOwnerActivity(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_choose_country);
        this.titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString4(R.string.login_choose_country_district));
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }
        });
        this.searchCell = (ChooseCountryAutoComCell) findViewById(R.id.autotext_places);
        searchCell.setOnTextChangedListener(this);

        this.alphabetListView = (AlphabetListView) findViewById(R.id.tsc_aListView);

        TextView txt_overlay = (TextView) findViewById(R.id.txt_overlay);
        alphabetListView.setOverlay(txt_overlay);
        alphabetListView.listView.setOnItemClickListener(this);
        this.countryAdapter = new ReflectiveListAdapter<CityInfo>(CountryListCell.class);
        searchAdapter = new ReflectiveListAdapter<CityInfo>(CountryListAutoComCell.class);
        alphaIndexMap = new HashMap<String, Integer>();
        alphabetListView.setAlphabetIndex(alphaIndexMap);
        allCountries = new ArrayList<CityInfo>();

        // The integer resource current_language selects both useFullList and the asset file. Any
        // value other than 1 or 2 gives the plain list and the Chinese file.
        languageType = context.getResources().getInteger(R.integer.current_language);
        switch (languageType) {
            case 1:
                useFullList = true; break;
            case 2:
                useFullList = true; break;
            default:
                useFullList = false;
        }
        alphabetListView.alphabetBar.setVisibility(useFullList ? View.VISIBLE : View.GONE);
        alphabetListView.listView.setAdapter(useFullList ? countryAdapter : searchAdapter);
        loadCountries(languageType);
    }

    public void setOnCountryChosenListener(CountryChosenListener onCountryChosenListener) {
        this.countryChosenListener = onCountryChosenListener;
    }

    private void loadCountries(int languageType) {
        AssetManager am = getOwnerActivity().getAssets();
        InputStream is = null;
        try {
            String xmlName;
            // Language 2 reads the English file; 1 and any other value read the Chinese one.
            switch (languageType) {
                case 1:
                    xmlName = "areacode_cn.xml"; break;
                case 2:
                    xmlName = "areacode_en.xml"; break;
                default:
                    xmlName = "areacode_cn.xml";
            }
            is = am.open(xmlName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CityXmlParser parseXml = new CityXmlParser(is);
        ArrayList countries = new ArrayList();
        alphaKeys = parseXml.keys;
        countriesByAlpha = parseXml.citiesByKey;

        int i;
        // Appends each group's entries in key order, so entries sharing a key sit next to each
        // other in allCountries.
        for(i=0;i<alphaKeys.size();i++){
            String tempKey = alphaKeys.get(i);

            ArrayList<CityInfo> cityTempList = countriesByAlpha.get(tempKey);
            for(int j=0;j<cityTempList.size();j++){
                allCountries.add(cityTempList.get(j));
            }
        }

        // Records the index where each new initial letter starts by comparing the upper-cased
        // first pinyin character with the previous entry's. For pinyin "aa", "ab", "ba", the map
        // becomes A→0, B→2.
        for(i=0;i<allCountries.size();i++){
            CityInfo cityInfo = allCountries.get(i);
            // Each pinyin must be non-empty, or substring throws.
            String currentAlpha=cityInfo.pinyin.substring(0,1).toUpperCase(Locale.ENGLISH);

            CityInfo previous = null;
            if(i-1 >= 0){
                previous = allCountries.get(i-1);
            }

            // The empty string never equals a letter, so the first entry always opens a letter at
            // index 0.
            String previewStr="";
            if(previous!=null){
                previewStr=previous.pinyin.substring(0,1).toUpperCase(Locale.ENGLISH);
            }
            // If a letter reappears after a different one, its later start overwrites the earlier
            // index.
            if(!previewStr.equals(currentAlpha)){
                alphaIndexMap.put(currentAlpha,i);
            }
        }
        // Only the adapter attached at start gets the full list here, so countryAdapter stays
        // empty when useFullList is false.
        if (useFullList) {
            countryAdapter.setItems(allCountries);
        } else {
            searchAdapter.setItems(allCountries);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (countryChosenListener != null) {
            // Reads from whichever adapter is attached at that moment, so a tap during a search
            // returns the filtered entry at that position.
            countryChosenListener.onCountryChosen((CityInfo) parent.getAdapter().getItem(position));
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back id dismisses; any other id is ignored.
            case R.id.back:
                dismiss();
                break;
        }
    }

    @Override
    public void onSearchText(String text) {
        // Empty text restores the list shown at start, with the bar only when useFullList is
        // true.
        if (TextUtils.isEmpty(text)) {
            if (!useFullList) {
                searchAdapter.setItems(allCountries);
            }
            alphabetListView.listView.setAdapter(useFullList ? countryAdapter : searchAdapter);
            alphabetListView.alphabetBar.setVisibility(useFullList ? View.VISIBLE : View.GONE);
        } else {
            ArrayList<CityInfo> countries = filterCountries(text);
            // A query that matches nothing leaves the list and bar as they were, so the previous
            // results stay visible.
            if (!CollectionUtils.isEmpty(countries)) {
                searchAdapter.setItems(countries);
                alphabetListView.listView.setAdapter(searchAdapter);
                alphabetListView.alphabetBar.setVisibility(View.GONE);
            }
        }
    }

    private ArrayList<CityInfo> filterCountries(String keyword) {
        ArrayList<CityInfo> countries = new ArrayList<CityInfo>();
        // An empty or null keyword gives an empty list.
        if (!TextUtils.isEmpty(keyword)) {
            for (CityInfo countryInfo : allCountries) {
                // Case-sensitive substring match on name, kept in allCountries order; "land"
                // matches "Finland" but "Land" does not.
                if (countryInfo.name.contains(keyword)) {
                    countries.add(countryInfo);
                }
            }
        }
        return countries;
    }
}
