/*
 * Binds programme rows from a cursor by column index: 0 id, 1 title, 2 description, 4 start time,
 * 5 duration in seconds. bindView colours each row by comparing its GMT+8 start with now
 * (upcoming, current or aired) and records the position of the current show in nowShowing. A date
 * header appears where a row's day differs from the row before; the decision is cached per
 * position in rowStates, which swapCursor rebuilds to the new row count. Share and more buttons
 * pass title, description and readable time to the OnClickListener as "share" or "search".
 * Typefaces apply only to rows that newView creates after they are set.
 */
package com.obrolix.singapore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronix.datetime.ISO8601;
import com.belronix.generic.ColorHelper;
import com.obrolix.singapore.datetime.DatetimeHelper;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.TimeZone;

public class ProgramAdapter extends CursorAdapter {

    private static final String TAG = ProgramAdapter.class.getSimpleName();

    /**
     * 0 is the default of a fresh int array, so every row starts undetermined.
     */
    private static final int ROW_STATE_UNDETERMINED = 0;
    private static final int ROW_STATE_NORMAL = 100;
    private static final int ROW_STATE_WITH_HEADER = 200;

    private static final int PREVIEW_LENGTH = 140;

    Typeface tfOne;
    Typeface tfTwo;

    public OnClickListener onClickListener;
    /**
     * Kept alongside the base adapter's cursor so resetRowStates can size rowStates to its row
     * count.
     */
    private Cursor cursor;
    private int[] rowStates;
    /**
     * Starts at -1 and changes only when a current show is bound, so it holds the last such row
     * bound.
     */
    int nowShowing = -1; // cursor position of the item that is showing now

    public ProgramAdapter(Cursor cursor, Context context, boolean autoComplete, OnClickListener onClickListener) {
        super(context, cursor, autoComplete);
        this.onClickListener = onClickListener;
        this.cursor = cursor;
        // rowStates is sized to the initial cursor, or null when the cursor is null.
        resetRowStates();
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        // The holder was attached in newView.
        final InfoHolder info = (InfoHolder)view.getTag();

        int id = cursor.getInt(0);
        int duration = cursor.getInt(5);
        final String title = cursor.getString(1);
        final String desc = cursor.getString(2);
        String timeStart = cursor.getString(4);

        // update group info
        info.id = id;

        Calendar cStart = DatetimeHelper.getCalendar(timeStart);
        cStart.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Long tShowStart = cStart.getTimeInMillis();
        Long tNow = DatetimeHelper.getMalaysiaTimeNow().getTimeInMillis();
        // Example: start 20:00, now 20:30 gives 1800 s; with duration 3600 the row is current,
        // with duration 1800 it counts as aired because 1800 is not below 1800.
        Long tDiffSec = (tNow-tShowStart)/1000;

        /* Change the background of the item.
         * background is light green if it is an upcoming show
         * light orange if the show is current, 
         * or else it is light grey */
        TextView tNowShowing = (TextView) view.findViewById(R.id.now_showing);
        // A negative difference means the start is still ahead.
        if (tDiffSec < 0) {
            // upcoming shows
            setBackground(info.itemContainer, 0xFFD3E98E);
            tNowShowing.setVisibility(View.GONE);
        } else if (tDiffSec < duration) {
            // currently showing
            setBackground(info.itemContainer, 0xFFFFE8CB);
            tNowShowing.setVisibility(View.VISIBLE);
            nowShowing = cursor.getPosition();
        } else {
            // shows that have already aired
            setBackground(info.itemContainer, 0xFFF1F1F1);
            tNowShowing.setVisibility(View.GONE);
        }

        TextView tTitle = (TextView)view.findViewById(R.id.txt_name);
        TextView tDesc = (TextView)view.findViewById(R.id.txt_desc);
        TextView tLongDesc = (TextView)view.findViewById(R.id.txt_long_desc);
        TextView tTimeStart = (TextView)view.findViewById(R.id.txt_time);
        Button bShare = (Button)view.findViewById(R.id.btn_share);
        Button bMore = (Button) view.findViewById(R.id.btn_more);

        // Non-focusable buttons leave the row itself clickable in the ListView.
        bShare.setFocusable(false);
        bMore.setFocusable(false);

        tTitle.setText(Html.fromHtml(title));
        tLongDesc.setText(Html.fromHtml(desc));
        tDesc.setText(Html.fromHtml(getShortPreview(desc)));
        final String humanTime = DatetimeHelper.getReadableTime(ISO8601.fromCalendar(cStart));
        tTimeStart.setText(humanTime);
        LinearLayout details = (LinearLayout)view.findViewById(R.id.details);
        // Details and long description are collapsed on every bind, so a recycled view never keeps
        // another row's expanded state.
        details.setVisibility(View.GONE);

        tDesc.setVisibility(View.VISIBLE);
        tLongDesc.setVisibility(View.GONE);

        bShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickListener.onClick("share", title, desc, humanTime);
            }
        });

        bMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickListener.onClick("search", title, desc, humanTime);
            }
        });

        // add headers to list items if header is supposed to be shown
        int position = cursor.getPosition();
        TextView tHeader = (TextView) view.findViewById(R.id.header);
        // Computed once per position and reused on later binds of that row.
        if (rowStates[position]==ROW_STATE_UNDETERMINED) {
            if (position==0) {
                rowStates[position] = ROW_STATE_WITH_HEADER;
            } else {
                // Steps back to read the previous row's start, and moveToNext below returns the
                // cursor to this row.
                cursor.moveToPrevious();
                Calendar cPrevStart = DatetimeHelper.getCalendar(cursor.getString(4));
                cPrevStart.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // Across a year end day-of-year drops (365 or 366 to 1), so this test fails and
                // the year test below catches it.
                if (cStart.get(Calendar.DAY_OF_YEAR) > cPrevStart.get(Calendar.DAY_OF_YEAR)) {
                    // i.e. there is a change in date
                    rowStates[position] = ROW_STATE_WITH_HEADER;
                } else if (cStart.get(Calendar.YEAR) > cPrevStart.get(Calendar.YEAR)) {
                    // handle last days of years
                    rowStates[position] = ROW_STATE_WITH_HEADER;
                } else {
                    // Same day as the previous row, so no header.
                    rowStates[position] = ROW_STATE_NORMAL;
                }
                cursor.moveToNext();
            }
        }

        switch (rowStates[position]) {
            case ROW_STATE_NORMAL:
                tHeader.setVisibility(View.GONE);
                break;
            case ROW_STATE_WITH_HEADER:
                tHeader.setVisibility(View.VISIBLE);
                DateFormatSymbols dfs = new DateFormatSymbols();
                // Header reads locale month name, day and year, e.g. "March 5" followed by the
                // year.
                tHeader.setText(dfs.getMonths()[cStart.get(Calendar.MONTH)]+" "+cStart.get(Calendar.DATE)+", "+cStart.get(Calendar.YEAR));
                break;
        }
        view.setTag(info);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Parent is passed only for layout params; the view is not attached here.
        View view = mInflater.inflate(R.layout.program_list_item, parent, false);

        // initialise the info object tag
        InfoHolder groupInfo = new InfoHolder();
        groupInfo.tTitle = (TextView) view.findViewById(R.id.txt_name);
        groupInfo.tDesc = (TextView) view.findViewById(R.id.txt_desc);
        groupInfo.tTime = (TextView) view.findViewById(R.id.txt_time);
        groupInfo.tNowShowing = (TextView) view.findViewById(R.id.now_showing);
        // The root is cast to LinearLayout; setBackground later applies the row colours to it.
        groupInfo.itemContainer = (LinearLayout)view;

        // Typefaces are set only when a row is created, so later calls to the setters affect new
        // rows only.
        if (tfOne!=null) {
            groupInfo.tTitle.setTypeface(tfOne);
            groupInfo.tTime.setTypeface(tfOne);
        }
        if (tfTwo!=null) {
            groupInfo.tDesc.setTypeface(tfTwo);
            groupInfo.tNowShowing.setTypeface(tfTwo);
        }

        view.setTag(groupInfo);
        return view;
    }

    /**
     * Linear scan from the first row for a matching id in column 0; returns its index or -1,
     * leaving the cursor moved to the match or past the end.
     */
    public int getPosition(int _id) {
        int pos = -1;
        Cursor cursor = getCursor();
        int count = 0;

        // search from the first row
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (cursor.getInt(0) == _id) {
                pos = count;
                break;
            }
            count++;
        }
        return pos;
    }

    public void setTypefaceOne(Typeface tf) {
        this.tfOne = tf;
    }

    public void setTypefaceTwo(Typeface tf) {
        this.tfTwo = tf;
    }

    @SuppressLint("NewApi")
    public void setBackground(View view, int color) {
        StateListDrawable bgDrawable = new StateListDrawable();
        // The pressed state is listed first because a pressed row is also enabled and the first
        // matching state wins.
        ColorDrawable cd = new ColorDrawable(ColorHelper.lighten(color, 0.85));
        ColorDrawable cd2 = new ColorDrawable(color);

        bgDrawable.addState(new int[]{android.R.attr.state_pressed}, cd);
        bgDrawable.addState(new int[]{android.R.attr.state_enabled}, cd2);

        // View.setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(bgDrawable);
        else
            view.setBackgroundDrawable(bgDrawable);
    }

    public String getShortPreview(String fullPreview) {
        // Example: a 200-character text gives substring(0, 139), 139 characters; texts of 140 or
        // fewer are returned unchanged.
        return (fullPreview.length() > PREVIEW_LENGTH)?fullPreview.substring(0, PREVIEW_LENGTH-1):fullPreview;
    }

    /**
     * this.cursor is set before resetRowStates reads it, and both happen before super.swapCursor
     * so the row-state array fits the new count when rows rebind.
     */
    public Cursor swapCursor(Cursor newCursor) {
        this.cursor = newCursor;
        resetRowStates();
        return super.swapCursor(newCursor);
    }

    public void resetRowStates() {
        // reinitialize array of empty integers; array size equals number of rows
        rowStates = (cursor==null)?null : new int[cursor.getCount()];
    }

    public int getNowShowing() {
        return nowShowing;
    }

    /**
     * Receives the action string ("share" or "search") with the row's title, description and
     * readable start time.
     */
    public interface OnClickListener {
        public void onClick(String action, String title, String description, String timeStart);
    }

    public class InfoHolder {
        int id;
        int serviceId;
        TextView tTitle;
        TextView tDesc;
        TextView tTime;
        TextView tNowShowing;
        String fullDesc;
        ImageView logo;
        LinearLayout itemContainer;
        LinearLayout detailBar;
    }
}
