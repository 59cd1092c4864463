/*
 * Lets the user choose company or individual sign-up and passes the country code from the previous
 * screen to the matching first step. Both tappable layouts share one click listener, and the
 * country code is read in Init before any click can use it.
 */
package com.teltario.newaa.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;

public class SignUpSelectAccountTypeActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;

    private ConstraintLayout mCompany;
    private ConstraintLayout mIndividual;
    private String mCountryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_select_account_type);
        findViews();
        setupToolbar();
        Init();
    }

    private void Init() {
        mCompany.setOnClickListener(this);
        mIndividual.setOnClickListener(this);
        // Null when the extra is absent; it is forwarded as is to whichever step is chosen.
        mCountryId = getIntent().getStringExtra("COUNTRY_ID");
    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mCompany = (ConstraintLayout) findViewById(R.id.layout_sign_up_company);
        mIndividual = (ConstraintLayout) findViewById(R.id.layout_sign_up_individual);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on other views fall through and do nothing.
        switch (v.getId()) {
            case R.id.layout_sign_up_company:
                choiceCompanyType();
                break;
            case R.id.layout_sign_up_individual:
                choiceIndividualType();
                break;
            default:
                break;
        }
    }

    // for individual
    private void choiceIndividualType() {
        Intent intent = new Intent(this, SignUpIndividualStep1Activity.class);
        intent.putExtra("COUNTRY_ID", mCountryId);
        startActivity(intent);
    }

    // for company
    private void choiceCompanyType() {
        Intent intent = new Intent(this, SignUpCompanyStep1Activity.class);
        intent.putExtra("COUNTRY_ID", mCountryId);
        startActivity(intent);
    }
}
