/*
 * Binds a list of repair shops to RecyclerView rows. Each row shows a capitalised name, the rating
 * and review count, the address, a notification badge or calendar icon, a 1-based list number, the
 * distance in miles and an open/closed status. The status comes from three sources checked in
 * order: a holiday range covering today, then the weekly timing for today's weekday (checked
 * against the clock by checkTimeLie), then the shop's own status text. Holiday ranges are expanded
 * into day keys by getDates and compared with a key built the same way for today.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.RepairDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.Utilities;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RepairAdapter extends RecyclerView.Adapter<RepairAdapter.ViewHolder> implements AppConstants {

    /**
     * Offset added to the adapter position so numbering starts at 1: position 0 shows 1, position
     * 4 shows 5.
     */
    int mapText = 1;
    /**
     * Holds the last computed row number; each bind overwrites it before use, so it carries
     * nothing from one row to the next.
     */
    int totalText = 0;
    Utilities utilities;
    AppSession appSession;
    String shopId = "";

    private List<RepairDTO> repairDTOList;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;

    public RepairAdapter(Context context, List<RepairDTO> repairDTOList, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.repairDTOList = repairDTOList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        Log.i(getClass().getName(), "RepairDTO ");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int listItemLayout = -1;

        // getItemViewType returns only 0, so this always selects the repair row layout.
        switch (viewType) {
            case 0:
                listItemLayout = R.layout.list_item_repair_list;
                break;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(listItemLayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);

        itemView.setTag(viewHolder);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RepairAdapter.ViewHolder holder, final int position) {

        // Any exception while filling the row is swallowed, and the rest of that row stays as the
        // previous binding left it. The click listener is set outside this block, so it is
        // attached either way.
        try {

            RepairDTO dto = repairDTOList.get(position);
            // This capitalises only the first letter, e.g. "abc motors" becomes "Abc motors". An
            // empty name stays empty.
            String firstWord = dto.getName().isEmpty() ? "" : dto.getName().substring(0, 1).toUpperCase() + dto.getName().substring(1);

            holder.tv_title.setText("" + firstWord);
            holder.tv_rating.setText("" + dto.getRating());
            holder.tv_review.setText("(" + dto.getReview() + " Reviews)");
            holder.tv_address.setText("" + dto.getAddress());
            String count = dto.getNotification_count();
            int value = 0;

            // A null, empty or non-numeric count counts as zero.
            if (count != null && !count.equals("")) {
                value = parseIntOrDefault(count, 0);
            }
            // A positive count shows the badge with the raw count text and hides the calendar
            // icon, while zero or less does the reverse. Both branches set both views, because a
            // recycled row may arrive in either state.
            if (value > 0) {
                holder.rlCount.setVisibility(View.VISIBLE);
                holder.iv_calendar.setVisibility(View.GONE);
                holder.tvCount.setText(count);
            } else {
                holder.rlCount.setVisibility(View.GONE);
                holder.iv_calendar.setVisibility(View.VISIBLE);
            }

            // Any shop notification makes the border red. Repeating it for each entry has the same
            // effect as doing it once. Otherwise the row keeps its own background.
            holder.rl.setBackground(holder.rlBackground);
            for (int i = 0; dto.getShopNotification() != null && i < dto.getShopNotification().size(); i++) {
                holder.rl.setBackground(context.getResources().getDrawable(R.drawable.border_red));
            }

            // get today date
            Date date = new Date();
            // Keys join day of month, zero-based month and years since 1900 with "-"; 5
            // March 2024 gives "5-2-124". They must match the format built in
            // getDates.
            List<String> holidayList = new ArrayList<>();

            // Every holiday range is expanded into day keys. Overlapping ranges only add duplicate
            // keys, which does not change the contains check below.
            for (int i = 0; dto.getShopHoliday() != null && i < dto.getShopHoliday().size(); i++) {
                holidayList.addAll(getDates(dto.getShopHoliday().get(i).getFromDate(), dto.getShopHoliday().get(i).getToDate()));
            }

            // A holiday today takes precedence over any weekly timing.
            if (holidayList.contains("" + date.getDate() + "-" + date.getMonth() + "-" + date.getYear())) {
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.red_dark));
                holder.tv_status.setText("Closed now");
            } else if (dto.getShopWeeklyTiming() != null && dto.getShopWeeklyTiming().size() > 0) {
                // Each entry for another weekday writes "Closed now", and the loop stops at the
                // first entry for today. A week with no entry for today therefore ends as "Closed
                // now".
                for (int i = 0; i < dto.getShopWeeklyTiming().size(); i++) {
                    // getDay() counts Sunday as 0, so the stored day must use the same numbering.
                    // A non-numeric day matches no day.
                    if (date.getDay() == parseIntOrDefault(dto.getShopWeeklyTiming().get(i).getDay(), -1)) {
                        if (dto.getShopWeeklyTiming().get(i).getStatus().equals("open")) {
                            String str = checkTimeLie(dto.getShopWeeklyTiming().get(i).getOpen(), dto.getShopWeeklyTiming().get(i).getClose());
                            // "Closed till" and "Close in" both start with C and show red; "Open
                            // now", "Open At" and an empty result show green.
                            if (str.startsWith("C")) {
                                holder.tv_status.setTextColor(context.getResources().getColor(R.color.red_dark));
                            } else {
                                holder.tv_status.setTextColor(context.getResources().getColor(R.color.light_green));
                            }
                            holder.tv_status.setText(str);
                        } else {
                            holder.tv_status.setTextColor(context.getResources().getColor(R.color.red_dark));
                            holder.tv_status.setText("Closed now");
                        }
                        break;
                    } else {
                        holder.tv_status.setTextColor(context.getResources().getColor(R.color.red_dark));
                        holder.tv_status.setText("Closed now");
                    }
                }
            } else {
                // With no holiday today and no weekly timings, the shop's own status text is shown
                // in green.
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.light_green));
                holder.tv_status.setText("" + dto.getStatus());
            }
            // The distance is passed as text, and whether it parses decides between a miles value
            // and the raw value with "m" appended.
            holder.tv_distance.setText(convertToMiles("" + dto.getDistance()));

            Log.i(getClass().getName(), "onBindViewHolder " + dto.getFavStatus());

            // A favourite status of "0" or null shows the plain number. Any other value hides it
            // and shows the favourite badge carrying the same number.
            if (dto.getFavStatus() != null && dto.getFavStatus().equals("0")) {
                holder.tv_number.setVisibility(View.VISIBLE);
                holder.rl_fav.setVisibility(View.GONE);
                totalText = position + mapText;

                holder.tv_number.setText("" + totalText);
            } else if (dto.getFavStatus() == null) {
                holder.tv_number.setVisibility(View.VISIBLE);
                holder.rl_fav.setVisibility(View.GONE);
                totalText = position + mapText;

                holder.tv_number.setText("" + totalText);
            } else {
                holder.rl_fav.setVisibility(View.VISIBLE);
                holder.tv_number.setVisibility(View.GONE);
                holder.tv_favnumber.setVisibility(View.VISIBLE);
                totalText = position + mapText;

                holder.tv_favnumber.setText("" + totalText);
            }

            // A null rating resets the bar to zero. A non-numeric rating is caught here and leaves
            // the bar's previous value, which on a recycled row belongs to another shop.
            try {
                if (dto.getRating() != null) {
                    holder.ratingbar_default.setRating(Float.parseFloat("" + dto.getRating()));
                } else {
                    holder.ratingbar_default.setRating(0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {

        }

        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }


    /**
     * Returns the integer value of s, or fallback when s is null or not a valid integer: "7" gives
     * 7, "7a" gives the fallback.
     */
    private static int parseIntOrDefault(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return repairDTOList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_number, tv_favnumber;
        TextView tv_rating, tv_distance, tv_review, tv_address, tv_status, tv_title, tvCount;
        ImageView iv_calendar;
        RelativeLayout rl, rl_fav, rlCount;
        SimpleRatingBar ratingbar_default;
        /**
         * The row background as inflated, kept so binding can restore it after a red border was
         * set for an earlier shop.
         */
        Drawable rlBackground;


        public ViewHolder(View itemView) {
            super(itemView);

            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_favnumber = (TextView) itemView.findViewById(R.id.tv_favnumber);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_rating = (TextView) itemView.findViewById(R.id.tv_rating);
            tv_review = (TextView) itemView.findViewById(R.id.tv_review);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            rl_fav = (RelativeLayout) itemView.findViewById(R.id.rl_fav);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            rlBackground = rl.getBackground();
            rlCount = (RelativeLayout) itemView.findViewById(R.id.rl_count);
            iv_calendar = (ImageView) itemView.findViewById(R.id.iv_calendar);
            ratingbar_default = (SimpleRatingBar) itemView.findViewById(R.id.ratingbar_default);
        }
    }

    /**
     * Describes the shop's state against the current time, returning "Open now", "Open At <hour>",
     * "Closed till <hour>" or, near closing, "Close in ...". All three times are parsed as
     * HH:mm:ss onto the same base day and each is shifted by one day, so comparisons and
     * differences only see time of day. Example: open 09:00:00, close 17:00:00, now 16:15 first
     * gives "Open now", then the 45-minute gap replaces it with "Close in 45 minutes".
     */
    public String checkTimeLie(String opentime, String closetime) {
        String mydate = "";
        try {

            Date date = new SimpleDateFormat("HH:mm:ss").parse(opentime);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date);
            c2.add(Calendar.DATE, 1);

            Date date2 = new SimpleDateFormat("HH:mm:ss").parse(closetime);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date2);
            c1.add(Calendar.DATE, 1);


            Date date4 = new Date();
            // The current time is built without zero padding, e.g. 9:5:7. Parsing still accepts it
            // because SimpleDateFormat reads numeric fields with fewer digits than the pattern.
            String CurrentTime = date4.getHours() + ":" + date4.getMinutes() + ":" + date4.getSeconds();
            Date date3 = new SimpleDateFormat("HH:mm:ss").parse(CurrentTime);
            Calendar c3 = Calendar.getInstance();
            c3.setTime(date3);
            c3.add(Calendar.DATE, 1);

            Date x = c3.getTime();
            // A closing time earlier than the opening time means the shop closes after midnight.
            boolean overnight = c1.getTime().before(c2.getTime());
            // Overnight example: with open 22:00 and close 02:00, both 23:30 and 01:00 count as
            // open, but 12:00 does not.
            if (overnight ? (x.after(c2.getTime()) || x.before(c1.getTime())) : (x.after(c2.getTime()) && x.before(c1.getTime()))) {
                // current time lies between opening and closing time
                mydate = "Open now";
            }

            if (mydate.isEmpty()) {
                long difference = date3.getTime();
                // Only reached when not open. A time before opening gives the opening hour as
                // "Open At", and a time past closing gives "Closed till" the opening hour. Any
                // other case leaves the string empty.
                if (x.before(c2.getTime())) {
                    mydate = "Open At " + time12(opentime);
                } else {

                    long mydhk = date2.getTime() - difference;
                    if (mydhk < 0) {
                        mydate = "Closed till " + time12(opentime);
                    }
                }
            }


            // Computed on every path, so a closing time 0 to 1 hour ahead overwrites the earlier
            // message. A gap of 60 minutes (seconds ignored) gives "Close in 1 hours", and 1 to 59
            // minutes gives "Close in N minutes". Negative gaps never match because division
            // truncates toward zero: -30 minutes gives 0 hours and -30 minutes.
            long different = date2.getTime() - date3.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;

            long elapsedHours = different / hoursInMilli;

            long elapsedMinutes = different / minutesInMilli % 60;

            long elapsedSeconds = different / secondsInMilli % 60;


            System.out.println("Time in seconds: " + elapsedSeconds + " seconds.");
            System.out.println("Time in minutes: " + elapsedMinutes + " minutes.");
            System.out.println("Time in hours: " + elapsedHours + " hours.");


            if (elapsedHours == 1 && elapsedMinutes == 0) {
                mydate = "Close in " + elapsedHours + " hours";
            } else if (elapsedHours == 0 && elapsedMinutes > 0) {
                mydate = "Close in " + elapsedMinutes + " minutes";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mydate;
    }

    /**
     * Converts a 24-hour time to the hour with am/pm in lower case: "14:30:00" becomes "02pm".
     * Minutes and seconds are dropped, and any failure returns an empty string.
     */
    public String time12(String date_str) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat output = new SimpleDateFormat("hha");
            Date oneWayTripDate = input.parse(date_str);                 // parse input
            System.out.println(oneWayTripDate);
            System.out.println(output.format(oneWayTripDate));
            return output.format(oneWayTripDate).toLowerCase();    // format output
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Lists one day key per calendar day, from the start's day through the end inclusive, in the
     * day-month-year form the bind compares against. The start is moved to midnight while the end
     * keeps its time, so an end at any time of day still includes that day. A range from the 5th
     * at 10:00 to the 7th at 00:00 yields keys for the 5th, 6th and 7th, and an end before the
     * start's day yields none.
     */
    private static List<String> getDates(String dateString1, String dateString2) {
        ArrayList<String> dates = new ArrayList<String>();
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        Date date1 = null;
        Date date2 = null;

        try {
            date1 = df1.parse(dateString1);
            date2 = df1.parse(dateString2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        // Only the day counts, so the start's time of day is cleared.
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        while (!cal1.after(cal2)) {
            Date date = cal1.getTime();
            dates.add("" + date.getDate() + "-" + date.getMonth() + "-" + date.getYear());
            cal1.add(Calendar.DATE, 1);
        }
        Log.e("Dates", "" + dates);
        return dates;
    }

    public String convertTokm(String s) {
        Double kmVal = 0.0;
        DecimalFormat df2;
        try {
            kmVal = Double.parseDouble(s);
            if (kmVal > 1000) {
                kmVal = kmVal / 1000;
                df2 = new DecimalFormat("##.##");
                return df2.format(kmVal) + "km";
            }
            return s + "m";
        } catch (Exception e) {
            return s + "m";
        }
    }

    /**
     * Treats the value as metres. Above 100 it is converted with the metres-to-miles factor and
     * shown with at most two decimals: "1609.344" gives "1mi" and "250" gives "0.16mi". A value of
     * 100 or less, or text that does not parse, is returned with "m" appended, e.g. "80" gives
     * "80m".
     */
    public String convertToMiles(String s) {
        Double kmVal = 0.0;
        DecimalFormat df2;
        try {
            kmVal = Double.parseDouble(s);
            if (kmVal > 100) {
                kmVal = kmVal * 0.000621371192;
                df2 = new DecimalFormat("##.##");
                return df2.format(kmVal) + "mi";
            }
            return s + "m";
        } catch (Exception e) {
            return s + "m";
        }
    }
}
