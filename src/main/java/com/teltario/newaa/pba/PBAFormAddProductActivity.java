/*
 * Collects product serial numbers for a form, checks them with a web API, and then moves on to a
 * customer-info screen. It starts with two fixed input fields and lets the user add more fields or
 * fill any field from a scanner screen. Fields are tracked in two maps keyed by a 1-based string
 * id, and the add, scan, validate and redraw steps all share them. The next-step button reads
 * every field in id order, needs at least two non-empty values, and runs the API call on a
 * background thread. Results come back on the UI thread, where errors are shown per field and the
 * field list is rebuilt from the returned numbers; only a result with no errors opens the next
 * screen with the collected numbers.
 */
package com.teltario.newaa.pba;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.pba.model.PBAFormData;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.XEditText;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.pba.PBACheckSnApi;
import com.teltario.newaa.webservice.item.pba.SnCheckNumber;
import com.teltario.newaa.webservice.item.pba.SnList;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBAFormAddProductActivity extends AppCompatActivity {

    /**
     * Key under which the form data is stored in the bundle handed to the next activity.
     */
    public static final String PBA_FORM_DATA = "PBAFormData";
    private Button mBtnAddProduct;
    private LinearLayout mLlProductAddOutter;
    private XEditText mEtProductSn1;
    private XEditText mEtProductSn2;
    private TextInputLayout mTilProductSn1;
    private TextInputLayout mTilProductSn2;
    private Button mBtnNextStep;
    private PBAFormData mPbaFormData;

    /**
     * Maps a 1-based string id ("1", "2", ...) to each serial-number field and its wrapping
     * layout; both maps are filled together, and getSnList relies on ids running without gaps from
     * "1" up to the map size.
     */
    private Map<String, EditText> mapProductSnEditTextViews = new HashMap<String, EditText>();
    private Map<String, TextInputLayout> mapProductSnTextInputLayout = new HashMap<String, TextInputLayout>();
    /**
     * Next id given to a field made by genAddProductSnForm; it starts at 3 because ids 1 and 2
     * belong to the layout fields, and rerenderUI resets it to 1 after removing every field.
     */
    private int mIndex = 3;
    /**
     * Request code for the scanner activity; onActivityResult only accepts results carrying this
     * same code.
     */
    private int mRequestCode = 0;

    private ProgressDialog mProgressDialog;
    /**
     * Snapshot of field values taken when next step is clicked, read by the background API call;
     * mSnListUi then holds the response, one entry per checked number, later pruned and used to
     * rebuild the fields.
     */
    private List<SnCheckNumber> mSnCheckNumbers;
    private List<SnList> mSnListUi = new ArrayList<SnList>();


    /**
     * Ids of the two fields declared in the layout, the same keys used in the maps.
     */
    public static class PRODUCT_SN_EDITS {
        public static String FIRST_EDIT_ID = "1";
        public static String SECOND_EDIT_ID = "2";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pba_form_add_product);

        // Starts with an empty form object that goToCustomerInfo fills before handing it on.
        mPbaFormData = new PBAFormData();
        // findViews must run first, since setupView attaches listeners to the views it looks up.
        findViews();
        setupToolbar();
        setupView();

    }

    private void setupView() {
        mBtnAddProduct.setText(String.format("+ %s", getResources().getString(R.string.pba_product_sn)));
        mBtnAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genAddProductSnForm(); // add one PBA product s/n text box for user to input
            }
        });

        // The right-hand drawable of each field opens the scanner and passes the field's id, so
        // the scanned value can be routed back to that field.
        mEtProductSn1.setDrawableRightListener(new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                openPbaScannerActivity(PRODUCT_SN_EDITS.FIRST_EDIT_ID);
            }
        });

        mEtProductSn2.setDrawableRightListener(new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                openPbaScannerActivity(PRODUCT_SN_EDITS.SECOND_EDIT_ID);
            }
        });

        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSnCheckNumbers = getSnList();
                int snCount = 0;
                // Index i maps to field id i+1 because getSnList builds the list in id order; for
                // example, fields "A", "", "B" mark field 2 and give snCount 2, so the check goes
                // ahead.
                for (int i = 0; i < mSnCheckNumbers.size() ; i++) { // UI validation, at least two SN should be filled
                    if (mSnCheckNumbers.get(i).getSn().isEmpty()) {
                        mapProductSnTextInputLayout.get(String.valueOf(i+1))
                                .setError(" "); // only color is changed, leave message empty
                    } else {
                        mapProductSnTextInputLayout.get(String.valueOf(i+1)).setErrorEnabled(false);
                        snCount++;
                    }
                }
                // With fewer than two filled fields nothing more happens; the marked fields are
                // the only feedback.
                if (snCount >= 2) {
                    Util.showProgress(mProgressDialog, getResources()
                            .getString(R.string.progress_dialog_check_sn));

                    new Thread(new Runnable() { // to avoid from blocking the main UI thread
                        public void run() {
                            callApiToValidateSn();
                        }
                    }).start();
                }
            }
        });

        // Registering the layout fields under ids "1" and "2" lets them go through the same map
        // lookups as fields added later.
        mapProductSnEditTextViews.put(PRODUCT_SN_EDITS.FIRST_EDIT_ID, mEtProductSn1);
        mapProductSnEditTextViews.put(PRODUCT_SN_EDITS.SECOND_EDIT_ID, mEtProductSn2);

        mapProductSnTextInputLayout.put(PRODUCT_SN_EDITS.FIRST_EDIT_ID, mTilProductSn1);
        mapProductSnTextInputLayout.put(PRODUCT_SN_EDITS.SECOND_EDIT_ID, mTilProductSn2);
    }


    /**
     * Runs on the worker thread started by the next-step button; the network call happens here,
     * and every view change is posted back through runOnUiThread.
     */
    private void callApiToValidateSn() {
        PBACheckSnApi request = new PBACheckSnApi(this, mSnCheckNumbers);

        try {
            // Replaces mSnListUi with the response; the UI block below assumes entry i belongs to
            // field id i+1.
            mSnListUi = ApiUtils.getArrayListFromApi(request);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int totalSn = 0;
                    int snActiveCount = 0;
                    boolean hasError = false;
                    for(int i = 0; i < mSnListUi.size(); i++) {
                        // Each entry falls into one of three cases: a non-empty number with a
                        // message code is an error, an entry with no message code is active, and a
                        // message code on an empty number only clears the field. For example, (A,
                        // null), (B, "pb.form.event.3") and ("", code) give totalSn 2,
                        // snActiveCount 1 and hasError true, so the form is only redrawn.
                        if (!"".equals(mSnListUi.get(i).getSNnumber()) && mSnListUi.get(i).getMsgCode() != null) { // hit an error code, the product is inactive
                            String errorMsg = PBAFormErrorCode.getErrorMsg(mSnListUi.get(i).getMsgCode(),
                                                                            PBAFormAddProductActivity.this);
                            mapProductSnTextInputLayout.get(String.valueOf(i+1))
                                    .setError(errorMsg);
                            totalSn++;
                            hasError = true;
                        } else if (mSnListUi.get(i).getMsgCode() == null) { // no error code, the product is activate
                            mapProductSnTextInputLayout.get(String.valueOf(i + 1))
                                    .setError(null); // clear old error result
                            snActiveCount++;
                            totalSn++;
                        } else { // empty s/n with an error code
                            mapProductSnTextInputLayout.get(String.valueOf(i+1))
                                    .setError(null); // clear old error result
                        }
                    }

                    // Moving on needs every counted number to be active with no error; in both
                    // branches the field list is rebuilt first.
                    if (snActiveCount == totalSn && !hasError) {
                        rerenderUI();
                        goToCustomerInfo();
                    } else {
                        rerenderUI();
                    }
                }
            });

        } catch (Exception e) {
            // On failure the dialog is dismissed and an alert about the connection is shown on the
            // UI thread.
            e.printStackTrace();
            mProgressDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.showAlrtDlg(PBAFormAddProductActivity.this,
                                     getResources().getString(R.string.pba_product_unexpected_connection),
                                     getResources().getString(R.string.web_api_state_error_1_2));
                }
            });
        } finally {
            // The finally block dismisses the dialog on every path, including success after the UI
            // block has been posted.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the field list from mSnListUi: it removes all fields, drops entries with empty
     * numbers, and then creates one field per remaining entry with ids from "1" upward, filled
     * with its number and error message.
     */
    private void rerenderUI() {
        mapProductSnEditTextViews.clear(); // First, clean up all SN input elements and collections
        mapProductSnTextInputLayout.clear();
        mLlProductAddOutter.removeAllViews();
        mIndex = 1;
        // Next, remove object from mSnListUi if its sn is empty
        int index = 0;
        // The scan restarts from 0 after each removal; for example, ["A", "", "B", ""] loses index
        // 1 to give ["A", "B", ""], then loses index 2 on the rescan, and the loop stops when
        // index reaches the size 2.
        do {
            if(mSnListUi.get(index).getSNnumber().isEmpty()) {
                mSnListUi.remove(index);
                index = 0;
            } else {
                index++;
            }
        } while (mSnListUi.size() != index);
        // Finally, re-render UI
        for (int i = 0; i < mSnListUi.size(); i++) {
            // genAddProductSnForm takes its id from mIndex, which was reset to 1, so the field
            // made in pass i gets id i+1, which the lookups that follow rely on.
            genAddProductSnForm();
            mapProductSnEditTextViews.get(String.valueOf(i+1)).setText(mSnListUi.get(i).getSNnumber());
            if (mSnListUi.get(i).getMsgCode() != null) { // add error info
                String errorMsg = PBAFormErrorCode.getErrorMsg(mSnListUi.get(i).getMsgCode(),
                        PBAFormAddProductActivity.this);
                mapProductSnTextInputLayout.get(String.valueOf(i+1)).setError(errorMsg);
            }

            // Copies the loop index into a final local so the listener can use it.
            final int mCurrentIndex = i;
            mapProductSnEditTextViews.get(String.valueOf(i+1)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clears the field's error only once its text has been erased completely.
                    if (count == 0 && s.length() == 0) {
                        mapProductSnTextInputLayout.get(String.valueOf(mCurrentIndex+1)).setError(null); // reset error
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Do nothing
                }
            });
        }
    }

    private void goToCustomerInfo() { // go to next step, keep product SN data either
        // create data for transferring
        Intent intent = new Intent(PBAFormAddProductActivity.this,
                PBAFormAddCustomerInfoActivity.class);

        if (mPbaFormData != null) {
            // Collects the non-empty field values, while customer name and phone are reset to null
            // so the next screen starts them blank.
            List<SnList> snList = getProductSnList();
            mPbaFormData.setSnLists(snList);
            mPbaFormData.setCustomerName(null);
            mPbaFormData.setPhone(null);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(PBA_FORM_DATA, mPbaFormData);

        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }


    private void findViews() {
        mBtnAddProduct = findViewById(R.id.btn_add_product);
        mLlProductAddOutter = findViewById(R.id.ll_product_add_outter);
        mEtProductSn1 = findViewById(R.id.et_product_sn1);
        mEtProductSn2 = findViewById(R.id.et_product_sn2);
        mTilProductSn1 = findViewById(R.id.til_product_sn1);
        mTilProductSn2 = findViewById(R.id.til_product_sn2);
        mBtnNextStep = findViewById(R.id.btn_next_step);
        // The progress dialog is created once here and reused for every check.
        mProgressDialog = new ProgressDialog(this);
    }


    /**
     * Reads fields by id from "1" up to the map size, so list order matches field ids; empty
     * values are kept so that indices still line up with ids.
     */
    private List<SnCheckNumber> getSnList() {
        List<SnCheckNumber> snCheckNumbers = new ArrayList<SnCheckNumber>();
        for(int i = 0; i < mapProductSnEditTextViews.size(); i++) {
            String sn = mapProductSnEditTextViews.get(String.valueOf(i+1)).getText().toString();
            snCheckNumbers.add(new SnCheckNumber(sn));
        }
        return snCheckNumbers;
    }


    /**
     * Walks the HashMap's entries, so the returned order follows the map rather than the field
     * ids; empty values are skipped and the other SnList fields are set to empty strings.
     */
    private List<SnList> getProductSnList() {
        List<SnList> snLists = new ArrayList<SnList>();
        for (Map.Entry<String, EditText> entry : mapProductSnEditTextViews.entrySet()) {
            String sn = entry.getValue().getText().toString();
            if (!sn.isEmpty()) { // don't add an empty one into collection
                snLists.add(new SnList(sn, "", "", "", ""));
            }
        }
        return snLists;
    }


    /**
     * The field id goes to the scanner as SN_EDIT_ID and is read back from the result to choose
     * the field.
     */
    private void openPbaScannerActivity(String editId) {
        // trigger PBAFullScannerActivity
        Intent intent = new Intent(this, PBAFullScannerActivity.class);
        intent.putExtra("SN_EDIT_ID", editId);
        startActivityForResult(intent, mRequestCode);
    }


    /**
     * Builds a themed TextInputLayout wrapping a new XEditText with a scan icon, appends it to the
     * container, registers both under id mIndex and then increments mIndex; after onCreate, the
     * first click makes field "3" and the next makes "4".
     */
    private void genAddProductSnForm() {
        TextInputLayout textInputLayout = new TextInputLayout(new ContextThemeWrapper(this,
                R.style.text_input_gray_theme));
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textInputLayout.setLayoutParams(layoutParams);
        textInputLayout.setHintTextAppearance(R.style.text_input_hint);
        textInputLayout.setErrorTextAppearance(R.style.text_input_error_theme);

        final XEditText editText = new XEditText(this);

        LinearLayout.LayoutParams editTextParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setTextSize(14);
        editText.setHint(R.string.pba_product_sn_required);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_btn_scan, 0);
        editText.setLayoutParams(editTextParams);
        textInputLayout.addView(editText);

        textInputLayout.setErrorTextAppearance(R.style.text_input_error_theme);
        textInputLayout.setHintTextAppearance(R.style.text_input_hint);

        mLlProductAddOutter.addView(textInputLayout);

        // Each field's scan listener captures its own id, so it always reports that id.
        final String editId = String.valueOf(mIndex);
        mapProductSnEditTextViews.put(editId, editText);
        mapProductSnTextInputLayout.put(editId, textInputLayout);
        mIndex++;

        editText.setDrawableRightListener(new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                openPbaScannerActivity(editId);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // For PBAFullScannerActivity usage
        super.onActivityResult(requestCode, resultCode, data);

        // Expects the scanner to return SN_EDIT_ID, which picks the field, and SeriesNumber (or IMEI
        // for a 15-digit code), which is the text put into it.
        if (resultCode == RESULT_OK && requestCode == mRequestCode) {
            Bundle bundle = data.getExtras();
            String snEditTextId = bundle.getString("SN_EDIT_ID");
            // IMEI is used only when SeriesNumber is absent from the result.
            String snNumber = bundle.getString("SeriesNumber", bundle.getString("IMEI"));

            // Finds the target field by the returned id, so the map must still hold that id when
            // the result arrives.
            final EditText snEditText = mapProductSnEditTextViews.get(snEditTextId);
            snEditText.setText(snNumber);
            snEditText.requestFocus();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
