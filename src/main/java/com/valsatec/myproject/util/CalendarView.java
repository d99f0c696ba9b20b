/*
 * Draws a month calendar whose views are all built in the constructor. The arrows move currentDate
 * by one month and rebuild the grid from the marks stored by the last updateCalendar call.
 * updateCalendar keeps the three mark collections in fields and fills the grid with 42 consecutive
 * dates starting on a Sunday. CalendarAdapter reads those fields and currentDate each time it
 * styles a cell. A long press returns the cell's Date to the handler set through setEventHandler.
 */
package com.valsatec.myproject.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Month calendar built in code: a header with previous/next arrows and the month title, a row of
 * weekday names and a 6x7 grid of days starting on Sunday.
 * <p>
 * Days in events are shown bold in blue, holidays (keys of day of month, zero-based month and
 * years since 1900, as built from the deprecated Date getters) and closed weekdays (Date.getDay
 * numbering, 0 for Sunday) in red, days of the neighbouring months in grey. A long press on a day
 * is passed to the EventHandler.
 */
public class CalendarView extends LinearLayout {

    /**
     * Six rows of seven: a month starting on Saturday with 31 days needs 6 + 31 = 37 cells, which
     * fits.
     */
    private static final int DAYS_COUNT = 42;

    /**
     * Only its month and year decide what is shown; Calendar.add clamps the day, so the 31st plus
     * one month becomes the last day of a shorter month.
     */
    private final Calendar currentDate = Calendar.getInstance();
    private final TextView txtDate;
    private final GridView grid;
    private EventHandler eventHandler;

    /**
     * These three hold the marks from the last updateCalendar call, so the arrows can redraw with
     * them.
     */
    private HashSet<Date> events = new HashSet<>();
    private List<String> holidays = new ArrayList<>();
    private List<Integer> closedDays = new ArrayList<>();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView btnPrev = createText("<", Gravity.CENTER);
        txtDate = createText("", Gravity.CENTER);
        txtDate.setTypeface(null, Typeface.BOLD);
        TextView btnNext = createText(">", Gravity.CENTER);
        btnPrev.setId(com.valsatec.myproject.R.id.calendar_prev);
        btnNext.setId(com.valsatec.myproject.R.id.calendar_next);
        // Weights 1:5:1 give the title five times the width of each arrow.
        header.addView(btnPrev, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(txtDate, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5));
        header.addView(btnNext, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = new LinearLayout(context);
        weekdays.setOrientation(HORIZONTAL);
        // Header order must match the grid, which always starts its first column on Sunday.
        String[] names = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        for (String name : names) {
            weekdays.addView(createText(name, Gravity.CENTER), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekdays, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        grid = new GridView(context);
        // Seven columns make each grid column one weekday, in the same order as the header.
        grid.setNumColumns(7);
        grid.setId(com.valsatec.myproject.R.id.calendar_grid);
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, -1);
                updateCalendar(events, holidays, closedDays);
            }
        });
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, 1);
                updateCalendar(events, holidays, closedDays);
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (eventHandler == null) {
                    // Returning false leaves the long press unconsumed when no handler is set.
                    return false;
                }
                eventHandler.onDayLongPress((Date) parent.getItemAtPosition(position));
                return true;
            }
        });

        updateCalendar(events, holidays, closedDays);
    }

    private TextView createText(String text, int gravity) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(gravity);
        // Converts 8dp to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    /**
     * Shows the current month with the given marked days.
     */
    public void updateCalendar(HashSet<Date> events, List<String> holidays, List<Integer> closedDays) {
        // The caller's collections are stored as given, not copied, and must not be null, because
        // getView reads them for every cell.
        this.events = events;
        this.holidays = holidays;
        this.closedDays = closedDays;

        ArrayList<Date> cells = new ArrayList<>();
        // A clone, so stepping through the grid days does not move the displayed month.
        Calendar calendar = (Calendar) currentDate.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back to the Sunday on or before the 1st; if the 1st is a Wednesday (DAY_OF_WEEK
        // 4), SUNDAY (1) minus 4 moves back 3 days.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        while (cells.size() < DAYS_COUNT) {
            // Each Date keeps currentDate's time of day; the adapter compares only day, month and
            // year, so that time does not matter.
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        grid.setAdapter(new CalendarAdapter(getContext(), cells));
        // The pattern gives the full month name and a four-digit year in the default locale.
        txtDate.setText(new SimpleDateFormat("MMMM yyyy").format(currentDate.getTime()));
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    private class CalendarAdapter extends ArrayAdapter<Date> {

        CalendarAdapter(Context context, ArrayList<Date> days) {
            super(context, 0, days);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Date date = getItem(position);
            // Reuses the recycled cell when there is one; the resets below clear the style it had
            // before.
            TextView textView = view instanceof TextView ? (TextView) view : createText("", Gravity.CENTER);
            textView.setText(String.valueOf(date.getDate()));
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextColor(Color.BLACK);

            // getYear counts from 1900 and getMonth starts at 0 like Calendar.MONTH, so adding
            // 1900 is enough to compare with currentDate.
            if (date.getMonth() != currentDate.get(Calendar.MONTH) || date.getYear() + 1900 != currentDate.get(Calendar.YEAR)) {
                textView.setTextColor(Color.LTGRAY);
            } else if (holidays.contains("" + date.getDate() + "-" + date.getMonth() + "-" + date.getYear()) || closedDays.contains(date.getDay())) {
                textView.setTextColor(Color.RED);
            }
            // Scans every event for every cell; a match makes the cell bold blue, overriding grey
            // and red, even for days of a neighbouring month.
            for (Date event : events) {
                if (event.getDate() == date.getDate() && event.getMonth() == date.getMonth() && event.getYear() == date.getYear()) {
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(Color.BLUE);
                }
            }
            return textView;
        }
    }

    public interface EventHandler {
        void onDayLongPress(Date date);
    }
}
