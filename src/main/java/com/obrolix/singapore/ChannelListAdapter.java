/*
 * Binds a channel cursor to list rows. newView inflates a row layout, and bindView fills in the
 * name and starts a logo download for the cursor's current position.
 */
package com.obrolix.singapore;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronix.view.SmartImageView;

public class ChannelListAdapter extends CursorAdapter {
	private static final String TAG = ChannelListAdapter.class.getSimpleName();
	
	public ChannelListAdapter(Cursor c, Context context, boolean autoRequery) {
		super(context, c, autoRequery);
	}
	
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        InfoHolder holder = (InfoHolder) view.getTag();
        
        // Columns are read by position: 0 is an integer id, 1 the display name, 2 the logo URL.
        // The query feeding this adapter must keep that order.
        int channelId = cursor.getInt(0);
        String channelName = cursor.getString(1);
        String logoUrl = cursor.getString(2);
        
        TextView tChannelName = (TextView)view.findViewById(R.id.txt_channel_name);
        SmartImageView iLogo = (SmartImageView)view.findViewById(R.id.logo);
        
        // Rows are recycled, so any download still running for the previous channel is cancelled
        // and the flags are reset. Without this, load would be ignored because the view still
        // counts as loaded or loading.
        iLogo.cancelTask();
        iLogo.load(logoUrl);
        
        // One stored channel spelling is swapped for a spaced display form before it is shown.
        if(channelName.equals("Channelnewsasia")) {
        	channelName = "Channel News Asia";
        }
        
        tChannelName.setText(channelName);
        
        view.setTag(holder);
    }
    
    @Override
	public View newView(Context cntxt, Cursor cursor, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) cntxt.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.channel_list_item, parent, false);
		
		InfoHolder holder = new InfoHolder();
		view.setTag(holder);
		return view;
	}
    
    public class InfoHolder {
    	ImageView logo;
    	TextView tChannelName;
    	TextView tChannelNumber;
    	int id;
    	int serviceId;
	}
}
