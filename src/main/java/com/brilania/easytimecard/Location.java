/*
 * Obtains a location for one work entry, identified by day and position, turns it into an address
 * in a background job and stores both in Workhistory. requestLocation is the entry point. With
 * recording off or no premium it stores a zero placeholder. Otherwise it reuses the cached fix in
 * mLocation when that fix is under 50 m and under two minutes old, or else it requests live
 * updates until a batch yields such a fix. startService hands that fix to AddressMaker, which
 * geocodes it and writes a LocationObjNew. The fused client exists only after init, which runs
 * once fine-location permission is granted.
 */
package com.brilania.easytimecard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Kept as one shared instance through getLocationInstance, since the constructor is private. The
 * GoogleApiClient interfaces are implemented with empty methods below.
 */
public class Location implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {



    private static final String TAG = "LOCATION";

    /**
     * Replaced by setContext on each later getLocationInstance call. It is used for permission
     * checks, preferences, enqueuing AddressMaker and, at init time, creating the fused client.
     */
    private Context mContext;

    /**
     * Receiver for the latest startService call; each call replaces it.
     */
    private AddressResultReciever mResultReceiver;

    private static Location locationInstance;

    /**
     * Set by the constructor's permission check or by permissionGranted. While it is false,
     * startLocationUpdates only logs an event.
     */
    private boolean permissionGranted = false;
    /**
     * True once init has run, so permissionGranted(true) does not create the client a second time.
     */
    private boolean initialized = false;

    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Latest fix, written by the last-location listener and by the update callback, and read by
     * requestLocation and startService. It stays null until one of them delivers a fix.
     */
    private android.location.Location mLocation;
    /**
     * Store from the first getLocationInstance call; later calls do not replace it.
     */
    private Workhistory mWorkHistory;

    private LocationCallback mLocationCallback;

    /**
     * Maximum age of a reused fix: 2 * 60 * 1000 = 120000 ms, two minutes.
     */
    private static final long TIME_FACTOR = 2 * 60 * 1000;
    /**
     * Accuracy limit in meters, compared against getAccuracy; a fix must be strictly below 50.
     */
    private static final int ACCURACY_FACTOR = 50;

    /**
     * Name of the SharedPreferences file that holds the recording flag.
     */
    public static String MY_PREF = "com.brilania.SimpleTimeKeeper";

    private Location(Context mContext, Workhistory mWorkHistory){
        this.mContext = mContext;
        this.mWorkHistory = mWorkHistory;


        // With permission already granted the instance initializes at once; otherwise init waits
        // for permissionGranted(true).
        checkLocationServices();
    }


    /**
     * Lazily creates the single instance. On later calls only the context is swapped, and the
     * workhistory argument is ignored.
     */
    public static Location getLocationInstance(Context context, Workhistory workhistory){

        if (locationInstance == null){
            locationInstance = new Location(context, workhistory);
        } else locationInstance.setContext(context);

        return locationInstance;

    }

    public void init(){
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);

        // Primes mLocation with the last known fix, so a later requestLocation may find one
        // without live updates.
        getLastLocation();

        initialized = true;
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing Location; that is why
     * requestLocation builds one with this.new. It feeds the locationInsert path, while
     * AddressMaker uses LocationObjNew instead.
     */
    public class MyLocationObject{

        private double latitude;
        /**
         * Holds the longitude; the constructor and setLongitude write it, and getLongitutde reads
         * it.
         */
        private double longitutde;
        private String address = null;


        public MyLocationObject(){}

        public MyLocationObject(double latitude, double longitude, String address){

            this.latitude = latitude;
            this.longitutde = longitude;
            this.address = address;

        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitutde = longitude;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitutde() {
            return longitutde;
        }

        public String getAddress() {
            return address;
        }
    }

    private void checkLocationServices() {


        // Only fine-location permission is checked. The result is cached in permissionGranted and
        // changes afterwards only through permissionGranted(boolean).
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {

            permissionGranted = true;
            init();

        }
    }

    public LocationRequest makeLocationSettingsRequest(){

        // High-accuracy updates are requested every 30 s and delivered no more often than every 15
        // s.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(15000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

     return mLocationRequest;

    }

    /**
     * Replaces any previous callback, after stopping the updates registered with it.
     */
    public void buildLocationCallback(final int day, final int pos){

        // Removing the old callback from the client before the field is overwritten matters,
        // because the old registration would otherwise keep delivering with no reference left to
        // remove it.
        stopLocationUpdates();
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null){
                    return;
                }

                // The start value lets the loop keep the fix with the smallest accuracy radius in
                // the batch. For example, radii 30, 12 and 80 leave mLocation at the 12 m fix,
                // which passes the limit below. If every radius is 10000 or more, mLocation keeps
                // its earlier value.
                float accuracy = 10000;
                for (android.location.Location location : locationResult.getLocations()){
                    Log.d(TAG, "onLocationResult-> accuracy: " + location.getAccuracy() + " time: " + location.getTime());

                    if (location.getAccuracy() < accuracy){
                        mLocation = location;
                        accuracy = location.getAccuracy();
                    }
                }

                // If a batch is not accurate enough, nothing happens and updates keep running
                // until a later batch passes the 50 m limit, which stops them.
                if (mLocation.getAccuracy() < ACCURACY_FACTOR) {
                    // Removing the callback first stops later batches from reaching this point for
                    // the same request.
                    stopLocationUpdates();
                    startService(day, pos);
                }

            }
        };
    }

    @SuppressLint("MissingPermission")
    public void getLastLocation() {


        Log.d(TAG, "getLastLocation: ");
        try {

            // Null when init has never run, that is, when permission was never seen as granted.
            if (mFusedLocationProviderClient == null){
                Log.d(TAG, "getLastLocation: NULL NULL");
                Crashlytics.log("LOCATION mfusedlocation is returning null ");
                return;
            }

            // Asynchronous: the listener sets mLocation later, and a null result (no known fix)
            // leaves the previous value in place.
            mFusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<android.location.Location>() {
                        @Override
                        public void onSuccess(android.location.Location location) {
                            if (location != null) {
                                mLocation = location;
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Crashlytics.log("LOCATION getLocation onFailure " + e);
                        }
                    });
        } catch (SecurityException unlikely){
            // The client throws SecurityException when location permission is missing at call
            // time; it is reported, not rethrown.
            Reporting.report_Event(mContext, "ERROR", "location:210", unlikely.toString());

        }

    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(final int day, final int pos) {

        // Without the cached permission flag no request is made, and nothing is stored for this
        // entry.
        if (!permissionGranted) {
            Answers.getInstance().logCustom(new CustomEvent("Location Permission Not Granted"));
            return;
        }

        buildLocationCallback(day, pos);

        try
        {
            // A null looper makes the client deliver callbacks on the calling thread's looper.
            mFusedLocationProviderClient.requestLocationUpdates(makeLocationSettingsRequest(), mLocationCallback, null);


        } catch (SecurityException unlikely) {

            Reporting.report_Event(mContext, "ERROR", "Location 231", "security exception");

        }
    }

    public void stopLocationUpdates(){

        // Nothing is registered before the first buildLocationCallback, so removal is skipped
        // then.
        if (mLocationCallback != null){
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);

        }

    }

    public void requestLocation(int day, int pos){

        // Either recording is off or the account is not premium. A 0,0 location with an empty
        // address is stored at once, and no location is requested.
        if (!isUserRecordingLocation(mContext) || !mWorkHistory.checkIfPremium()){

            mWorkHistory.locationInsert(day, pos, this.new MyLocationObject(0, 0, ""));

            return;
        }

        // Refreshes mLocation in the background. Its listener runs later, so the check below sees
        // a fix stored by init or by an earlier call.
        getLastLocation();

        if (mLocation != null){

            Log.d(TAG, "request != null");
            // A fix is reused only if strictly under 50 m and newer than two minutes. For example,
            // a 20 m fix taken 90000 ms ago passes (90000 < 120000), while the same fix at 180000
            // ms old goes to live updates.
            if (mLocation.getAccuracy() < ACCURACY_FACTOR && mLocation.getTime() > System.currentTimeMillis() - TIME_FACTOR){
                startService(day, pos);
            } else startLocationUpdates(day, pos);
        } else startLocationUpdates(day, pos);
    }

    /**
     * Stops live updates before storing.
     */
    private void sharelocation(int day, int pos, MyLocationObject address){

        stopLocationUpdates();

        // Writes through locationInsert with a MyLocationObject, whereas AddressMaker writes a
        // LocationObjNew through locationInsertNew.
        mWorkHistory.locationInsert(day, pos, address );

    }

    private void startService(int day, int pos){

        // A fresh receiver per call, bound to a Handler on the calling thread's looper, replaces
        // the previous one.
        mResultReceiver = new AddressResultReciever(new Handler());

        // Hands over mLocation as it stands at this call, together with the entry's day and
        // position.
        AddressMaker.enqueueWork(mContext, mResultReceiver, mLocation, day, pos);

    }



    /**
     * Turns a result bundle into a MyLocationObject and stores it through sharelocation. The
     * bundle keys match those written by AddressMaker.deliverResultToReceiver.
     */
    class AddressResultReciever extends ResultReceiver {

        String mAddressOutput = "";
        android.location.Location location;

        public AddressResultReciever(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // A result without a bundle is dropped; resultCode is never read.
            if (resultData == null){
                return;
            }

            // Address string or error message sent back with the location
            mAddressOutput = resultData.getString("com.brilania.easytimecard.RESULT_DATA_KEY");
            Log.d(TAG, "538 onReceiveResult: " + mAddressOutput);

            location = resultData.getParcelable("com.brilania.easytimecard.LOCATION_DATA_EXTRA");
            // Missing day or position keys read as 0.
            int day = resultData.getInt("com.brilania.easytimecard.DAYVALUE");
            int position = resultData.getInt("com.brilania.easytimecard.POSVALUE");


            sharelocation(day, position, new MyLocationObject(location.getLatitude(), location.getLongitude(), mAddressOutput));
        }


    }

    /**
     * Returns false until setUserRecordingLocation has stored a value.
     */
    public static boolean isUserRecordingLocation(Context context){

        SharedPreferences prefs = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        return prefs.getBoolean("com.brilania.easytimecard.SHARINGLOCATION", false);
    }

    public static void setUserRecordingLocation(Context context, boolean state){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = (prefs.edit());
        editor.putBoolean("com.brilania.easytimecard.SHARINGLOCATION", state);
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // isUserRecordingLocation at once.
        editor.apply();

        Log.d(TAG, "setUserRecordingLocation: " + String.valueOf(state));
    }

    /**
     * These connection callbacks do nothing.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Records the permission result. Passing false only clears the flag and leaves an existing
     * client in place, while true runs init only the first time.
     */
    public void permissionGranted(boolean result){

        permissionGranted = result;

        if (permissionGranted == true && initialized == false) init();

    }

    /**
     * Lets getLocationInstance pass in the newest caller's context. The fused client keeps the
     * context it was created with.
     */
    public void setContext(Context context){mContext = context;}

    //////////////////////////////ADDRESS MAKER
    public static class AddressMaker extends JobIntentService {

        /**
         * Job ID shared by every enqueueWork call for this service, as JobIntentService needs one
         * ID per service class.
         */
        public static int ADDRESS_JOB_ID = 200;
        private static final String TAG = "AddressMakerService";
        /**
         * Receiver taken from the current intent and used by deliverResultToReceiver.
         */
        protected ResultReceiver mReceiver;

        /**
         * Packs the receiver, the fix and the entry's day and position into the intent, under the
         * keys onHandleWork reads back.
         */
        public static void enqueueWork(Context context, AddressResultReciever receiver, android.location.Location location, int day, int position){

            Intent intent = new Intent(context, AddressMaker.class);


            intent.putExtra("com.brilania.easytimecard.RECEIVER", receiver);
            intent.putExtra("com.brilania.easytimecard.LOCATION_DATA_EXTRA", location);
            intent.putExtra("com.brilania.easytimecard.DAYVALUE", day);
            intent.putExtra("com.brilania.easytimecard.POSVALUE", position);

            enqueueWork(context, AddressMaker.class, ADDRESS_JOB_ID, intent);
        }

        @Override
        protected void onHandleWork(@Nullable Intent intent) {

            // A null intent ends the job without storing anything. Otherwise JobIntentService runs
            // this on a background thread, where the blocking Geocoder call is allowed.
            if (intent == null) return;

            android.location.Location location = null;
            int day = -1;
            int position = -1;
            List<Address> addresses = null;
            double lat = 0;
            double longitude = 0;
            String errorMessage = "";

            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            // Results are written straight to Workhistory from this job, using the service as
            // context.
            Workhistory mWorkHistory = Workhistory.getInstance(this);

            location = intent.getParcelableExtra(
                    "com.brilania.easytimecard.LOCATION_DATA_EXTRA");


            mReceiver = intent.getParcelableExtra("com.brilania.easytimecard.RECEIVER");

            // -1 marks a missing day or position and is passed on to Workhistory unchanged.
            day = intent.getIntExtra("com.brilania.easytimecard.DAYVALUE", -1);
            position = intent.getIntExtra("com.brilania.easytimecard.POSVALUE", -1);

            // Geocoder errors (no connectivity, illegal location data, no address found)
            // are stored as the address text instead of a real address.

            try {
                // Coordinates are copied before geocoding, so error reports and the stored record
                // carry them even when getFromLocation throws. If location is null, the catch-all
                // branch takes the NullPointerException, lat and longitude stay 0, and "address
                // error" is stored.
                lat = location.getLatitude();
                longitude = location.getLongitude();
                // Asks for at most one address.
                addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        1);



            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                errorMessage = "service unavailable";
            } catch (IllegalArgumentException illegalArgumentException) {
                // Catch invalid latitude or longitude values.
                Reporting.report_Event(this, "ERROR", "Location 427",
                        "geocoder.getfromlocation lat: " + lat + " long: " + longitude + " " + illegalArgumentException);
                errorMessage = "invalid lat/long";

            } catch (Exception unlikely){
                Reporting.report_Event(this, "ERROR", "Location 444",
                        "geocoder.getfromlocation lat: " + lat + " long: " + longitude + " " + unlikely);

            }

            // Handle case where no address was found.
            if (addresses == null || addresses.size()  == 0) {
                // An empty result with no exception, or the catch-all case, gets the generic text.
                if (errorMessage.isEmpty()) {
                    errorMessage = "address error";
                }

                mWorkHistory.locationInsertNew(day, position, new LocationObjNew(lat, longitude, errorMessage));

            } else {
                // Only the first line of the single returned address is stored.
                Address address = addresses.get(0);

                mWorkHistory.locationInsertNew(day, position, new LocationObjNew(lat, longitude, address.getAddressLine(0)));

            }
        }

        /**
         * Mirrors the bundle keys read by AddressResultReciever.onReceiveResult. mReceiver must
         * already have been set by onHandleWork.
         */
        private void deliverResultToReceiver(int resultCode, String message, android.location.Location location, int day, int position) {
            Bundle bundle = new Bundle();
            bundle.putString("com.brilania.easytimecard.RESULT_DATA_KEY", message);
            bundle.putParcelable("com.brilania.easytimecard.LOCATION_DATA_EXTRA", location);
            bundle.putInt("com.brilania.easytimecard.DAYVALUE", day);
            bundle.putInt("com.brilania.easytimecard.POSVALUE", position);
            mReceiver.send(resultCode, bundle);
        }


    }



}
