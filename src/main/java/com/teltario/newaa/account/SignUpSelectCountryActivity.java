/*
 * Builds a code-to-name country map for each known region from paired string arrays, then lets the
 * user change the preselected region or country through two list dialogs. The order in onCreate
 * matters: findRegionAndCountry must fill mRegions and mRegionsInfo before Init walks them to
 * preselect from the locale. The current region's map, the chosen code and the texts of the two
 * fields are kept in step by Init and both dialogs. The Next button forwards only mCountryId.
 */
package com.teltario.newaa.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Picks a region and a country, defaulting both from the device locale, then moves to the choice of
 * account type with the chosen country code.
 */
public class SignUpSelectCountryActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mTerritory;
    private EditText mCountry;
    private Button mCheckCompany;
    private Toolbar mToolbar;

    private List<String> mRegions;
    /**
     * Maps a region name to its country code to name map; insertion order is kept, so a dialog row
     * index matches the same position in keySet and values.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> mRegionsInfo;
    private LinkedHashMap<String, String> mCountries;
    /**
     * Stays null when the locale matched no region and the user has not picked one, and is then
     * forwarded as null.
     */
    private String mCountryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_select_country);
        findViews();
        setupToolbar();
        findRegionAndCountry();
        Init();
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        mToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void Init() {
        mTerritory.setFocusable(false);
        mTerritory.setOnClickListener(this);
        mCountry.setFocusable(false);
        mCountry.setOnClickListener(this);
        mCheckCompany.setOnClickListener(this);
        // From Android N the primary locale comes from the locale list; earlier versions use the
        // single configuration locale.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
        String countryIsoCode = locale.getCountry();
        // The first region whose map contains the locale's country code wins. If none does,
        // mCountries stays null and mCountryId stays unset, and opening the country dialog
        // then asks for a region first.
        for (String region : mRegions) {
            LinkedHashMap<String, String> countryList = mRegionsInfo.get(region);
            // The lookup upper-cases the code, but mCountryId stores it exactly as the locale
            // returned it.
            String country = countryList.get(countryIsoCode.toUpperCase());
            if (country != null) {
                mCountries = countryList;
                mTerritory.setText(region);
                mCountry.setText(country);
                mCountryId = countryIsoCode;
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void findRegionAndCountry() {
        mRegionsInfo = new LinkedHashMap<>();
        mRegions = Arrays.asList(getResources().getStringArray(R.array.region));
        for (String region : mRegions) {
            // Regions are matched case-insensitively; a region name that is none of these three
            // gets no entry in mRegionsInfo.
            if (region.equalsIgnoreCase("Asia")) {
                Map<String, String> dataInfo = Util.toMap(
                        getResources().getTextArray(R.array.AsiaCode),
                        getResources().getTextArray(R.array.Asia)
                );
                // The cast requires Util.toMap to return a LinkedHashMap; any other Map type
                // throws ClassCastException here.
                mRegionsInfo.put(region, (LinkedHashMap<String, String>) dataInfo);
            } else if (region.equalsIgnoreCase("Europe")) {
                Map<String, String> dataInfo = Util.toMap(
                        getResources().getTextArray(R.array.EuropeCode),
                        getResources().getTextArray(R.array.Europe)
                );
                mRegionsInfo.put(region, (LinkedHashMap<String, String>) dataInfo);
            } else if (region.equalsIgnoreCase("Middle East Region and Africa Region")) {
                Map<String, String> dataInfo = Util.toMap(
                        getResources().getTextArray(R.array.MiddleEastRegionAndAfricaRegionCode),
                        getResources().getTextArray(R.array.MiddleEastRegionAndAfricaRegion)
                );
                mRegionsInfo.put(region, (LinkedHashMap<String, String>) dataInfo);
            }
        }
    }

    private void findViews() {
        mTerritory = (EditText) findViewById(R.id.et_territory);
        mCountry = (EditText) findViewById(R.id.et_country);
        mCheckCompany = (Button) findViewById(R.id.bt_check_company);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_territory:
                showSelectTerritoryDialog();
                break;
            case R.id.et_country:
                showSelectCountryDialog();
                break;
            case R.id.bt_check_company:
                verifyToNext();
                break;
            default:
                break;
        }
    }

    private void verifyToNext() {
        Intent intent = new Intent(this, SignUpSelectAccountTypeActivity.class);
        intent.putExtra("COUNTRY_ID", mCountryId);
        startActivity(intent);
    }

    private void showSelectTerritoryDialog() {
        // Rows follow mRegions order, so which indexes mRegions directly.
        CharSequence[] region = mRegions.toArray(new CharSequence[mRegions.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_region))
                .setCancelable(true)
                .setItems(region, (dialog, which) -> {
                    String territoryItem = mRegions.get(which);
                    mTerritory.setText(territoryItem);
                    LinkedHashMap<String, String> countries = mRegionsInfo.get(territoryItem);
                    // Reference comparison: picking the region already shown keeps the current
                    // country, while picking another region resets the country to that region's
                    // first entry.
                    if (mCountries != countries) {
                        mCountries = countries;
                        // The first key in insertion order becomes the new country, e.g. the first
                        // code in that region's code array.
                        mCountryId = mCountries.keySet().toArray()[0].toString();
                        mCountry.setText(mCountries.get(mCountryId));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.show();
    }

    private void showSelectCountryDialog() {
        // Without a region there is no country list yet, so the region dialog opens instead.
        if (mCountries == null) {
            showSelectTerritoryDialog();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Rows come from values() in insertion order, so row which pairs with the key at the same
        // index in keySet.
        CharSequence[] country = mCountries.values().toArray(new CharSequence[mCountries.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_region))
                .setCancelable(true)
                .setItems(country, (dialog, which) -> {
                    mCountryId = mCountries.keySet().toArray()[which].toString();
                    mCountry.setText(mCountries.get(mCountryId));
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.show();
    }
}
