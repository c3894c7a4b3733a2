/*
 * Shows the programmes of one channel in a list backed by a cursor loader. The host calls show
 * with a channel id, which is turned into a channel name; the name travels in the loader args to
 * onCreateLoader, where it becomes the content URI. Loaded cursors are swapped into a
 * ProgramAdapter that starts with no cursor. Clicks on a row's buttons come back from the adapter
 * through onClick, and taps on the row itself toggle that row's views.
 */
package com.obrolix.singapore;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrolix.singapore.database.LocalDatabase;
import com.obrolix.singapore.database.ResolverInterface;

/**
 * Lists one channel's programmes in start-time order. Share and More on a row reach
 * FbActivity.share and a web search; a row tap expands or collapses the row.
 */
public class ProgramListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ProgramAdapter.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = ProgramListFragment.class.getSimpleName();

    /**
     * A fixed id for restartLoader, so each call to show replaces the previous channel's loader
     * rather than adding another one.
     */
    public static final int PROGRAMS_LOADER_ID = 88234;
    /**
     * Bundle key that carries the channel name from show to onCreateLoader.
     */
    private static final String ARG_CHANNEL_NAME = "ARG_CHANNEL_NAME";

    private ProgramAdapter programAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ListView programList = (ListView) inflater.inflate(R.layout.program_list_fragment, container, false);
        // The adapter starts without a cursor, so rows appear only once onLoadFinished swaps one
        // in; the fragment itself receives the adapter's share and search clicks.
        programAdapter = new ProgramAdapter(null, getActivity(), true, this);
        programAdapter.setTypefaceOne(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        programAdapter.setTypefaceTwo(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
        programList.setAdapter(programAdapter);
        programList.setOnItemClickListener(this);
        return programList;
    }

    /**
     * (Re)starts the loader on the programmes of the channel with this _id.
     */
    public void show(int channel_id) {
        Bundle args = new Bundle();
        // The channel name is looked up now, on the calling thread, through the activity's
        // ContentResolver, so show needs the fragment to be attached.
        args.putString(ARG_CHANNEL_NAME,
                ResolverInterface.getInstance().getChannelName(getActivity().getContentResolver(), channel_id));
        getLoaderManager().restartLoader(PROGRAMS_LOADER_ID, args, this);
    }

    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Rows are chosen by the channel URI alone, with no selection clause.
        return new CursorLoader(getActivity(),
                ResolverInterface.getUriOfProgramChannel(args.getString(ARG_CHANNEL_NAME)),
                LocalDatabase.PROGRAM_PROJECTION, null, null, LocalDatabase.PROGRAM_TIMESTART);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        programAdapter.swapCursor(cursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Called when the loader's cursor is about to be closed, so the adapter must let go of it
        // first.
        programAdapter.swapCursor(null);
    }

    public void onClick(String action, String title, String description, String timeStart) {
        // action must not be null; actions other than share and search are ignored. Share casts
        // the host, so this fragment must live in an FbActivity, and the start time goes in as
        // share's second argument.
        if (action.equals("share")) {
            ((FbActivity) getActivity()).share(title, timeStart, description);
        } else if (action.equals("search")) {
            // Hands the title to whichever app handles web searches; if none is installed,
            // startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, title);
            startActivity(intent);
        }
    }

    /**
     * A tap shows the row's details and long description in place of the preview; a second tap
     * collapses it again.
     */
    public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
        View details = view.findViewById(R.id.details);
        // The current visibility of the details view decides the direction, so the three views
        // always flip together.
        boolean expand = details.getVisibility() != View.VISIBLE;
        details.setVisibility(expand ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.txt_long_desc).setVisibility(expand ? View.VISIBLE : View.GONE);
        // The short description is hidden while the row is expanded, so only one of the two
        // descriptions shows at a time.
        view.findViewById(R.id.txt_desc).setVisibility(expand ? View.GONE : View.VISIBLE);
    }
}
