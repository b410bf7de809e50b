/*
 * Drives the group screen by handing each button and the share switch to static Groups calls,
 * which answer later through updateGroupFragment. Answers are chained: a free name from the name
 * check leads to addNewTable, and any membership or name change redraws the status and fetches the
 * group's status again. A status answer fills the member list through GroupRecAdapter.
 * pendingGroupName carries the typed group name from the Create tap to the name-check answer. A
 * waiting invitation from MainActivity is joined as soon as the screen opens.
 */
package com.brilania.easytimecard;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The group screen: create or join a group, share your clock status with it, see every member's
 * status, change the name shown to the group, invite others, or leave. Groups sends the requests
 * and hands each answer back to updateGroupFragment.
 */
public class Groups_Fragment extends Fragment implements View.OnClickListener {

    private View myFragmentView;
    /**
     * Taken from the hosting activity by a cast, so this fragment only works inside MainActivity.
     */
    Workhistory workhistory;
    TextView textViewStatus;
    EditText editTextGroup;
    EditText editTextPassword;
    EditText editTextName;
    Switch switchShare;
    GroupRecAdapter rAdapter;
    /**
     * Keeps the name typed at the Create tap, so the later name-check answer creates that group
     * even if the field was edited meanwhile.
     */
    String pendingGroupName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.groups_layout, container, false);
        workhistory = ((MainActivity) getActivity()).getWorkhistory();
        textViewStatus = myFragmentView.findViewById(R.id.groups_status);
        editTextGroup = myFragmentView.findViewById(R.id.groups_group_name);
        editTextPassword = myFragmentView.findViewById(R.id.groups_password);
        editTextName = myFragmentView.findViewById(R.id.groups_display_name);
        switchShare = myFragmentView.findViewById(R.id.groups_share);

        RecyclerView recyclerView = myFragmentView.findViewById(R.id.groups_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; rows arrive only with a getCurrentStatusOfGroup answer.
        rAdapter = new GroupRecAdapter(new ArrayList<String[]>(), getResources().getDisplayMetrics().densityDpi);
        recyclerView.setAdapter(rAdapter);
        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One listener serves all five buttons, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.groups_create, R.id.groups_join, R.id.groups_change_name,
                R.id.groups_leave, R.id.groups_invite}) {
            myFragmentView.findViewById(id).setOnClickListener(this);
        }
        // The switch is set before its listener is attached, so restoring the saved state does not
        // send a setSharingStatus call.
        switchShare.setChecked(Groups.getSharingStatus(getActivity()));
        switchShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Groups.setSharingStatus(getActivity(), isChecked);
            }
        });
        String name = Groups.getName(getActivity());
        // With no name saved for the group, the profile name from Workhistory is offered instead.
        editTextName.setText(name.isEmpty() ? workhistory.getData(Workhistory.MY_NAME) : name);
        showGroup();

        // Index 0 is the "true" flag; indices 1 and 2 are passed to addUser as group and password.
        String[] invitation = ((MainActivity) getActivity()).isInvitationWaiting();
        if (invitation[0].equals("true")) {
            // A pending invitation takes precedence; the status fetch then follows from the
            // addUser answer in updateGroupFragment.
            Groups.addUser(getActivity(), invitation[1], invitation[2], displayName());
        } else if (Groups.currentlyGrouped(getActivity())) {
            Groups.getCurrentStatusOfGroup(getActivity());
        }
    }

    private String displayName() {
        String name = editTextName.getText().toString().trim();
        // A blank field is replaced by R.string.unkown, so the server is never sent an empty name.
        return name.isEmpty() ? getString(R.string.unkown) : name;
    }

    private void showGroup() {
        if (Groups.currentlyGrouped(getActivity())) {
            textViewStatus.setText(getString(R.string.group_member_of, Groups.getGroupName(getActivity())));
        } else {
            textViewStatus.setText(R.string.group_none);
            // Clears the member list when not grouped; when grouped, the list is left as it is
            // until a status answer replaces it.
            rAdapter.refreshData(new ArrayList<String[]>());
        }
    }

    @Override
    public void onClick(View v) {
        // Read for every button but used only by Create and Join; both refuse an empty name.
        String group = editTextGroup.getText().toString().trim();
        int id = v.getId();
        if (id == R.id.groups_create || id == R.id.groups_join) {
            if (group.isEmpty()) {
                Toast.makeText(getActivity(), R.string.group_enter_name, Toast.LENGTH_SHORT).show();
            } else if (id == R.id.groups_create) {
                // Creating needs two round trips: this name check, then addNewTable from
                // updateGroupFragment if the name is free.
                pendingGroupName = group;
                Groups.checkIfTableNameTaken(getActivity(), group);
            } else {
                Groups.addUser(getActivity(), group, editTextPassword.getText().toString().trim(), displayName());
            }
        } else if (id == R.id.groups_change_name) {
            Groups.changeUserName(getActivity(), displayName());
        } else if (id == R.id.groups_leave) {
            Groups.leaveGroup(getActivity());
            // Redrawn at once rather than on a server answer, so it shows whatever leaveGroup has
            // already stored.
            showGroup();
        } else if (id == R.id.groups_invite) {
            // MainActivity.launchSpecialGroups reads the last two parts of the link's path.
            String link = Groups.SERVERADD + "invite/" + Uri.encode(Groups.getGroupName(getActivity())) + "/" + Uri.encode(Groups.getPassword(getActivity()));
            // Group name and password were each run through Uri.encode above, so a slash or space
            // in either cannot add a path segment and shift the last two parts.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.group_invite_text) + " " + link);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.group_invite)));
        }
    }

    /**
     * An answer from the server to the request named by request; refused is set when the server
     * turned it down.
     */
    public void updateGroupFragment(Object response, String request, boolean refused) {
        // Answers arrive asynchronously and may come after the fragment is detached, when
        // getActivity would be null.
        if (!isAdded()) return;
        // A network failure arrives as the VolleyError itself; otherwise response is the server's
        // JSON text.
        if (response instanceof VolleyError) {
            Toast.makeText(getActivity(), R.string.group_server_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (refused) {
            Toast.makeText(getActivity(), R.string.group_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Bad JSON or a missing key throws and ends in the catch below, which reports the
            // event instead of crashing.
            JSONObject answer = new JSONObject((String) response);
            if (request.equals("checkIfTableNameTaken")) {
                // The flag is compared as the string "true", not as a JSON boolean.
                if (answer.getString("exists").equals("true")) {
                    Toast.makeText(getActivity(), R.string.group_name_taken, Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the name stored at the Create tap, not the current field text.
                    Groups.addNewTable(getActivity(), pendingGroupName, displayName());
                }
            } else if (request.equals("getCurrentStatusOfGroup")) {
                showStatus(answer);
            } else {
                // addUser, changeUserName and updateMyRow changed the group: show it again.
                showGroup();
                // This refresh's answer comes back as getCurrentStatusOfGroup and goes to
                // showStatus, so the chain stops there.
                Groups.getCurrentStatusOfGroup(getActivity());
            }
        } catch (Exception e) {
            // The report carries the request name and the raw response, so the failing answer can
            // be seen.
            Reporting.report_Event(getActivity(), "ERROR", "groups fragment", request + " " + response);
        }
    }

    private void showStatus(JSONObject answer) throws Exception {
        // Any status other than "success" shows the refused toast and leaves the current list as
        // it is.
        if (!answer.getString("status").equals("success")) {
            Toast.makeText(getActivity(), R.string.group_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONArray members = answer.getJSONArray("members");
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            // Each row is name, clock and location in that order; a missing key throws before
            // refreshData, so a partly read answer changes nothing.
            rows.add(new String[]{member.getString("name"), member.getString("clock"), member.getString("location")});
        }
        // Replaces the whole list rather than merging it with the old rows.
        rAdapter.refreshData(rows);
    }
}
