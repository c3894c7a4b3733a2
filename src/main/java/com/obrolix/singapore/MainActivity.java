/*
 * Shows a sliding pane whose channel list is filled by a CursorLoader through ChannelListAdapter,
 * with ProgramListFragment beside it. Tapping a channel stores its id, tells the fragment to show
 * that channel, closes the pane and puts the channel name in the action bar subtitle. On creation
 * SyncReceiver is registered for local broadcasts before TvGuideController starts, so
 * loading-dialog requests and service results reach it. The chosen channel id is saved in the
 * instance-state bundle and, after setupViews has found the fragment, shown again on re-creation.
 */
package com.obrolix.singapore;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belronix.generic.ChakLog;
import com.google.analytics.tracking.android.EasyTracker;
import com.obrolix.singapore.controller.TvGuideController;
import com.obrolix.singapore.controller.TvGuideService;
import com.obrolix.singapore.database.LocalDatabase;
import com.obrolix.singapore.database.ResolverInterface;

public class MainActivity extends TVGuideBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    // loaders
    public static final int CHANNELS_LOADER_ID = 88233;

    // bundle keys
    private static final String BUNDLE_CURRENT_CHANNEL__ID = "BUNDLE_CURRENT_CHANNEL__ID";

    /**
     * Stays -1 until a channel is tapped; restoring only re-shows the list for ids above 0.
     */
    int currentChannel_id = -1;

    private ChannelListAdapter channelAdapter;
    private ListView channelList;
    private ProgramListFragment programListFragment;
    private TvGuideController syncController;

    private SlidingPaneLayout slidingPane;
    /**
     * Built at field initialisation, so it exists when setupSync registers it and when onDestroy
     * unregisters it.
     */
    SyncReceiver programReceiver = new SyncReceiver();

    Typeface tfRobotoLight;
    Typeface tfRobotoCondensed;
    Typeface tfRobotoRegular;
    Typeface tfRobotoThin;
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before start() means any broadcast the controller sends from then on reaches
        // SyncReceiver.
        setupSync();
        setContentView(R.layout.activity_main);
        setupSlidingPane();
        // Must run before the restore block below, which calls show() on programListFragment found
        // here.
        setupViews();
        tfRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tfRobotoCondensed = Typeface.createFromAsset(getAssets(), "fonts/Roboto-BoldCondensed.ttf");
        tfRobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tfRobotoThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");

        if (savedInstanceState!=null) {
            try {
                // Bundle.getInt returns 0 for a missing key, and 0 fails the check below, so
                // nothing is shown.
                currentChannel_id = savedInstanceState.getInt(BUNDLE_CURRENT_CHANNEL__ID);
            } catch (Exception e) { }

            if (currentChannel_id > 0) {
                programListFragment.show(currentChannel_id);
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setupSync() {
        // setup SyncReceiver to receive messages from TvGuideController
        IntentFilter programIntentFilter = new IntentFilter();
        programIntentFilter.addAction(TvGuideService.BROADCAST_ACTION);
        programIntentFilter.addAction(TvGuideController.ACTION_SHOW_LOADING_DIALOG);
        // Local broadcasts stay inside this app; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(programReceiver, programIntentFilter);

        // start TvGuideController
        syncController = new TvGuideController(this);
        syncController.start();
    }

    public void setupSlidingPane() {
        slidingPane = (SlidingPaneLayout)findViewById(R.id.sliding_pane);
        slidingPane.setSliderFadeColor(0xBB666666);
        slidingPane.setShadowResource(R.drawable.slidingpane_shadow);
        slidingPane.setParallaxDistance(200);
        // Opening the pane at start shows the channel list first.
        slidingPane.openPane();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                showShareDialog();
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    /* ---------- analytics methods ---------- */

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /* ---------- saving and restoring data ---------- */

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves -1 when no channel has been tapped, which the restore code skips.
        bundle.putInt(BUNDLE_CURRENT_CHANNEL__ID, currentChannel_id);
    }

    /* ---------- activity lifecycle methods ---------- */

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is ignored, so destruction carries on.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(programReceiver);
        } catch (Exception e) { }
    }

    /* ---------- setup methods ---------- */

    public void setupViews() {
        // find program list fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        programListFragment = (ProgramListFragment) fragmentManager.findFragmentById(R.id.program_list_frag);

        // add channels list
        channelList = (ListView) findViewById(R.id.channel_list);
        // The adapter starts without a cursor; onLoadFinished supplies one once the channels
        // loader delivers.
        channelAdapter = new ChannelListAdapter(null, this, true);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(this);

        // initialize channels loader
        getSupportLoaderManager().initLoader(CHANNELS_LOADER_ID, null, this);

    }

    /* ---------- ListView methods ---------- */

    public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
        // The adapter's row id, narrowed to int, is kept so onSaveInstanceState can store it.
        currentChannel_id = (int)id;
        programListFragment.show((int)id);
        // Closing the pane reveals the programme list for the tapped channel.
        slidingPane.closePane();

        view.getFocusables(pos);

        view.setSelected(true);

        TextView tv = (TextView)view.findViewById(R.id.txt_channel_name);
        // The subtitle is copied from the channel name text of the tapped row.
        getSupportActionBar().setSubtitle(tv.getText().toString());
    }

    /* ---------- methods for Loaders ---------- */

    public Loader<Cursor> onCreateLoader(int loaderId, Bundle extras) {
        ChakLog.d(TAG, "onCreateLoader()");
        CursorLoader loader = null;
        // Only CHANNELS_LOADER_ID gets a loader; any other id returns null.
        if (loaderId == CHANNELS_LOADER_ID) {
            // No selection, so all channels, sorted by name without regard to letter case.
            loader = new CursorLoader(this, ResolverInterface.getUriOfChannel(), LocalDatabase.CHANNEL_PROJECTION, 
                    null, null, "name COLLATE NOCASE");
        }
        return loader;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor hands the cursor over without closing the old one; the loader manages cursor
        // closing.
        channelAdapter.swapCursor(cursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader's cursor becomes invalid.
        channelAdapter.swapCursor(null);
    }

    /* ---------- misc methods ---------- */

    private void dismissLoadingDialog() {
        // Does nothing when no dialog has been assigned or it is already hidden.
        if (loadingDialog!=null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Turns controller and service broadcasts into UI: loading-dialog requests open a loading
     * screen with text picked by update type, and service results close it, with a toast on
     * failure.
     */
    private class SyncReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ChakLog.d(TAG, "onReceive() -- action: "+action);
            Toast t = null;
            String toastStr = null;

            // Loading-dialog requests: the UPDATE_TYPE extra picks the text. A missing extra
            // counts as an outdated table, so as a regular update.
            if (action.equals(TvGuideController.ACTION_SHOW_LOADING_DIALOG)) {
                // an outdated table is a regular update, anything else is the initial load
                int format = intent.getIntExtra(TvGuideController.UPDATE_TYPE, TvGuideController.PROGRAM_TABLE_FOR_UPDATE_OUTDATED);
                if (format==TvGuideController.PROGRAM_TABLE_FOR_UPDATE_OUTDATED) {
                    showLoadingScreen("Updating...");
                } else {
                    showLoadingScreen("Initializing...");
                }
            } else if (action.equals(TvGuideService.BROADCAST_ACTION)) {
                // A missing extra reads as 0, which is then compared with RESULT_OK like any other
                // code.
                int result = intent.getIntExtra(TvGuideService.SERVICE_RESULT, 0);
                if (result!=TvGuideController.RESULT_OK) {
                    toastStr = "Programme schedule not updated";
                    // A no-connection result extends the toast to "Programme schedule not updated:
                    // no internet connection".
                    if (result==TvGuideController.RESULT_SYNC_INCOMPLETE_NO_CONNECTION) {
                        toastStr += ": no internet connection";
                    }

                    t = Toast.makeText(context, toastStr, Toast.LENGTH_SHORT);
                    t.show();
                }

                // The loading screen is hidden after every service result, success or failure.
                hideLoadingScreen();
            }
        }
    }
}
