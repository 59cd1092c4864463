/*
 * Runs a back-camera barcode scanner that turns a scanned serial number into a product-info page.
 * Once camera permission is confirmed, a preview and an image-analysis stream are bound to the
 * activity's lifecycle, and each analyzed frame goes to ML Kit for Code 39, Code 128 and QR
 * detection. The raw values are checked as serial numbers, against either a chosen brand or all
 * supported brands, and a valid one opens a web view. mBrandType is shared state: it is read from
 * the launching intent, read from it again on resume ("AUTO" without one), and reset to "AUTO"
 * after any frame without a valid serial.
 */
package com.teltario.newaa.scanit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.newaa.R;
import com.teltario.newaa.WebViewActivity;
import com.teltario.newaa.scanbarcode.ScanResult;
import com.teltario.newaa.scanbarcode.ScannerAreaView;
import com.teltario.newaa.util.SnValidator;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanItActivity extends AppCompatActivity {
    final String TAG = "ScanItActivity";

    String mQrCodeURL = Util.hostUrl("qs.example");
    /**
     * Brand to check serials against; "AUTO" selects automatic detection across the supported
     * brands in barcodeDetectWithSelectedBrand.
     */
    protected String mBrandType = "AUTO";

    ScannerAreaView mScannerAreaView;
    PreviewView mCameraPreviewView;
    ImageView imageView;

    /**
     * Scale factors from analysis-image coordinates to preview-surface coordinates, set per
     * barcode in renderDetectBarcodeRect and read by translateX and translateY.
     */
    private float widthScaleFactor = 1.0f;
    private float heightScaleFactor = 1.0f;

    BarcodeScannerOptions scannerOptions;
    ExecutorService mCameraExecutor;
    BarcodeScanner mScanner;

    ProcessCameraProvider mCameraProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_it);

        Intent intent = getIntent();
        // This is null when the launching intent carries no such extra.
        mBrandType = intent.getStringExtra("SCAN_BRAND_TYPE");

        setupToolbar();
        init();

        // The camera starts only after permission is confirmed: checkPermission either starts it
        // at once or leaves it to onRequestPermissionsResult.
        checkPermission();
    }
    private void init(){
        mCameraPreviewView = findViewById(R.id.pv_camera);
        mScannerAreaView = findViewById(R.id.scannerAreaView);
        imageView = findViewById(R.id.imageViewBackground);

        // Only these three formats are decoded, so only their values ever reach the serial
        // validator.
        scannerOptions =  new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                        Barcode.FORMAT_CODE_39,
                        Barcode.FORMAT_CODE_128,
                        Barcode.FORMAT_QR_CODE)
                .build();;

        // A single thread means frames are analyzed one at a time, in arrival order.
        if (mCameraExecutor == null) {
            mCameraExecutor = Executors.newSingleThreadExecutor();
        }
    }
    Preview mPreview;
    Camera mCamera;
    private void startCamera(){
        Log.e(TAG, "startCamera: " );
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance( this);

        // The provider future completes asynchronously, and the listener runs on the main thread,
        // where the lifecycle binding is done.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                // Clears anything bound earlier, so repeated starts from onResume and from the
                // permission callback don't stack use cases.
                cameraProvider.unbindAll();
                bindPreview(cameraProvider);
            } catch (ExecutionException | java.lang.InterruptedException e) {
            }
        }, ContextCompat.getMainExecutor(this));
    }

    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        mCameraProvider = cameraProvider;
        // KEEP_ONLY_LATEST drops frames that arrive while one is still open, so the analyzer
        // always gets the newest frame rather than a backlog.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();

        ImageAnalysis.Analyzer imageAnalysisAnalyzer = new ImageAnalysis.Analyzer(){
            @Override
            public void analyze(ImageProxy imageProxy) {

                // The rotation passed to ML Kit is fixed at 90 degrees for every frame.
                @SuppressLint("UnsafeOptInUsageError") InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), 90);
                // One client serves every frame; it is closed when the screen is destroyed.
                if (mScanner == null) {
                    mScanner = BarcodeScanning.getClient(scannerOptions);
                }

                Task<List<Barcode>> result = mScanner.process(image).addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                    @Override
                    public void onSuccess(List<Barcode> barcodes) {
                        List<String> detectedList = new ArrayList<>();
                        for (Barcode barcode: barcodes) {
                            detectedList.add(barcode.getRawValue());
                        }
                        // A "****" entry is always appended after the raw values, so the list is
                        // never empty and the size check in barcodeDetectWithSelectedBrand always
                        // passes on this path.
                        detectedList.add("****");

                        ScanResult result = barcodeDetectWithSelectedBrand(detectedList);
                        // A valid serial navigates away; otherwise the brand falls back to "AUTO",
                        // so later frames use automatic detection.
                        if(result.isValidateSN())
                           detectedObjectToPassData(result);
                        else
                            mBrandType = "AUTO";
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "onFailure: " + e);
                    }
                }).addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                    @Override
                    public void onComplete(@NonNull Task<List<Barcode>> task) {
                        // The complete listener runs after either success or failure, so the frame
                        // is always released here, and CameraX delivers no further frame until it
                        // is.
                        imageProxy.close();
                        Log.e(TAG, "onComplete: " + task.isComplete());
                    }
                });
            }
        };
        imageAnalysis.setAnalyzer(mCameraExecutor, imageAnalysisAnalyzer);

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        mPreview = new Preview.Builder().build();
        mPreview.setSurfaceProvider(mCameraPreviewView.getSurfaceProvider());

        // Binding ties the camera to this activity's lifecycle, with the preview and the analysis
        // sharing the back camera.
        mCamera = mCameraProvider.bindToLifecycle(this, cameraSelector, mPreview, imageAnalysis);
        // Linear zoom runs from 0 to 1, so 0.5 is halfway between minimum and maximum zoom.
        mCamera.getCameraControl().setLinearZoom(0.5f);
    }

    /**
     * An empty list returns a fresh ScanResult; otherwise the brand decides the validator, e.g.
     * ["X1", "****"] with "AUTO" goes to autoScanToValidateSupportBrand, and any other brand goes
     * to baseOnBrandTypeToValidateSn.
     */
    public ScanResult barcodeDetectWithSelectedBrand(List<String> detectedList){
        ScanResult result = new ScanResult();
        if(detectedList.size() > 0) {
            result = "AUTO".equals(mBrandType) ?
                    SnValidator.autoScanToValidateSupportBrand(detectedList) :
                    SnValidator.baseOnBrandTypeToValidateSn(mBrandType, detectedList);
        }
        return result;
    }

    protected void detectedObjectToPassData(ScanResult scanResult) {
        Intent intent = new Intent(ScanItActivity.this, WebViewActivity.class);
        // The URL is the base, then the uppercased serial, then an appName query; e.g. serial
        // "ab12" gives the base followed by "AB12?appName=pp".
        intent.putExtra("URL", String.format("%s%s?appName=%s", mQrCodeURL, scanResult.getSn().toUpperCase(), "pp"));
        // The title is passed as a string resource id, an int, not as resolved text.
        intent.putExtra("Title", R.string.product_info);
        // If WebViewActivity is already at the top of the task, it receives this intent instead of
        // a new instance being created, which matters when frames analyzed before this activity
        // pauses yield more valid serials.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 matches checkPermission, and the outcome is read from the current
        // permission state rather than from grantResults.
        if (requestCode == 1 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED)
        {
            startCamera();
        }
    }

    private void checkPermission() {
        // Below Android M, permissions are granted at install time, so the camera can start
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] PERMISSIONS = {
                    Manifest.permission.CAMERA
            };

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }else{
                startCamera();
            }
        }else{
            startCamera();
        }
    }

    /**
     * Draws the detected barcode bounding boxes over the camera preview.
     */
    private void renderDetectBarcodeRect(List<Barcode> barcodes, Preview preview, InputImage inputImage){
        imageView.setVisibility(View.VISIBLE);
        // The overlay bitmap matches the preview view's size, and a red border is drawn around its
        // whole edge.
        Bitmap bitmap = Bitmap.createBitmap(mCameraPreviewView.getWidth(), mCameraPreviewView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRect(0, 0, mCameraPreviewView.getWidth(), mCameraPreviewView.getHeight(), paint);

        for (Barcode barcode : barcodes) {
            // Update bounding rect
            Rect rect = barcode.getBoundingBox();
            paint.setColor(Color.YELLOW);
            paint.setStrokeWidth(10);

            // The factor is surface size over analyzed-image size; e.g. a 1280-wide surface over a
            // 640-wide image gives 2.
            widthScaleFactor = preview.getAttachedSurfaceResolution().getWidth() / inputImage.getWidth();
            heightScaleFactor = preview.getAttachedSurfaceResolution().getHeight() / inputImage.getHeight();

            canvas.drawRect(translateRect(rect), paint);
            Log.e(TAG, "onSuccess: " + barcode.getRawValue());
            // The bitmap is set after each box, so the view shows every box drawn so far.
            imageView.setImageBitmap(bitmap);
        }
    }

    public float translateX(float x) {
        return x * widthScaleFactor;
    }

    public float translateY(float y) {
        // Y gets a fixed extra factor of 1.3 on top of heightScaleFactor; e.g. y = 100 with a
        // factor of 2 gives 260.
        return y * 1.3f * heightScaleFactor;
    }

    public RectF translateRect(Rect rect) {
        return new RectF(
                translateX(rect.left),
                translateY(rect.top),
                translateX(rect.right),
                translateY(rect.bottom));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume looks up the views again and rebuilds the scanner options; the executor is created once.
        init();
        // Limits automatic validation to a single supported brand before scanning resumes.
        SnValidator.setupAvailableSupportBrand(Arrays.asList("ASUS"));
        String brandType = getIntent().getStringExtra("SCAN_BRAND_TYPE");
        mBrandType = brandType != null ? brandType : "AUTO";
        checkPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the preview use case is unbound; the analysis stays bound until unbindAll runs on
        // the next camera start.
        stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScanner != null) {
            mScanner.close();
        }
        if (mCameraExecutor != null) {
            mCameraExecutor.shutdown();
        }
    }

    private void stopPreview() {
        // mCameraProvider stays null until bindPreview has run, e.g. while permission has not been
        // granted.
        if (mCameraProvider != null) {
            mCameraProvider.unbind(mPreview);
        }
    }

}
