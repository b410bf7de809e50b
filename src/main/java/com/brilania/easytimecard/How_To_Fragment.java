/*
 * Lists help topics from the howtoarray string resource in a vertical RecyclerView with dividers,
 * logs a content view with Answers, and on a tap asks the host MainActivity to load the entry at
 * that position. The view and adapter are built in onCreateView; the touch listener is attached
 * later in onActivityCreated, once recyclerView has been set.
 */
package com.brilania.easytimecard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class How_To_Fragment extends Fragment {
    View myFragmentView;

    private ListView listview;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager rLayoutManager;
    MyAdapter rAdapter;

    String TAG = "HOWTO_FRAGMENT";

    String[] selection;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.how_to_layout, container, false);

        recyclerView = myFragmentView.findViewById(R.id.recycleview_how_to);

        // getActivity supplies the context for the layout manager, so this runs only while the
        // fragment is attached.
        rLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(rLayoutManager);


        // One content view named by TAG is logged each time the view is created.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(TAG));

        selection =  getResources().getStringArray(R.array.howtoarray);
        rAdapter = new MyAdapter(selection);


        // VERTICAL matches the default orientation of LinearLayoutManager, so dividers fall
        // between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(rAdapter);


        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // recyclerView is already assigned here because onCreateView runs before
        // onActivityCreated.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView,
                new RecyclerTouchListener.ClickListener() {
                    // The host must be a MainActivity, otherwise the cast throws
                    // ClassCastException; long presses do nothing.
                    @Override
                    public void onClick(View _view, int _position, float x, float y) {
                        ( (MainActivity) getActivity() ).loadGiforText(_position);
                    }
                    @Override
                    public void onLongClick(View view, int _position, float x, float y) {

                    }
                }));

    }

    @Override
    public void onResume() {
        super.onResume();

        rAdapter.equals(selection);


    }
}
