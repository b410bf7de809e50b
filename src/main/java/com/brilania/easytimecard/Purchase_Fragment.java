/*
 * Shows the subscription purchase screen and runs an SMS-referral free trial, handing billing to
 * the hosting MainActivity and keeping state in Workhistory. After the view is inflated,
 * onActivityCreated wires the two purchase buttons and calls checkSubscription. That call either
 * hides the offer for premium users or asks the activity to query SKUs and shows placeholder
 * prices until setPrice fills them. The trial path runs from sendForTrial's contact picker, whose
 * result adds a number in onActivityResult, through smsPreview, checkPerm and sendSms, which texts
 * every collected number and then records the trial. The fragment casts getActivity() to
 * MainActivity, so it must be hosted by that class.
 */
package com.brilania.easytimecard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.SkuDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Purchase_Fragment extends Fragment {

    private static final String TAG = "PURCHASE FRAGMENT";
    /**
     * Referral text built in setUPUI from three string resources; it is null until
     * onActivityCreated runs, and both the preview dialog and sendSms send it.
     */
    private String message;

    View myFragmentView;
    TextView textViewMessage;
    TextView textViewPricingthree;
    TextView textViewPricingTwelve;
    Button buttonPurchasethree;
    Button buttonPurchasetwelve;
    Workhistory workhistory;

    boolean premium = false;

   /**
    * Recipients gathered from contact picks; nothing here clears it, so repeated picks keep adding
    * numbers, duplicates included.
    */
   ArrayList<String> phoneNumbers = new ArrayList<>();



    public Purchase_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        myFragmentView = inflater.inflate(R.layout.purchase_screen, container, false);

        textViewMessage = myFragmentView.findViewById(R.id.textView_Message);
        textViewPricingthree = myFragmentView.findViewById(R.id.textView_PricingThree);
        textViewPricingTwelve = myFragmentView.findViewById(R.id.textView_PricingTwelve);
        buttonPurchasethree = myFragmentView.findViewById(R.id.button_PurchaseThree);
        buttonPurchasetwelve = myFragmentView.findViewById(R.id.button_PurchaseTwelve);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(TAG));

        // The cast needs the host to be MainActivity; the Workhistory fetched here is read by
        // checkSubscription and written by freeTrialActivation.
        workhistory = ((MainActivity) getActivity()).getWorkhistory();

        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views and workhistory are already set; setUPUI comes
        // first so message exists before any trial step uses it.
        setUPUI();

        checkSubscription();

    }

    private void setUPUI() {

        message = getString(R.string.text_message) + getString(R.string.text_message_2) + getString(R.string.text_message_3);

        buttonPurchasethree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonClicked(MainActivity.SKU_TIMECARD);

            }
        });

        buttonPurchasetwelve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonClicked(MainActivity.SKU_TIMECARD_TWELVE);

            }
        });

    }

    private void buttonClicked(String sku) {
        Answers.getInstance().logStartCheckout(new StartCheckoutEvent().putCustomAttribute("Sku", sku));
        ((MainActivity) getActivity()).purchaseSubscription(sku);

    }






    public void checkSubscription() {

        premium = workhistory.checkIfPremium();

        Log.d(TAG, "checkSubscription: " + String.valueOf(premium));

        // Not premium: asks the activity to look up SKUs and shows the retrieve_price placeholder
        // until setPrice replaces it. Premium: disables and hides both buttons and both price
        // labels.
        if (!premium) {
            ((MainActivity) getActivity()).querySku();

            textViewMessage.setText(getString(R.string.premium_1) + getString(R.string.premium_2) + getString(R.string.premium_3));
            textViewPricingthree.setText(R.string.retrieve_price);
            textViewPricingTwelve.setText(R.string.retrieve_price);
            buttonPurchasethree.setText(R.string.purchase_subscription);
            buttonPurchasetwelve.setText(R.string.purchase_subscription);

        } else {

            textViewMessage.setText(R.string.already_subscribed);
            buttonPurchasethree.setEnabled(false);
            buttonPurchasethree.setVisibility(View.GONE);
            textViewPricingthree.setVisibility(View.GONE);
            buttonPurchasetwelve.setEnabled(false);
            buttonPurchasetwelve.setVisibility(View.GONE);
            textViewPricingTwelve.setVisibility(View.GONE);


        }


    }

    public void setPrice(List<SkuDetails> skus) {

        //returns null if purchase fragment is destroyed
        if(!this.isAdded()) return;


        // Reads the first two SKU entries, index 0 as the three-month price and index 1 as the
        // one-year price; an empty list puts the seegoogle text in both labels.
        if(skus.size()>0) {
            String three = getActivity().getResources().getString(R.string.threemonth) + " " + skus.get(0).getPrice();
            textViewPricingthree.setText(three);

            String twelve = getActivity().getResources().getString(R.string.oneyear) + " " + skus.get(1).getPrice();
            textViewPricingTwelve.setText(twelve);
        } else {
            String noprice = getActivity().getResources().getString(R.string.seegoogle);
            textViewPricingthree.setText(noprice);
            textViewPricingTwelve.setText(noprice);
        }

    }

    public static final int REQ_CONTACTS_PICK = 8;
    public static final int REQ_SMS_PERM = 6;

    /**
     * Opens a picker limited to phone entries; the chosen row comes back in onActivityResult under
     * REQ_CONTACTS_PICK.
     */
    public void sendForTrial() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, REQ_CONTACTS_PICK);
    }

    private void smsPreview() {
        // Not cancelable, so the user has to press send or cancel; only send goes on to checkPerm.
        new AlertDialog.Builder(getActivity())

                .setTitle("Message Preview")
                .setMessage(message)
                .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        checkPerm();

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();

    }

    public void checkPerm() {


        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // When the permission is not yet granted, only the request is made, through the
            // activity with code REQ_SMS_PERM, and sendSms is not called from here.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.SEND_SMS}, REQ_SMS_PERM);

        } else {

            sendSms();

        }

    }

    public void sendSms() {
        for (String number : phoneNumbers) {
            // Each number is sent separately; a failure is logged and the loop moves on to the
            // next number.
            try {
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(number, null, message, null, null);
            } catch (Exception e) {
                Log.d(TAG, "checkPerm: " + e.toString());
            }
        }


        // Runs after the loop whatever the send results were, even when no number was picked.
        freeTrialActivation();
    }

    public void freeTrialActivation() {
        workhistory.setBoolean("freetrialAlreadyUsed", true);

        Calendar rightNow = Calendar.getInstance();
        // Calendar is lenient by default, so a day past the end of the year rolls over: day 340
        // plus 60 gives 400, which lands early in the next year.
        rightNow.set(Calendar.DAY_OF_YEAR, rightNow.get(Calendar.DAY_OF_YEAR) + 60);
        long freeTrial = rightNow.getTimeInMillis();
        workhistory.putLong("trial_over", freeTrial);
        workhistory.setBoolean(MainActivity.SKU_FREETRIAL, true);
        // Refreshes the screen from the flags just stored.
        checkSubscription();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // check whether the result is ok
        if (resultCode == Activity.RESULT_OK) {
            // Check for the request code, we might be using multiple startActivityForReslut
            switch (requestCode) {
                case REQ_CONTACTS_PICK:
                    Uri contactData = intent.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

                    // The projection asks only for the number column, and only the cursor's first
                    // row is read.
                    Cursor c = getActivity().getContentResolver().query(contactData, projection, null, null, null);
                    // If the cursor returned is valid, get the phone number
                    if (c != null && c.moveToFirst()) {
                        int numberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = c.getString(numberIndex);
                        phoneNumbers.add(number);

                        phoneNumbers.size();

                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
