/*
 * Second step of a form flow. It receives form data from the previous screen, fills in the
 * customer name and phone from two text fields, and passes the data on to the photo-upload screen.
 * The form object moves between screens as a Serializable intent extra, and this screen only adds
 * fields to it.
 */
package com.teltario.newaa.pba;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.pba.model.PBAFormData;
import com.teltario.newaa.util.UiUtil;
import com.google.gson.Gson;

public class PBAFormAddCustomerInfoActivity extends AppCompatActivity {

    private EditText mEtCustomerName;
    private EditText mEtPhone;
    private Button mBtnNextStep;
    private PBAFormData mPbaFormData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pba_form_add_customer_info);

        Intent intent = getIntent();
        // This may be null if the launching intent did not include the extra. The click handler
        // then forwards null without filling anything in.
        mPbaFormData = (PBAFormData) intent.getSerializableExtra("PBAFormData");

        findViews();
        setupToolbar();
        setupView();
    }

    private void setupView() {
        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PBAFormAddCustomerInfoActivity.this,PBAFormUploadPhotoActivity.class);
                // Empty text fields are stored as empty strings, not null.
                if (mPbaFormData != null) {
                    String name = mEtCustomerName.getText().toString();
                    String phone = mEtPhone.getText().toString();
                    mPbaFormData.setCustomerName(name);
                    mPbaFormData.setPhone(phone);
                    // Clears any earlier image list so that the upload step always starts with no
                    // photos.
                    mPbaFormData.setImageLists(null);
                }

                final Bundle bundle = new Bundle();

                bundle.putSerializable("PBAFormData", mPbaFormData);
                intent.putExtras(bundle);
                // Logs the whole form, customer name and phone included, as JSON.
                Log.d("NewAA_V1.0", "PBA_FORM_DATA: " + new Gson().toJson(mPbaFormData));
                startActivity(intent);
            }
        });
    }

    private void findViews() {
        mBtnNextStep = findViewById(R.id.btn_next_step);
        mEtCustomerName = findViewById(R.id.et_customer_name);
        mEtPhone = findViewById(R.id.et_customer_phone);
    }
    private void setupToolbar() {
        // Fullscreen mode
        UiUtil.setFullscreenMode(this);
        // Get toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        // Add back button
        ActionBar actionBar = getSupportActionBar();
        // Turns on the up arrow. onOptionsItemSelected maps it to onBackPressed.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
