/*
 * Hosts every screen of the time-card app in one container and swaps fragments on menu choices and
 * on calls to its public load methods. It records the shown and previous fragment so that later
 * callbacks, such as prices and permission results, reach the right screen. On create it loads the
 * main screen, sets first-launch flags, attaches recent day data to crash reports and reads an
 * invite link. On each resume it reconnects to Play Billing and rewrites the purchase flags in
 * Workhistory from the subscriptions the store reports. querySku and purchaseSubscription use the
 * client that startBilling builds, and the private helpers at the end write or print test data
 * through Workhistory.
 */
package com.brilania.easytimecard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Single activity; every screen is a framework Fragment placed in fragment_container, and
 * Workhistory is the one store every method reads and writes.
 */
public class MainActivity extends AppCompatActivity {

    String TAG = "MAIN_ACTIVITY";

    //public globals shared across the app
    public static final String LOCATION_BOOL = "locbool";
    public static final String REMINDER_BOOL = "rembool";
    public static String MY_PREF = "com.brilania.SimpleTimeKeeper";
    public static String MY_EMAIL_ONE = "EMAILONE";
    public static String MY_EMAIL_TWO = "EMAILTWO";
    public static String MY_EMAIL_THREE = "EMAILTHREE";
    public static String MY_NAME = "NAME";
    /**
     * Both subscription ids do double duty: they are the product ids sent to the billing library
     * and also the Workhistory boolean keys that record whether each is owned.
     */
    public static String SKU_TIMECARD = "com.brilania.easytimecard.timecardsku";
    public static String SKU_TIMECARD_TWELVE = "com.brilania.easytimecard.timecardskutwelvemonth";
    /**
     * Used only as a Workhistory flag key, which myFreeTrialExpire clears once the stored trial
     * end time has passed.
     */
    public static String SKU_FREETRIAL = "freetrialsku";
    /**
     * Workhistory key that firstLaunch sets to true so its one-time flags are written only once.
     */
    private static final String FIRST_LAUNCH = "firstlaunch";


    public boolean InDebug;


    /**
     * onBackPressed empties this container's views before popping, so the uncovered fragment
     * redraws into an empty layout.
     */
    FrameLayout fragmentContainer;

    /**
     * Shared store returned by Workhistory.getInstance; it must be set before firstLaunch, logUser
     * or any billing callback runs.
     */
    Workhistory workhistory;

    /**
     * Stays null until the first onResume runs startBilling, and is replaced with a new client on
     * every resume after that.
     */
    private BillingClient mBillingClient;
    // begin location services variables
    Location myLocationService;

    //we hang on to these so we can write on them in different activities while transferring data
    Fragment currentFragment;
    /**
     * Each load method copies currentFragment here just before overwriting it, so it always holds
     * the screen that was showing before the last load.
     */
    Fragment previousFrag;


    /**
     * Reused by the billing setup callback; after each setup it holds only the subscription ids
     * the store did not report as owned.
     */
    List<String> skus = new ArrayList<>();
    boolean paused = true;
    /**
     * Set by launchSpecialGroups from an invite link and handed out once by isInvitationWaiting,
     * which also resets it.
     */
    boolean invitationWaiting = false;
    String inviteGroup = "";
    String invitePassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "onCreate: ");

        super.onCreate(savedInstanceState);
        // Crashlytics is started before logUser, which sets the user fields on it.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        //set up our fragment container
        fragmentContainer = findViewById(R.id.fragment_container);

        // Has to come before firstLaunch and logUser, because both read and write this store.
        workhistory = Workhistory.getInstance(this);

        // The main screen is the first back stack entry; onBackPressed relies on a count of one to
        // leave the activity.
        loadMainScreenFrag();

        firstLaunch();  //sets the first launch flags, including the rating prompt flag

        logUser();

        debug();

        // Runs last, so a groups screen opened from an invite link stacks on top of the main
        // screen and Back returns to it.
        launchSpecialGroups();

    }

    //attach the last few days of data and the user's email and name to crash reports
    private void logUser(){

        // Collects up to three days, indexes 0 to 2, and skips any without data. For example, if
        // only day 1 is stored the result is "   day 1 : " followed by its raw string; with no
        // data it stays empty.
        String userdays = "";

        for (int x = 0; x < 3; x++) {

            String dat = "";
            if (workhistory.isDataAvailabe(x)){
                dat = workhistory.getRawDay(x);
                userdays += "   day " + String.valueOf(x) + " : " + dat;
            }

        }

        // Each empty slot moves on to the next one, and when all three are empty the fixed text
        // "no email" is sent instead.
        String email = workhistory.getData(Workhistory.MY_EMAIL_ONE);
        if (email.equals("")) email = workhistory.getData(Workhistory.MY_EMAIL_TWO);
        if (email.equals("")) email = workhistory.getData(Workhistory.MY_EMAIL_THREE);
        if (email.equals("")) email = "no email";


        // The recent raw day text is sent as the user identifier, so each crash report carries the
        // user's latest entries.
        Crashlytics.setUserIdentifier(userdays);
        Crashlytics.setUserEmail(email);
        Crashlytics.setUserName(workhistory.getData(Workhistory.MY_NAME));

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        // Only the settings branch returns true directly; every other branch, matched or not,
        // falls through to the superclass call at the end.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.main_screen) {
            // The item whose id is main_screen opens the Settings screen.
            loadSettingsFrag();
            return true;
        }else if (id ==R.id.action_single_day){

            loadMainScreenFrag();

        } else if (id ==R.id.action_multi_day){

            loadCalendarFrag();

        } else if (id ==R.id.action_group_screen){

            loadGroupsFrag();

        } else if (id == R.id.action_purchase) {
            loadPurchaseFrag();
        } else if (id == R.id.action_support) {
            loadSupportFrag();
        }
        else if (id ==R.id.action_howto){

            loadHowToFragment();

        } else if (id == R.id.action_share) {

            // Opens the system chooser with a plain-text invite; nothing is stored.
            shareInvite();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does the startup work on a background thread. A Handler created on the calling thread then
     * loads the main screen when message 1 arrives, and any other message code is reported as an
     * error event.
     */
    private void launchAppBasics(final Activity activity){

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message inputMessage) {

                if (inputMessage.what == 1){
                    loadMainScreenFrag();
                } else {
                    Reporting.report_Event(getApplicationContext(), "ERROR", "main act 230", "launchappbasics failed");
                }

            }
        };

        Thread t = new Thread() {
            @Override
            public void run() {

                // Re-fetches the shared store from the worker thread before firstLaunch and
                // logUser use it.
                workhistory = Workhistory.getInstance(activity);
                firstLaunch(); //set the first launch flags
                logUser(); //attach user data to crash reports

                // Message code 1 is the success code the handler checks for.
                handler.sendEmptyMessage(1);
            }
        };

    }

    private void firstLaunch(){

        // When this reads false, the three flags below are written and FIRST_LAUNCH becomes true,
        // so later launches skip the block.
        boolean firstToRun = workhistory.getBoolean(FIRST_LAUNCH);
        if (!firstToRun){

            workhistory.setBoolean("ratingneeded", true); //flag for findreasonabletime to send email reminder to rate
            workhistory.setBoolean(FIRST_LAUNCH, true);
            workhistory.setBoolean("reviewscrn", true);
        }

    }

    private void launchSpecialGroups(){

        Uri appLinkData = getIntent().getData();

        if (appLinkData != null){

            // The link is split on "/", and the last two segments are URL-decoded as the password
            // and the group. For example, a path ending in /Team%20A/abc%21 gives group "Team A"
            // and password "abc!".
            String[] addresss = appLinkData.toString().split("/");
            invitePassword = Uri.decode(addresss[addresss.length-1]);
            inviteGroup = Uri.decode(addresss[addresss.length-2]);
            // isInvitationWaiting reads this flag once and then clears it.
            invitationWaiting = true;

            loadGroupsFrag();

        }
    }

    private void myFreeTrialExpire(){

        //check freetrial has not expired
        if (workhistory.getBoolean(SKU_FREETRIAL)) {

            // The trial flag is cleared only when now is strictly later than the stored trial_over
            // millis; at exactly that time it stays set.
            if (Calendar.getInstance().getTimeInMillis() > workhistory.pullLong("trial_over")) {
                workhistory.setBoolean(SKU_FREETRIAL, false);
            }

        }

    }

    public ActionBar getSupportActionBar(){

        return super.getSupportActionBar();
    }

    public void startBilling() {
        Log.d(TAG, "startBilling: ");

        // The trial expiry is checked again on every billing start, which means on every resume.
        myFreeTrialExpire();


        // A new client is built on each call. Its listener gets the result of purchase flows
        // started by purchaseSubscription.
        mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {

                // On OK, each returned purchase turns on its own SKU flag plus the premium flag. A
                // user cancel shows a toast, and any other code is ignored here.
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        workhistory.setBoolean(purchase.getSku(), true);
                        workhistory.setBoolean(Workhistory.PREMIUM_PURCHASED, true);
                    }

                } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    Toast.makeText(MainActivity.this, R.string.pruchcancel, Toast.LENGTH_SHORT).show();
                }
            }
        }).build();

        // The connection is made asynchronously, so the owned-subscription check below runs later
        // on the callback and not inside startBilling.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                Log.d(TAG, "onBillingSetupFinished: ");
                // The BillingClient is ready. You can query purchases here.

                Purchase.PurchasesResult purchasesresult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                // The list may be null, which is treated the same as owning nothing.
                List<Purchase> lis = purchasesresult.getPurchasesList();

                // The field is cleared and refilled with both ids so entries do not pile up across
                // resumes.
                skus.clear();
                skus.add(SKU_TIMECARD);
                skus.add(SKU_TIMECARD_TWELVE);

                // Collects each known id that the store reports as owned, so it can be removed
                // from skus and marked true.
                List<String> removelist = new ArrayList<String>();

                if (lis != null) {

                    for (Purchase p : lis) {

                        String s = p.getSku();

                        // Worked case: if the store reports only the twelve-month id, removelist
                        // becomes that id, skus is left with the monthly id, premium is set true
                        // and the monthly flag is set false.
                        for (String sk : skus) {
                            if (s.equals(sk)) {

                                removelist.add(sk);


                                workhistory.setBoolean(s, true);

                            }
                        }

                    }
                }


                // After this, skus holds only the ids the store did not report as owned.
                skus.removeAll(removelist);

                // Premium is turned on or off wholly from this query, so a flag set elsewhere is
                // overwritten on the next resume.
                if (removelist.size() > 0) {
                    Log.d(TAG, "onBillingSetupFinished: premium enabled");
                    workhistory.setBoolean(Workhistory.PREMIUM_PURCHASED, true);
                } else {
                    Log.d(TAG, "onBillingSetupFinished: premium disabled");
                    workhistory.setBoolean(Workhistory.PREMIUM_PURCHASED, false);
                }

                //ensure the ones not purchased get turned to false

                for (String sk : skus) {

                    // Clears the flags of subscriptions that are no longer owned, for example
                    // after one lapses.
                    workhistory.setBoolean(sk, false);

                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: ");
            }
        });


    }

    public void querySku() {

        // An empty list passed to setPrice stands for no prices; it is used when the query returns
        // nothing or when there is no client.
        final List<SkuDetails> errorList = new ArrayList<SkuDetails>();

        List<String> skuList = new ArrayList<> ();
        skuList.add(SKU_TIMECARD);
        skuList.add(SKU_TIMECARD_TWELVE);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only the two subscription ids are queried, as SUBS type.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        if (mBillingClient != null) {



            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            // Process the result.

                            if (responseCode == 0) {

                                // A response code of 0 is OK in the billing library. Any other
                                // code is only logged, and the fragment gets no setPrice call at
                                // all.
                                if (skuDetailsList.size() >= 1) {

                                    // The current screen is checked when the answer arrives,
                                    // because the user may have moved off the purchase screen
                                    // while the query ran.
                                    if (currentFragment instanceof Purchase_Fragment) {

                                        ((Purchase_Fragment) currentFragment).setPrice(skuDetailsList);
                                    }
                                } else {
                                    if (currentFragment instanceof Purchase_Fragment) {

                                        ((Purchase_Fragment) currentFragment).setPrice(errorList);
                                    }
                                }

                            } else {
                                Log.i(TAG, "onSkuDetailsResponse: " + String.valueOf(responseCode));
                            }
                        }


                    }
            );
        } else {

            // The client is null when no resume has yet run startBilling.
            Crashlytics.log("Null billingclient");

            if (currentFragment instanceof Purchase_Fragment) {
                ((Purchase_Fragment) currentFragment).setPrice(errorList);
            }
        }
    }

    /**
     * Checks that subscriptions are supported before starting the flow; the purchase result comes
     * back through the listener built in startBilling.
     */
    public void purchaseSubscription(String sku){

        // Check if Subscriptions are Supported
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode == BillingClient.BillingResponse.OK) {
            // Process for Subscriptions
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(sku)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            // The flow runs from this activity, and the outcome is written to Workhistory by the
            // PurchasesUpdatedListener, not here.
            mBillingClient.launchBillingFlow(this, flowParams);
        } else {

            Toast.makeText(this, R.string.failedconnect, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "purchaseSubscription: " + String.valueOf(responseCode));
        }
    }

    /////////////////managing the fragments

    public void loadMainScreenFrag() {

        //create the fragment
        Main_Fragment newFragment = new Main_Fragment();

        //ensure we don't load same fragment on top of itself
        if (!(currentFragment instanceof Main_Fragment)) {

            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // The guard above compares only the class of currentFragment, so opening the main
            // screen while it is already showing changes nothing.
            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);

            // previousFrag has to be captured before currentFragment is overwritten, or the prior
            // screen is lost.
            previousFrag = currentFragment;
            currentFragment = newFragment;

            // Commit the transaction
            transaction.commit();

        }
    }

    public void loadSettingsFrag() {

        //create the fragment
        Settings newFragment = new Settings();

        //ensure we don't load same fragment on top of itself
        if (!(currentFragment instanceof Settings)) {



            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Replacing the container's content and pushing the transaction lets Back bring the
            // previous screen back.
            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);

            previousFrag = currentFragment;
            currentFragment = newFragment;


            transaction.commit();


        }
    }

    public void loadEditFrag(int day) {

        //create the fragment
        Edit_Chooser_Fragment newFragment = new Edit_Chooser_Fragment();

        //skip while the settings screen is showing
        if (!(currentFragment instanceof Settings)) {



            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Unlike the other loaders, this guard is against Settings rather than the edit screen
            // itself, so calling it while an edit screen shows pushes another one.
            transaction.replace(R.id.fragment_container, newFragment);

            Bundle arg = new Bundle();
            // The fragment reads the day index under the key "daytoedit".
            arg.putInt("daytoedit", day);
            newFragment.setArguments(arg);

            transaction.addToBackStack(null);

            previousFrag = currentFragment;
            currentFragment = newFragment;



            transaction.commit();


        }
    }

    public void loadCalendarFrag() {

        Calendar_Fragment newFragment = new Calendar_Fragment();

        //ensure we don't load same fragment on top of itself
        if (!(currentFragment instanceof Calendar_Fragment)) {

            // Same pattern as the other loaders: replace, push onto the back stack, record
            // previous and current, then commit.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);

            previousFrag = currentFragment;
            currentFragment = newFragment;

            transaction.commit();

        }
    }

    public void loadPurchaseFrag() {

        Purchase_Fragment newFragment = new Purchase_Fragment();

        //ensure we don't load same fragment on top of itself
        if (!(currentFragment instanceof Purchase_Fragment)) {

            // Making a Purchase_Fragment current is what lets querySku deliver prices to it.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);

            previousFrag = currentFragment;
            currentFragment = newFragment;

            transaction.commit();

        }
    }

    /**
     * Has no same-screen guard, so each call, from the menu or from an invite link, pushes a fresh
     * groups screen.
     */
    public void loadGroupsFrag() {

        Log.d(TAG, "loadGroupsFrag: ");

        Groups_Fragment newFragment = new Groups_Fragment();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_container, newFragment);

        previousFrag = currentFragment;

        transaction.addToBackStack(null);

        currentFragment = newFragment;

        transaction.commit();
    }

    public void loadSupportFrag() {

        Contact_Support newFragment = new Contact_Support();

        //ensure we don't load same fragment on top of itself
        if (!(currentFragment instanceof Contact_Support)) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);

            previousFrag = currentFragment;
            currentFragment = newFragment;

            transaction.commit();

        }
    }

    public void loadLongDesciptionFrag(int day, int position) {



        //create the fragment
        Long_Desc_Fragment newFragment = new Long_Desc_Fragment();

        //ensure we don't load same fragment on top of itself
        if (!(currentFragment instanceof Long_Desc_Fragment)) {


            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);

            previousFrag = currentFragment;
            currentFragment = newFragment;

            //pass day
            Bundle args = new Bundle();
            // The arguments are attached before commit, so the fragment has day and position when
            // it is created.
            args.putInt("day", day);
            args.putInt("position", position);
            newFragment.setArguments(args);


            // Commit the transaction
            transaction.commit();

        }
    }


    public void loadReviewFragment(int [] dayslist, String filter) {

        Review_Fragment newFragment = new Review_Fragment();

        //skip while the long description screen is showing
        if (!(currentFragment instanceof Long_Desc_Fragment)) {


            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);

            previousFrag = currentFragment;
            currentFragment = newFragment;

            //pass days and filter
            Bundle args = new Bundle();
            // The day index array and filter text are passed under the keys "dayslist" and
            // "filter".
            args.putIntArray("dayslist", dayslist);
            args.putString("filter", filter);
            newFragment.setArguments(args);


            // Commit the transaction
            transaction.commit();

        }
    }

    public void loadHowToFragment() {



        //create the fragment
        How_To_Fragment newFragment = new How_To_Fragment();

        //ensure we don't load same fragment on top of itself
        if (!(currentFragment instanceof How_To_Fragment)) {


            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Skipped when a how-to screen is already current, so repeated menu taps push it only
            // once.
            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);

            previousFrag = currentFragment;
            currentFragment = newFragment;

            // Commit the transaction
            transaction.commit();

        }
    }

    public void loadGiforText(int howto) {



        //create the fragment
        Gif_Frag newFragment = new Gif_Frag();

        //ensure we don't load same fragment on top of itself
        if (!(currentFragment instanceof Gif_Frag)) {


            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);

            previousFrag = currentFragment;
            currentFragment = newFragment;

            //pass howto index
            Bundle args = new Bundle();
            // The index under the key "howto" selects what the Gif_Frag shows.
            args.putInt("howto", howto);
            newFragment.setArguments(args);


            // Commit the transaction
            transaction.commit();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //gps request from a Settings fragment
        if(requestCode == NewConstants.FINE_LOC_REQ_CODE){
            // The result reaches Settings only if it is still the current screen; otherwise it is
            // dropped.
            if (currentFragment instanceof Settings){

                    // An empty grantResults array, which comes from a cancelled request, counts as
                    // denied.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        ((Settings) currentFragment).locationPermResult(true);

                    } else {


                        ((Settings) currentFragment).locationPermResult(false);

                    }
            }
        }
    }

    public Workhistory getWorkhistory(){
        return workhistory;
    }

    /**
     * Returns three strings. Index 0 is "true" or "false"; when it is "true", index 1 is the group
     * and index 2 the password, otherwise those two stay null.
     */
    public String[] isInvitationWaiting(){

        String[] a = new String[3];

        if (invitationWaiting) {

            a[0] = "true";
            a[1] = inviteGroup;
            a[2] = invitePassword;

            // Resets the flag so the invite is handed out only once; a second call returns
            // "false".
            invitationWaiting = false;
        } else {
            a[0] = "false";
        }
        return a;
    }

    private void shareInvite(){

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "1) Im using this convenient app to track my time. Download the app on the google play store. https://play.google.com/store/apps/details?id=com.brilania.easytimecard";
        String shareSub = "You are Invited";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Choose app to share invite..."));


    }

    @Override
    public void onResume(){
        super.onResume();

        // Marks the app as in the foreground; onPause marks it as paused.
        MyApp.setActivityResumed();

        // The "autotwelve" flag is set back to true on every resume.
        workhistory.setBoolean("autotwelve", true);

        // The billing connection and purchase flags are refreshed on every resume, for example
        // when the user returns from the store.
        startBilling();

    }

    @Override
    public void onPause() {
        super.onPause();

        MyApp.setActivityPaused();

    }

    @Override
    public void onBackPressed() {

        // The count is read before the pop, so it tells how many entries existed before this Back
        // press.
        int count = getFragmentManager().getBackStackEntryCount();

        fragmentContainer.removeAllViews();
        // The activity's Back pops the framework fragment back stack first, and only finishes when
        // that stack is empty.
        super.onBackPressed();

        // The screen that Back uncovered, whichever screen put it there.
        currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);

        // With one entry, that entry was the first main screen; the first pop leaves an empty
        // container, so a second Back is sent to close the activity.
        if (count ==1){
            super.onBackPressed();
        }

    }

    /**
     * Only writes a log line.
     */
    public void debug(){

        Log.d(TAG, "debug: ");

    }

    public void emptyDesc() {
        //empty list desc
        String daydesc = workhistory.createCalendarDate(0) + "longDescrip";
        workhistory.saveData(daydesc, "");
    }

    public void printLongDesc(){

        // Logs the stored description and the raw entry string for days 0 to 4.
        for (int x = 0; x < 5; x++) {
            String daydesc = workhistory.createCalendarDate(x) + "longDescrip";
            String dayutc = workhistory.createCalendarDate(x);
            String summary = workhistory.getData(daydesc);
            String raw = workhistory.getData(dayutc);

            Log.d(TAG, "printLongDesc: desc:   " + summary);
            Log.d(TAG, "printLongDesc: original:  " + raw);
        }

    }

    private void inputSpecificData() {

        // Writes a fixed entry string to day 4. Its events are separated by "-" in the form
        // clockedIn_hour_minute_location or clockedOut_hour_minute.
        String daydesc = workhistory.createCalendarDate(4);
        String data = "clockedIn_7_0_pfgl 0-clockedOut_8_30-clockedIn_8_30_pfgl 8-clockedOut_12_0-clockedIn_12_30_pfgl 8-clockedOut_24_30-";
        workhistory.saveData(daydesc, data);

        // The matching millisecond list goes under the date key plus "utc", with values separated
        // by "#@#".
        String dayutc = workhistory.createCalendarDate(4) + "utc";
        String utcdata = "1572526835696#@#1572532257901#@#1572532221115#@#1572544829920#@#1572546643445#@#1572589814039#@#";
        workhistory.saveData(dayutc, utcdata);

    }

    private void inputDebugData(){

        // Writes under fixed date keys instead of keys from createCalendarDate, so it always
        // touches the same day.
        String daydesc = "3-31-2019utc";
        String data = "1547665539828#@#1547679926327";
        workhistory.saveData(daydesc, data);

        String debugger = "3-31-2019";
        String dataz= "clockedIn_14_5_store-clockedOut_18_5-";
        workhistory.saveData(debugger, dataz);


    }

    private void utcLoop(int days){

        String[] wtf;

        StringBuilder errors = new StringBuilder();
        StringBuilder prints = new StringBuilder();

        int errorcount = 0;
        int textcount = 0;
        int intcount = 0;
        boolean iserror;

        int printer = 0;

        for (int x = 0; x < days; x++){


            // For each day, field 0 "true" counts as an error, field 1 "true" counts as a text
            // match and anything else marks an error, and field 2 "true" counts as an integer
            // mismatch.
            iserror=false;

            wtf = null;

            if (wtf[0].equals("true")){
                errorcount++;
                iserror=true;
            }

            if (wtf[1].equals("true")){
                textcount++;
            } else {
                iserror = true;
            }

            if (wtf[2].equals("true")){
                intcount++;
                iserror=true;
            }


            // For each day marked as an error, all five fields are appended to the report under
            // labelled headings.
            if (iserror) {

                errors.append("utc calc error: \n");
                errors.append(wtf[0]);
                errors.append("\n");

                errors.append("text match: \n");
                errors.append(wtf[1]);
                errors.append("\n");

                errors.append("int mismatch: \n");
                errors.append(wtf[2]);
                errors.append("\n");

                errors.append("TEXTS: \n");
                errors.append(wtf[3]);
                errors.append("\n");

                errors.append("Values: \n");
                errors.append(wtf[4]);
                errors.append("\n");
                errors.append("\n");
                errors.append("\n");

            }


            // Progress is printed when x passes printer, which then jumps to x + 20; starting from
            // 0 this prints at 1, 22, 43 and so on.
            if (x > printer){

                System.out.println(String.valueOf(x));
                printer = x + 20;
            }
        }

        // The totals are printed first and the per-day error details after the dashed line.
        prints.append("error count: ");
        prints.append(String.valueOf(errorcount));
        prints.append("\n");

        prints.append("text match count: ");
        prints.append(String.valueOf(textcount));
        prints.append("\n");
        prints.append("integer mismatch count: ");
        prints.append(String.valueOf(intcount));
        prints.append("\n");
        prints.append("------------------------------------------------------------------------- \n");
        prints.append(errors.toString());

        System.out.println(prints.toString());
    }

    private void looper(){

        // Runs the random clock test five times, and each run first clears day 0.
        for (int x =0; x<5; x++) {

            testNewUTC();
        }
    }

    private void testNewUTC(){

        long subject = 1541055690000L;

        int size = 8;

        // Clears day 0's entries and its utc list so each run starts empty.
        String daydesc = workhistory.createCalendarDate(0);
        workhistory.saveData(daydesc, "");
        String dayutc = workhistory.createCalendarDate(0) + "utc";
        workhistory.saveData(dayutc, "");

        String event = Workhistory.CLOCKED_IN;
        boolean isStartEvent = true;
        String location = "unkown";

        StringBuilder wtf = new StringBuilder();

        for (int t = 0; t< size; t++) {

            String timez = workhistory.getTimeOfMillis(String.valueOf(subject));
            wtf.append(String.valueOf(subject));
            wtf.append(" - ");
            wtf.append(timez);
            wtf.append("\n");

            if (isStartEvent) {

                event = Workhistory.CLOCKED_IN;
                location = "unkown";

            } else {

                event = Workhistory.CLOCKED_OUT;
                location = "";
            }


            // Events alternate, starting with a clock-in, so a full run gives in, out, in, out.
            isStartEvent = !isStartEvent;

            // The time text is split on ":" to turn a 12-hour time into 24-hour numbers. For
            // example, "2:45PM" gives hour 14 and minute 45, "12:05AM" gives hour 0, and "12:30PM"
            // stays 12.
            String[] summmies = timez.split(":");

            // The characters at 2 to 4 after the colon hold AM or PM, which assumes a two-digit
            // minute.
            if (summmies[0].equals("12") && summmies[1].substring(2, 4).equals("AM")) {
                summmies[0] = "0";


            }


            if (summmies[1].substring(2, 4).equals("PM") && !summmies[0].equals("12")) {
                summmies[0] = String.valueOf(Integer.parseInt(summmies[0]) + 12);
            }


            workhistory.insertEndEvent(0, event, Integer.parseInt(summmies[0]), Integer.parseInt(summmies[1].substring(0, 2)), location);

            // The loop stops on the pass after the cap is reached, so the capped time is inserted
            // once and the loop ends, even before eight events.
            if (subject == 1541102370000L) break;
            subject = subject + ((new Random().nextInt(21000000)));
            if (subject > 1541102370000L) subject = 1541102370000L;


        }

    }

    private long[] getPrevList(int size){

        // size must be at most 5, the number of lines in the text below.
        long[] ret = new long[size];

        String test = "1541141999000 - 12:00AM\n" +
                "              1540108589332 - 12:56AM\n" +
                "              1541107290000 - 2:45AM\n" +
                "              1541110890000 - 5:28AM\n" +
                "              1540130035679 - 6:53AM\n";



        String[] sizer = test.split("\n");

        for (int x =0; x<ret.length; x++){

            // Only the part before " - " is kept; the clock text after it is ignored.
            String[] wtf = sizer[x].split(" - ");

            // The continuation lines begin with spaces, which are removed before the number is
            // parsed.
            wtf[0] = wtf[0].replaceAll("\\s+", "");

            ret[x] = Long.parseLong(wtf[0]);


        }

        return ret;
    }

    private long[] getppList(){


        // Java's split drops the trailing empty piece after the last "#@#", so this gives exactly
        // twelve values.
        String[] z2rows = "1541055642231#@#1541057862235#@#1541068062239#@#1541074062243#@#1541082822247#@#1541090022252#@#1541099862258#@#1541108082263#@#1541114142269#@#1541124822273#@#1541134662278#@#1541134722285#@#".split("#@#");


        long[] ret = new long[z2rows.length];
        for (int x = 0; x< ret.length; x++){

            ret[x] = Long.parseLong(z2rows[x]);
        }

        return ret;

    }

    private void debugAutoTwelve(){

        //create arrays
        String[][] dats = new String[5][2];

        for (int x = 0; x < 5; x++) {

            dats[x][0] = workhistory.createCalendarDate(x); //date
        }

        // Days 0 to 2 are emptied, day 3 has a clock-in with no clock-out, and day 4 has two
        // complete in/out pairs.
        dats[0][1] = "";
        dats[1][1] = "";
        dats[2][1] = "";
        dats[3][1] = "clockedIn_14_0_tracy ca-";
        dats[4][1] = "clockedIn_6_51_-clockedOut_12_1-clockedIn_12_49_-clockedOut_14_3-";

        //save data
        for (int x = 0; x < 5; x++) {

            workhistory.saveData(dats[x][0], dats[x][1]);

        }


    }

    private void deleteLocationData(int numdays){

        Log.i("Running", "debugger");

        // Only the first column is filled, with each day's "locvalues" key, which is then cleared.
        String[][] dats = new String[numdays][2];

        for (int x = 0; x <numdays; x++){

            dats[x][0] = workhistory.createCalendarDate(x) + "locvalues"; //date
            workhistory.saveData(dats[x][0], "");
        }

    }

    private void debugDataCreator() {

        Log.d("Running", "debugger");

        //create arrays
        String[][] dats = new String[10][2];

        for (int x = 0; x < 10; x++) {

            dats[x][0] = workhistory.createCalendarDate(x); //date
        }

        // The sample days cover several cases: several locations, blank locations, a zero-length
        // span at 7_0, a span ending at hour 24, and an all-day span.
        dats[0][1] = "clockedIn_7_0_tracy ca-clockedOut_15_30-";
        dats[1][1] = "clockedIn_6_51_-clockedOut_12_1-clockedIn_12_49_-clockedOut_14_3-";
        dats[2][1] = "clockedIn_6_51_-clockedOut_12_1-clockedIn_12_49_-clockedOut_14_3-";
        dats[3][1] = "clockedIn_6_57_south st-clockedOut_11_27-clockedIn_11_59_office-clockedOut_15_28-";
        dats[4][1] = "clockedIn_6_57_burbank-clockedOut_7_27-clockedIn_7_27_south st-clockedOut_9_28-clockedIn_10_3_widget co-clockedOut_11_27-clockedIn_11_27_burbank-clockedOut_15_28-";


        dats[5][1] = "clockedIn_5_31_hungry-clockedOut_5_45-clockedIn_5_57_hungry-clockedOut_6_22-clockedIn_7_1_hungry-clockedOut_7_1-clockedIn_7_1_hungry-clockedOut_23_28-";
        dats[6][1] = "clockedIn_0_1_-clockedOut_23_59-";
        dats[7][1] = "clockedIn_23_0_-clockedOut_24_0-";
        dats[8][1] = "clockedIn_7_0_south st-clockedOut_7_0-";
        dats[9][1] = "clockedIn_6_57_burbank-clockedOut_7_27-clockedIn_7_27_south st-clockedOut_9_28-clockedIn_10_3_widget co-clockedOut_11_27-clockedIn_11_27_burbank-clockedOut_15_28-";

        //only the first five days get their data, the rest are cleared
        for (int x = 0; x < 5; x++) {

            Log.i(dats[x][0], dats[x][1]);

            workhistory.saveData(dats[x][0], dats[x][1]);

        }

        for (int x = 5; x < 10; x++) {
            Log.i(dats[x][0], "");
            workhistory.saveData(dats[x][0], "");

        }

    }

    private void alarmtest(){

        int [] timer = new int[2];


        Alarm testAlarm = new Alarm();

        timer[0] = workhistory.getHour();
        // Sets a test alarm about two minutes after the current hour and minute taken from
        // Workhistory.
        timer[1] = workhistory.getMinute() + 2;

        Log.i(TAG, "alarmtest: " + String.valueOf(timer[1]));

        testAlarm.setTest(this, timer);


    }

    private void setPurchasedTrue(){

        Log.d(TAG, "setPurchasedTrue: setting...");

        // The next billing setup rewrites this flag from the store, so it lasts only until the
        // following resume.
        workhistory.setBoolean(Workhistory.PREMIUM_PURCHASED, true);
    }

    private void emptySchedule(){
        // Empties the stored auto-report schedule and turns the auto-report flag off.
        workhistory.saveData("autoreportschedule", "");
        workhistory.setBoolean("autoreport",false);
    }

    private void showRating(){

        workhistory.setBoolean("emailer", true);
        // lastprompt is set to one second in the past, together with the emailer and ratingneeded
        // flags.
        workhistory.putLong("lastprompt", System.currentTimeMillis() - 1000);
        workhistory.setBoolean("ratingneeded", true);

    }

}
