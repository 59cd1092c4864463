/*
 * Shows the dealers for one product on a map. onCreate reads the product's hashed id from the
 * intent and wires the views; when Play services is available, map setup waits until the map view
 * has been posted, and then the map is requested asynchronously. A lookup starts either from the
 * locate button, using the current GPS fix, or from Enter in the address field, which geocodes the
 * text on a worker thread. Both paths end in getStoreInfoByLocation, which queries the dealer API
 * off the UI thread, retries with the global query when nothing is found, and redraws all markers
 * on the UI thread. Tapping a dealer marker turns it orange and every other dealer marker blue.
 */
package com.teltario.newaa.productinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.barcodescanner.GPSTracker;
import com.teltario.newaa.util.KeyBoardController;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.productinfo.DealerApi;
import com.teltario.newaa.webservice.item.productinfo.DealerItem;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * WhereToBuyActivity displays the dealer information on a map.
 */

public class WheretoBuyActivity extends AppCompatActivity implements OnMapReadyCallback{

    /**
     * Created in onMapReady: blue for dealers, red for the user's own position, and orange for the
     * tapped dealer.
     */
    private BitmapDescriptor blueMarker;
    private BitmapDescriptor redMarker;
    private BitmapDescriptor orangeMarker;
    /**
     * The user's position marker, excluded from the orange highlight on tap.
     */
    private Marker myLocMarker;
    private EditText mAddrInput;

    private Context mContext;
    private String mHashedId;
    private GPSTracker mGPS;

    /**
     * Last GPS fix, set by moveToCurrentLocation or restartLocationService; while null,
     * markMyLocation draws nothing.
     */
    private Location mCurrentLocation;

    private IchannelLoadingDialog loadingDialog;

    /**
     * Final, so results replace its contents through clear and addAll on the UI thread instead of
     * the list being reassigned.
     */
    private final ArrayList<DealerItem> mDealerArray = new ArrayList<>();

    private MapView mMapView = null;
    private GoogleMap mMap = null;
    /**
     * Markers for the dealers now shown, rebuilt by markStoreLocation and recoloured on marker or
     * map taps.
     */
    private ArrayList<Marker> mMarkerArray = new ArrayList<>();

    /**
     * Set in onMapReady; together with window attachment, it gates forwarding lifecycle calls to
     * the map view.
     */
    public boolean isMapReady = false;

    /**
     * True after an address search, so onRestart does not refetch the GPS location;
     * moveToCurrentLocation sets it back to false.
     */
    private boolean isSearchMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_to_buy);
        mContext = this;
        mGPS = new GPSTracker(this);
        setToolbar();
        getBundle();
        findView();
        findMapView(savedInstanceState);
    }

    private void setToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void getBundle() {
        Intent intent = getIntent();
        // Read under the same tag used for the product's field 0; the value is passed to every
        // dealer query.
        mHashedId = intent.getStringExtra(ProductItem.fieldTags[0][0]);
    }

    private void findMapView(final Bundle savedInstanceState) {
        // The null check makes this run once, and it is skipped entirely when Play services is
        // unavailable.
        if (mMapView == null && checkGooglePlayService()) {
            mMapView = findViewById(R.id.map_view);
            // To prevent crash, need wait map attach to window
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // The map view is created and resumed here by hand; the activity's
                        // onResume forwards to it only after isMapReady is set, so it does not do
                        // this step.
                        mMapView.onCreate(savedInstanceState);
                        mMapView.onResume();
                        googleMapInit();
                    }
                    catch(NullPointerException nullPointerException )
                    {
                        nullPointerException.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Any exception in this block is caught, and if it happens before mMap is set, the map
            // stays unready and address searches report no result.
            mGPS.checkPermission();
            blueMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
            redMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
            orangeMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
            mMap = googleMap;
            isMapReady = true;
            // The built-in location layer stays off, and the red marker from markMyLocation is
            // drawn instead.
            mMap.setMyLocationEnabled(false);
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    resetMapMarkerColor(blueMarker);
                    if(marker != null) {
                        if (!marker.equals(myLocMarker)) {
                            marker.setIcon(orangeMarker);
                        }
                    }
                    // Returning false keeps the map's default marker behaviour, which centres the
                    // camera and opens the info window.
                    return false;
                }
            });
            
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (latLng != null) {
                        // Tapping empty map clears the orange highlight.
                        resetMapMarkerColor(blueMarker);
                    }
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void googleMapInit() {
        if (mMapView == null)
            return;
        // If the maps library fails to initialise, the map is never requested, so mMap stays null
        // and isMapReady stays false.
        if (MapsInitializer.initialize(this) != ConnectionResult.SUCCESS) {
            return;
        }
        mMapView.getMapAsync(this);
    }

    private boolean isGoogleMapReady() {
        return (mMap != null);
    }

    private boolean isMapViewAttached() {
        // Callers check mMapView for null first, since this dereferences it.
        return (mMapView.isAttachedToWindow() && isMapReady);
    }

    private void findView() {
        loadingDialog = new IchannelLoadingDialog(this);
        mAddrInput = findViewById(R.id.addr);
        mAddrInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // The key-up of Enter is also consumed, so the field never receives Enter and
                    // the search runs once per press, on key down.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    isSearchMode = true;
                    // The old dealer list is cleared at once, but its markers stay on the map
                    // until a new result redraws it.
                    mDealerArray.clear();
                    KeyBoardController.closeKeyBoard((Activity) mContext);
                    mAddrInput.clearFocus();
                    if (!Util.isNetworkConnected(mContext)) {
                        String message = getResources().getString(R.string.connect_network);
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } else{
                        // GPS updates are stopped because this search is based on the typed
                        // address, not on the device position.
                        stopLoctionService();
                        getStoreInfoByAddress(mAddrInput.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        mAddrInput.clearFocus();
        
        ImageButton locateBtn = findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardController.closeKeyBoard(WheretoBuyActivity.this);
                mAddrInput.clearFocus();
                // Runs before the network check, so the camera and address field update even
                // offline. The dealer query then runs only if a GPS fix exists.
                moveToCurrentLocation();
                mDealerArray.clear();
                if (!Util.isNetworkConnected(mContext)) {
                    String message = getResources().getString(R.string.connect_network);
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } else if(mCurrentLocation!=null){

                    getStoreInfoByLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                }
            }
        });
    }

    private void moveToCurrentLocation() {
        if (!isGoogleMapReady())
            return;
        // Without a usable location provider, the settings alert is shown and the previous fix,
        // possibly null, is kept.
        if (!mGPS.canGetLocation()) {
            mGPS.showSettingsAlert();
            return;
        }
        try {
            mCurrentLocation = mGPS.getLocation();
            String addr = mGPS.getAddressByLocation();
            if (addr != null && addr.length() > 0) {
                mAddrInput.setText(addr);
            }
            // Leaving search mode lets onRestart refresh the GPS fix again.
            isSearchMode = false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Zooms out to world level; the camera moves to the position only when results arrive.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(1.0F));
    }

    private void resetMapMarkerColor(BitmapDescriptor color) {
        if (mMarkerArray.size() > 0) {
            for (int i = 0; i < mMarkerArray.size(); i++) {
                mMarkerArray.get(i).setIcon(color);
            }
        }
    }

    /**
     * get store location by entering address
     * @param addr user input address
     */
    private void getStoreInfoByAddress(final String addr) {
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Geocoding runs on the worker thread. The result goes back to the UI thread only
                // if the activity is not finishing.
                final LatLng localLatLng = mGPS.getLocationByAddress(addr);
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the loading dialog stays open; getStoreInfoByLocation
                            // sees it showing and dismisses it in its finally block. Only the
                            // failure path dismisses it here.
                            if (isGoogleMapReady() && localLatLng != null) {
                            getStoreInfoByLocation(localLatLng.latitude, localLatLng.longitude);
                            } else {
                                Toast.makeText(mContext, getResources().getString(R.string.msg_no_result), Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * get store location from [server]
     * @param lat search location latitude
     * @param lon search location longitude
     */
    private void getStoreInfoByLocation(final double lat, final double lon) {
        Util.log("Get store info from [" + lat + ", " + lon + "]");
        // When called after an address search, the dialog is already showing, so it is not shown a
        // second time.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DealerItem> newDealerArray;
                try {
                    newDealerArray = ApiUtils.getArrayListFromApi(new DealerApi(mHashedId, Double.toString(lat), Double.toString(lon)));
                    // Check if no store has registered in this region
                    if (newDealerArray == null || newDealerArray.size() == 0) {
                        // Same product and coordinates, sent as the global query.
                        newDealerArray = ApiUtils.getArrayListFromApi(new DealerApi(mHashedId, Double.toString(lat), Double.toString(lon)).getGlobal());
                    }
                    // Copying throws if the global query also returned null; the exception is
                    // caught and the finally still dismisses the dialog.
                    final ArrayList<DealerItem> result = new ArrayList<>(newDealerArray);
                    // If the activity is finishing, the result is dropped and only the dialog is
                    // dismissed.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDealerArray.clear();
                                mDealerArray.addAll(result);
                                // clear removes every marker, including the user's, so
                                // markMyLocation must redraw it before the dealers are drawn.
                                mMap.clear();
                                markMyLocation();
                                // Centres on the searched point, not on the dealers, at zoom 15.
                                // The later zoomTo keeps that same zoom.
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15.0F));
                                markStoreLocation();
                                mMap.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the query succeeded or threw, so the dialog never stays open
                    // after a request.
                    loadingDialog.dismiss();
                }
            }
        }).start();
    }

    private void markMyLocation() {
        // The current location is unknown when searching by address only
        if (mCurrentLocation == null) {
            return;
        }
        myLocMarker = mMap.addMarker(new MarkerOptions()
                .icon(redMarker)
                .position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())));
    }

    private void markStoreLocation() {
        if (mDealerArray != null && mDealerArray.size() > 0) {
            // A new list each time; the previous markers were already removed from the map by
            // mMap.clear.
            mMarkerArray = new ArrayList<>();
            for (int i = 0; i < mDealerArray.size(); i++) {
                String tempLatitude = mDealerArray.get(i).getField(2);
                String tempLongitude = mDealerArray.get(i).getField(3);
                // Fields 2 and 3 are parsed as latitude and longitude; a dealer with a non-numeric
                // value is skipped.
                LatLng currentLatLng;
                try {
                    currentLatLng = new LatLng(Double.valueOf(tempLatitude),
                            Double.valueOf(tempLongitude));
                } catch (NumberFormatException e) {
                    continue;
                }

                // The dealer's hashed id becomes the marker title and its name the snippet, shown
                // together in the info window.
                String storeHashID = mDealerArray.get(i).getField(0);
                String storeName = mDealerArray.get(i).getField(1);
                mMarkerArray.add(mMap.addMarker(new MarkerOptions()
                    .position(currentLatLng)
                    .icon(blueMarker)
                    .title(storeHashID)
                    .snippet(storeName)));
            }
        }
    }

    private void restartLocationService() {
        try {
            mCurrentLocation = mGPS.getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLoctionService() {
        mGPS.stopUsingGPS();
    }


    public void myLocMarkerUpdate(Location loc) {
        if (myLocMarker != null) {
            // Removes the old marker and redraws it at mCurrentLocation.
            myLocMarker.remove();
        }
        markMyLocation();
    }

    @Override
    protected void onDestroy() {
        // The map view gets lifecycle calls only after it is attached and the map is ready,
        // matching the manual onCreate and onResume done in findMapView.
        if (mMapView != null && isMapViewAttached()) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mMapView != null && isMapViewAttached()) {
            mMapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        if (mMapView != null && isMapViewAttached()) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning to the screen, the GPS fix is refreshed unless the map is showing the
        // result of an address search.
        if(!isSearchMode) {
            restartLocationService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null && isMapViewAttached()) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onStop() {
        // GPS is stopped whenever the screen is hidden; onRestart fetches a fix again.
        stopLoctionService();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When Play services is missing, the map is not set up. If building the error dialog throws,
     * this returns true, so setup is still attempted. The error dialog is shown to the user.
     */
    public boolean checkGooglePlayService() {
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (errorCode != ConnectionResult.SUCCESS) {
            try {
                GoogleApiAvailability.getInstance().showErrorDialogFragment(this, errorCode, 0);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }
}
