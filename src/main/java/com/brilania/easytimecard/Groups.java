/*
 * Keeps this device's group membership in one SharedPreferences file and talks to a single server
 * address with Volley POST requests queued through the VolleyNetwork singleton. Each request reads
 * the stored credentials when it is made, sends a "type" parameter naming the operation, and hands
 * the reply or error to updateGroupDataFromServer, which passes it on to the Groups_Fragment if
 * that fragment is showing. Some replies first change local state: an accepted newuser reply saves
 * the membership, an accepted changename reply saves the name, and an accepted newgroup reply
 * starts addUser with the same generated password and then saves the group.
 */
package com.brilania.easytimecard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class Groups {

    private final static String typeOne = "easytimecard";

    /**
     * Parameter names under which the group name, password, table id and location are posted.
     */
    private final static String groupkey = "group";  //login credentials for the group.
    private final static String passkey = "pass";
    private final static String userkey = "user";
    private static final String locationkey = "location";

    /**
     * Every request in this class posts to this one address.
     */
    public static final String SERVERADD = "https://timecard-server.example/server/";

    /**
     * Name of the preferences file that every reader and writer in this class opens in private
     * mode.
     */
    public static String MY_PREF = "com.example.SimpleTimeKeeper";   //all sharedpreferences will be under a single file.

    public static String MYPREF_GROUPID = "GROUPID";
    public static String MYPREF_GROUPPASS = "GROUPPASS";
    public static String MYPREF_NAME = "MYNAMEINGROUP";
    public static String MYPREF_SHARING = "SHARINGMYDATA";
    /**
     * Filled by leaveGroup with the old credentials joined by "#@#" and read back by
     * getOldGroupData.
     */
    public static String MYPREF_PREVDETAILS = "PrevDetails";   //holds the previous group credentials after leaving a group

    /**
     * Holds the numeric id the server returns on joining; later requests send it as the user
     * parameter.
     */
    public static String MYPREF_TABLEID = "TABLEID";

    /**
     * Parameter carrying "IN" or "OUT" in a status report.
     */
    private static final String clockkey = "clock";

    private static final String TAG = "GROUPS";




    //Request DATA   ...all send through one VolleyNetwork singleton de-queue
    public static void updateMyRow(final Context _context, String _status, final String _location){   //let group know that row has changed

        // Any status other than Workhistory.CLOCKED_IN is reported as "OUT", so the server only
        // receives one of two values.
        String newStatus;
        if (_status.equals(Workhistory.CLOCKED_IN)){newStatus = "IN";} else {newStatus = "OUT"; }

        Log.d(TAG, "updateMyRow: ");

        // Credentials are read now and captured by getParams, which Volley calls later when it
        // builds the request body; a group change made in between is not seen by this request.
        final String[] credentials = getLoginCredentials(_context);

        final String mStatus = newStatus;

        StringRequest myReq = new StringRequest(Request.Method.POST, SERVERADD,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "updateMyRowonResponse: "+response);
                    // Success and failure both go to the same handler with refused false; the raw
                    // reply text or the VolleyError is passed on unparsed.
                    updateGroupDataFromServer( _context,  response, "updateMyRow", false);


                }
            },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Crashlytics.log("GROUPS"+"volley error: "+ error.toString());
                        updateGroupDataFromServer(_context, error, "updateMyRow", false);

                    }

                }
            )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();

                params.put("type", "reportstatus");
                params.put(groupkey, credentials[0]);
                params.put(passkey, credentials[1]);
                params.put(userkey, credentials[2]);
                params.put("gentypeone", credentials[3]);
                params.put(clockkey, mStatus);
                params.put(locationkey, _location);

                return params;
            }
        };

        // Get a RequestQueue
        VolleyNetwork.getmInstance(_context).addToRequestQue(myReq);

    }

    /**
     * Sends the proposed name in the group slot in place of the stored group id, together with the
     * stored password and table id, and leaves reading the server's answer to the fragment.
     */
    public static void checkIfTableNameTaken(final Context _context, final String _proposedName){  //when changing groups, see if group name exists

        Log.d(TAG, "checkIfTableNameTaken: ");
        final String[] credentials = getLoginCredentials(_context);

        StringRequest myReq = new StringRequest(Request.Method.POST, SERVERADD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: "+ response);
                        updateGroupDataFromServer( _context,  response, "checkIfTableNameTaken", false);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        Crashlytics.log("GROUPS"+"volley error: "+ error.toString());
                        updateGroupDataFromServer(_context, error, "checkIfTableNameTaken", false);
                    }

                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();

                params.put("type", "checktableexists");
                params.put(groupkey, _proposedName);
                params.put(passkey, credentials[1]);
                params.put(userkey, credentials[2]);
                params.put("gentypeone", credentials[3]);


                return params;
            }
        };

        // Get a RequestQueue
        VolleyNetwork.getmInstance(_context).addToRequestQue(myReq);
    }

    /**
     * Asks the server for the status of the stored group; the reply is handed on unparsed.
     */
    public static void getCurrentStatusOfGroup(final Context _context){  //checks all in group
        Log.d(TAG, "getCurrentStatusOfGroup: ");
        final String[] credentials = getLoginCredentials(_context);

        StringRequest myReq = new StringRequest(Request.Method.POST, SERVERADD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+ response);
                        updateGroupDataFromServer( _context,  response, "getCurrentStatusOfGroup", false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Crashlytics.log("GROUPS"+"volley error: "+ error.toString());
                        updateGroupDataFromServer(_context, error, "getCurrentStatusOfGroup", false);

                    }

                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();

                params.put("type", "checkstatus");
                params.put(groupkey, credentials[0]);
                params.put(passkey, credentials[1]);
                params.put(userkey, credentials[2]);
                params.put("gentypeone", credentials[3]);


                return params;
            }
        };

        // Get a RequestQueue
        VolleyNetwork.getmInstance(_context).addToRequestQue(myReq);

    }

    /**
     * Registers a display name in the group given by the arguments, not the stored one; local
     * preferences change only after the server accepts.
     */
    public static void addUser(final Context _context, final String _group, final String _pass, final String _user){  //when you join new group

        Log.d(TAG, "addUser: ");
        final String[] credentials = getLoginCredentials(_context);

        StringRequest myReq = new StringRequest(Request.Method.POST, SERVERADD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // "value" must hold the new table id as an integer string, e.g. "42";
                            // a non-numeric value is reported and then treated as a refusal below.
                            String _id= jsonObject.getString("value");
                            boolean isNumeric;
                            try {
                               int x = Integer.parseInt(_id);
                                isNumeric = true;
                            }catch ( NumberFormatException ex){
                                isNumeric = false;
                                Reporting.report_Event(_context,"ERROR", "groups:241", "credentials err: " + status + _id);
                            }


                            // Both conditions must hold; e.g. status "success" with value "abc"
                            // still takes the refused branch and nothing is saved.
                            if (status.equals("success")  && isNumeric){


                                // Saved before the fragment is told, so while handling the reply
                                // it can read the new group, password, name and table id from
                                // preferences.
                                joinGroup(_context, _group, _pass, _user, _id); //save credentials

                                Groups.updateGroupDataFromServer( _context,  response, "addUser", false);


                            } else {

                                updateGroupDataFromServer(_context, response, "addUser", true);

                            }

                        } catch (Exception e){

                            // Malformed JSON or a missing "status" or "value" key lands here and
                            // reaches the fragment as a refusal.
                            Reporting.report_Event(_context, "ERROR", "groups:257", "somedata" );
                            updateGroupDataFromServer(_context, response, "addUser", true);


                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError  error) {
                        Crashlytics.log("GROUPS"+"volley error: "+ error.toString());
                        updateGroupDataFromServer(_context, error, "addUser", false);

                    }


                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();

                params.put("type", "newuser");
                params.put(groupkey, _group);
                params.put(passkey, _pass);
                // This is the table id stored before joining, or "" if none was ever stored.
                params.put(userkey, credentials[2]);
                params.put("gentypeone", credentials[3]);
                params.put("myname", _user);

                return params;
            }
        };

        // Get a RequestQueue
        VolleyNetwork.getmInstance(_context).addToRequestQue(myReq);

    }

    /**
     * Creates a group on the server with a freshly generated password and, once the server
     * accepts, joins the creator to it.
     */
    public static void addNewTable(final Context _context, final String _groupname, final String _nametodisplay) {  //when nobody else belongs to group

        final String[] credentials = getLoginCredentials(_context);

        // Generated once, before the request, so the newgroup request, the follow-up addUser call
        // and the stored password all carry the same value.
        final String myPass = generatePassword();

        Log.d(TAG, "addNewTable: groupname: "+_groupname);


        StringRequest myReq = new StringRequest(Request.Method.POST, SERVERADD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "addNewTable onResponse: "+  response.toString());

                        String tablestatus;
                        String responseID = "";
                        try {

                        JSONObject jsonObject = new JSONObject(response);
                        String table = jsonObject.getString("table");
                        tablestatus = table;
                        // The returned "credentials" value is only checked for being numeric; it
                        // is not stored.
                        String credit= jsonObject.getString("credentials");
                        responseID = credit;

                            boolean isNumeric;
                            try {
                                int x = Integer.parseInt(responseID);
                                isNumeric = true;
                            }catch ( NumberFormatException ex){
                                isNumeric = false;
                                Reporting.report_Event(_context,"ERROR", "groups:328", "somedata");
                            }

                            // Only a "true" table flag together with a numeric id starts the join;
                            // e.g. a table value of "false" sends the reply to the fragment as a
                            // refusal.
                            if (tablestatus.equals("true") && isNumeric){
                                        // addUser only queues its request here, so createGroup
                                        // below writes the group and password at once, before the
                                        // join reply arrives; joinGroup later rewrites the same
                                        // two values and adds the name and table id.
                                        addUser(_context, _groupname, myPass, _nametodisplay);

                                        createGroup(_context,_groupname, myPass);

                            } else {
                                updateGroupDataFromServer(_context, response, "addNewTable", true);

                            }

                        } catch (Exception e){

                            Reporting.report_Event(_context, "ERROR", "groups:344", "somedata" );
                            updateGroupDataFromServer(_context, response, "addNewTable", true);


                        }






                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "addNewTable onErrorResponse: "+ error.toString());
                        Crashlytics.log("GROUPS"+"volley error: "+ error.toString());
                        updateGroupDataFromServer(_context, error, "addNewTable", false);

                    }

                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();

                params.put("type", "newgroup");
                params.put(groupkey, _groupname);
                params.put(passkey, myPass);
                params.put(userkey, credentials[2]);
                params.put("gentypeone", credentials[3]);


                return params;
            }
        };

        // Get a RequestQueue
        VolleyNetwork.getmInstance(_context).addToRequestQue(myReq);

    }

    /**
     * Changes the display name on the server for the stored group and table id; the local name is
     * updated only when the reply reports success.
     */
    public static void changeUserName(final Context _context, final String _nametochange){   //change the name displayed in group view

        Log.d(TAG, "changeUserName: ");
        final String[] credentials = getLoginCredentials(_context);

        StringRequest myReq = new StringRequest(Request.Method.POST, SERVERADD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+ response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String table = jsonObject.getString("table");
                            String credit = jsonObject.getString("credentials");


                            // Both "table" equal to "success" and "credentials" equal to "true"
                            // are required; anything else, including a parse failure below, leaves
                            // the stored name unchanged and marks the reply refused.
                            if (table.equals("success") && credit.equals("true")) {

                                changeName(_context, _nametochange);

                                updateGroupDataFromServer( _context,  response, "changeUserName", false);

                            } else {

                                updateGroupDataFromServer(_context, response, "changeUserName", true);

                            }

                        } catch (Exception e){

                            Reporting.report_Event(_context, "ERROR", "groups:421", "somedata" );
                            updateGroupDataFromServer(_context, response, "changeUserName", true);


                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Crashlytics.log("GROUPS"+"change username volley error: "+ error.toString());
                        updateGroupDataFromServer(_context, error, "changeUserName", false);

                    }


                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();

                params.put("type", "changename");
                params.put(groupkey, credentials[0]);
                params.put(passkey, credentials[1]);
                params.put(userkey, credentials[2]);
                params.put("gentypeone", credentials[3]);
                params.put("newname", _nametochange);

                return params;
            }
        };

        // Get a RequestQueue
        VolleyNetwork.getmInstance(_context).addToRequestQue(myReq);


    }


    //SAVE NEW SHARED DATA
    private static void createGroup(Context _context, String _group, String _pass ){   //occurs only when generating new table

        // Writes only the group id and password; the name and table id stay as they were until
        // joinGroup runs.
        Log.d(TAG, "createGroup: ");
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = save.edit();

        editor.putString(MYPREF_GROUPID, _group);
        editor.putString(MYPREF_GROUPPASS, _pass);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new values.
        editor.apply();


    }

    /**
     * Stores all four values that later requests need in one edit, so they are applied together.
     */
    private static void joinGroup(Context _context, String _group, String _pass, String _name, String _tableid){   //occurs when joining a group

        Log.d(TAG, "joinGroup: ");
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = save.edit();

        editor.putString(MYPREF_GROUPID, _group);
        editor.putString(MYPREF_GROUPPASS, _pass);
        editor.putString(MYPREF_NAME, _name);
        editor.putString(MYPREF_TABLEID, _tableid);
        editor.apply();

    }

    private static void changeName(Context _context,String _newname){
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = save.edit();
        editor.putString(MYPREF_NAME, _newname);
        editor.apply();
    }

    /**
     * Keeps the old credentials and blanks the group id and password, which makes currentlyGrouped
     * return false; the name, table id and sharing flag are left as they are.
     */
    public static void leaveGroup(Context _context){

        //keep old credentials
        //empty group and pass

        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = save.edit();

        // Read before the blanking edits so the saved string holds the group being left, e.g.
        // group "crew", password "Ab3x" and table id "42" give "crew#@#Ab3x#@#42#@#" followed by
        // the fixed fourth value.
        String dataToSave = TextUtils.join("#@#", getLoginCredentials(_context));

        editor.putString(MYPREF_PREVDETAILS, dataToSave);

        editor.putString(MYPREF_GROUPID, "");
        editor.putString(MYPREF_GROUPPASS, "");
        editor.apply();


    }
    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setSharingStatus(Context _context, Boolean _b){
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = save.edit();
        editor.putBoolean(MYPREF_SHARING, _b);
        editor.apply();
    }

    //QUERY SHARED DATA
    public static String getOldGroupData(Context _context){
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        // Returns an empty string when leaveGroup has never run.
        return save.getString(MYPREF_PREVDETAILS, "");
    }



    /**
     * Membership is judged only by a non-empty group id; the password is not checked.
     */
    public static boolean currentlyGrouped(Context _context){
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);

        String nameOfGroup = save.getString(MYPREF_GROUPID, "");

        if (!nameOfGroup.isEmpty()){
            return true;
        } else {
            return false;
        }


    }
    public static boolean getSharingStatus(Context _context){
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        // Defaults to not sharing when the flag was never set.
        return save.getBoolean(MYPREF_SHARING, false);
    }

    /**
     * Every caller depends on this order: index 0 group id, 1 password, 2 table id, 3 a fixed
     * value sent as gentypeone; missing keys come back as "".
     */
    private static String[] getLoginCredentials(Context _context){
        String[] credentials = new String[4];
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        credentials[0] =  save.getString(MYPREF_GROUPID, "");
        credentials[1] = save.getString(MYPREF_GROUPPASS,"");
        credentials[2] = save.getString(MYPREF_TABLEID,"");
        credentials[3] = "YOUR_GENTYPEONE_SECRET";
        return credentials;
    }

    public static String getName(Context _context){
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        return save.getString(MYPREF_NAME, "");
    }



    public static String getGroupName(Context _context){
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        return save.getString(MYPREF_GROUPID, "");
    }

    public static String getPassword(Context _context){
        SharedPreferences save = _context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        return save.getString(MYPREF_GROUPPASS, "");
    }







    //HANDLE RECEIVED DATA

    private static void updateGroupDataFromServer(Context _context, Object _response, String _request, boolean _refused) {

        // _response is either the raw reply text or a VolleyError, and _refused marks a reply the
        // server answered but did not accept; both go straight to the fragment, which must tell
        // them apart.
        Log.d(TAG, _request + " updateGroupDataFromServer: ");
        // Only an Activity context can reach the fragment; any other context is reported and the
        // reply is dropped.
        if (_context instanceof Activity) {
            Activity thisActivity = (Activity) _context;
            Fragment groupFrag = thisActivity.getFragmentManager().findFragmentById(R.id.fragment_container);
            // If another fragment occupies the container, the reply is ignored without any report.
            if (groupFrag instanceof Groups_Fragment) {
                ((Groups_Fragment) groupFrag).updateGroupFragment(_response, _request, _refused);

            }
        } else {
            Reporting.report_Event(_context, "ERROR", "GROUPS 656", "UpdateGroupDataFromServer Error");
        }


    }



    /**
     * Builds an eight-character password with SecureRandom, choosing for each position a character
     * class with nextInt(3) and then a character from that class.
     */
    private static String generatePassword(){

        StringBuilder temp = new StringBuilder();
        Random rand = new SecureRandom();


        for (int i =0; i<8; i++){

            switch (rand.nextInt(3)){

                case 0: temp.append("0123456789".charAt(rand.nextInt(9)));
                        break;

                case 1: temp.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(rand.nextInt(25)));
                        break;

                case 2: temp.append("abcdefghijklmnopqrstuvwxyz".charAt(rand.nextInt(25)));
                        break;

                case 3: temp.append("@#$%&*".charAt(rand.nextInt(5)));
                        break;

            }
        }

        return temp.toString();

    }

}
