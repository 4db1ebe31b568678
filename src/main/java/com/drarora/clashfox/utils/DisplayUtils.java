/*
 * Static helpers that turn raw values into what the UI shows: dp and pixel conversions, avatar and
 * backdrop drawable choices, localized clan feed text, and many relative or absolute date strings.
 * The time-remaining methods share one pattern: they add an offset to a start time, subtract the
 * current clock, split the seconds into days, hours and minutes, and pick the string resource for
 * the coarsest nonzero unit. The relative-time methods compare elapsed seconds against fixed
 * thresholds, then fall back to calendar checks through today, yesterday and sameDay, which all
 * use the default time zone. Nothing is kept between calls apart from the log tag and two constant
 * flag sets.
 */
package com.drarora.clashfox.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.Profile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DisplayUtils {

    private static final String TAG = "DisplayUtils";
    /**
     * Abbreviated date with no year and no time, used by readableTimeDifference when isDate is
     * false.
     */
    private static final int SHORT_DATE_FLAGS = DateUtils.FORMAT_ABBREV_ALL
            | DateUtils.FORMAT_SHOW_DATE
            | DateUtils.FORMAT_NO_YEAR;
    /**
     * Abbreviated date plus time of day, used for older timestamps in readableTimeDifference and
     * recentActivityTime.
     */
    private static final int FULL_DATE_FLAGS = DateUtils.FORMAT_ABBREV_ALL
            | DateUtils.FORMAT_SHOW_DATE
            | DateUtils.FORMAT_SHOW_TIME;

    /**
     * Throwing here blocks instantiation even through reflection, so only the static methods can
     * be used.
     */
    private DisplayUtils() {
        throw new AssertionError();
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and returns a float with no rounding; at 320
     * dpi, 10 dp gives 20.0.
     */
    public static float convertDpToPx(final Context context, float dp) {
        return (context.getResources().getDisplayMetrics().densityDpi / 160f) * dp;
    }

    /**
     * Adding 0.5 before the int cast rounds a positive result half up: at density 1.5, 3 dp is 4.5
     * + 0.5 = 5.0, so 5 pixels.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A null profile yields the bundled pro_default drawable. Avatar type 1 names a bundled
     * drawable and falls back to pro_default when the name is empty. Type 2 uses the profile's own
     * URL string. Any other type returns null rather than a URI, so callers must handle null.
     */
    public static Uri getAvatarUri(final Context context, final Profile profile) {
        String avatarUri = "android.resource://" + context.getPackageName() + "/drawable/pro_default";
        if (profile != null) {
            Log.i(TAG, "profile Info: " + profile.getUserId() + " name: " + profile.getAvatarName());

            int type = profile.getAvatarType();
            switch (type) {
                case 1:
                    String clashAvatarName = profile.getAvatarName();
                    if (TextUtils.isEmpty(clashAvatarName))
                        avatarUri = "android.resource://" + context.getPackageName() + "/drawable/pro_default";
                    else
                        avatarUri = "android.resource://" + context.getPackageName() + "/drawable/" + clashAvatarName;
                    break;

                case 2: {
                    avatarUri = profile.getAvatarUrl();
                    break;
                }

                default:
                    return null;
            }
        }

        return Uri.parse(avatarUri);
    }

    /**
     * Same drawable lookup as avatar type 1 above, for callers that hold only the name; a null or
     * empty name gives pro_default.
     */
    public static Uri getAvatarUri(final Context context, final String avatarName) {
        String avatarUri;
        if (TextUtils.isEmpty(avatarName))
            avatarUri = "android.resource://" + context.getPackageName() + "/drawable/pro_default";
        else
            avatarUri = "android.resource://" + context.getPackageName() + "/drawable/" + avatarName;
        return Uri.parse(avatarUri);
    }

    /**
     * Adds expirationHour hours to bookingTime and formats what is left of that window. Example:
     * 95,410 seconds left splits into 10 s, 30 min, 2 h and 1 day, so the full days-hours-minutes
     * string is chosen. Once the deadline has passed, the difference is negative, every part is
     * zero or below, and the zero string is returned.
     */
    public static String getBookingExpTime(Context context, long bookingTime, int expirationHour) {
        bookingTime = bookingTime + TimeUnit.HOURS.toMillis(expirationHour);
        long nowTime = System.currentTimeMillis();

        long diff = bookingTime - nowTime;
        long diffSecond = TimeUnit.MILLISECONDS.toSeconds(diff);

        // Each step keeps the remainder for one unit and divides the rest down for the next larger
        // unit: seconds, then minutes, then hours, then whole days.
        int so = (int) Math.round(diffSecond % 60);
        diffSecond = diffSecond / 60;

        int phut = (int) Math.round(diffSecond % 60);
        diffSecond = diffSecond / 60;

        int gio = (int) Math.round(diffSecond % 24);
        diffSecond = diffSecond / 24;

        int ngay = (int) Math.round(diffSecond);
        if (ngay > 0) {
            return context.getResources().getString(R.string.attack_datetime_remains_full, ngay, gio, phut);
        } else if (gio > 0) {
            return context.getResources().getString(R.string.attack_datetime_remains_hours, gio, phut);
        } else if (ngay <= 0 && gio <= 0 && phut > 0) {
            return context.getResources().getString(R.string.attack_datetime_remains_minutes, phut);
        }
        return context.getResources().getString(R.string.attack_datetime_remains_zero);
    }

    /**
     * Turns a yyyy-MM-dd date into a day count: year * 365, plus year / 4 in integer division,
     * plus getMonthDays for the month, plus the day of month. Example: 2020-03-15 gives 737300 +
     * 505 + 90 + 15 = 737910. An unparseable string logs the stack trace and returns 0.
     */
    public static float getDays(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            java.util.Date date = sdf.parse(dateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            // Calendar months start at 0, so one is added to match the 1-12 keys of getMonthDays.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            float numDays = year * 365 + year / 4 + getMonthDays(month) + day;
            return numDays;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0f;
    }

    /**
     * Same default URI as the fallback in both getAvatarUri methods.
     */
    public static Uri getDefaultAvatarUri(final Context context) {
        String avatarUri = "android.resource://" + context.getPackageName() + "/drawable/pro_default";
        return Uri.parse(avatarUri);
    }

    /**
     * nextInt(6) yields 0 to 5, and 0 lands in the default branch, so each of the six backdrops is
     * equally likely.
     */
    public static int getDetailsBackdropDrawable() {
        int random = new Random().nextInt(6);
        switch (random) {
            case 1:
                return R.drawable.bg_details_2;

            case 2:
                return R.drawable.bg_details_3;

            case 3:
                return R.drawable.bg_details_4;

            case 4:
                return R.drawable.bg_details_5;

            case 5:
                return R.drawable.bg_details_6;

            default:
                return R.drawable.bg_details_1;

        }
    }

    /**
     * Reads the pixel width of the default display from the window service.
     */
    public static int getDeviceScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Chooses a localized template by feed type and fills it with the feed's new value, translated
     * first for role and league changes; any type not listed leaves the empty string.
     */
    public static String getFeedMessage(Context context, Feed feed) {
        String msg = "";
        switch (feed.getFeedType()) {
            case ROLE_CHANGED_UP:
            case ROLE_CHANGED_DOWN:
                msg = context.getResources().getString(R.string.clan_feed_msg_role_changed, getStandardRole(context, feed.getNewValue()));
                break;

            case MEMBER_LEFT:
                msg = context.getResources().getString(R.string.clan_feed_msg_left_clan);
                break;

            case MEMBER_JOINED:
                msg = context.getResources().getString(R.string.clan_feed_msg_join_clan);
                break;

            case CLAN_INFO:
                msg = context.getResources().getString(R.string.clan_feed_msg_info_changed, feed.getNewValue());
                break;

            case LEAGUE_CHANGED_UP:
            case LEAGUE_CHANGED_DOWN:
                msg = context.getResources().getString(R.string.clan_feed_msg_league_changed, getStandardLeague(context, feed.getNewValue()));
                break;
        }
        return msg;
    }

    /**
     * Returns an empty string for 0, the localized today or yesterday word for those days, and
     * otherwise the date as dd/MM/yyyy in the default time zone.
     */
    public static String getHeaderSectionDate(Context context, long timestamp) {
        if (timestamp == 0)
            return "";

        Date date = new Date(timestamp);
        if (today(date)) {
            return context.getString(R.string.today);
        } else if (yesterday(date)) {
            return context.getString(R.string.yesterday);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * Same uniform six-way pick as getDetailsBackdropDrawable, over the home backdrops.
     */
    public static int getHomeBackdropDrawable() {
        int random = new Random().nextInt(6);
        switch (random) {
            case 1:
                return R.drawable.bg_img_2;

            case 2:
                return R.drawable.bg_img_3;

            case 3:
                return R.drawable.bg_img_4;

            case 4:
                return R.drawable.bg_img_5;

            case 5:
                return R.drawable.bg_img_6;

            default:
                return R.drawable.bg_img_1;

        }
    }

    /**
     * Converts milliseconds to fractional hours; 5,400,000 ms gives 1.5.
     */
    public static float getHours(long timestamp) {
        return timestamp / (float) DateUtils.HOUR_IN_MILLIS;
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Null and any casing of "any" both give the fixed word Any; any other code is read as a
     * language code and named in the device's default locale.
     */
    public static String getLanguageName(String code) {
        if (code == null) {
            return "Any";
        }

        if (code.toLowerCase().equals("any")) {
            return "Any";
        }

        return (new Locale(code)).getDisplayLanguage();
    }

    /**
     * Matches the raw subject text exactly, case included; an unknown subject is shown as it came.
     */
    public static String getLocalizedSubjectName(Context context, Feed feed) {
        switch (feed.getSubject()) {
            case "Name":
                return context.getResources().getString(R.string.clan_feed_subject_clan_name);

            case "ClanType":
                return context.getResources().getString(R.string.clan_feed_subject_clan_type);

            case "Clan Description":
                return context.getResources().getString(R.string.clan_feed_subject_description);

            case "Clan Level":
                return context.getResources().getString(R.string.clan_feed_subject_clan_level);

            case "War Win Streak":
                return context.getResources().getString(R.string.clan_feed_subject_war_win_streak);

            case "Clan Location":
                return context.getResources().getString(R.string.clan_feed_subject_clan_location);

            default:
                return feed.getSubject();
        }
    }

    /**
     * 0 gives an empty string; otherwise the date is formatted as yyyy/MM/dd in the default time
     * zone.
     */
    public static String getMessageDateFromTimestamp(long timestamp) {
        if (timestamp == 0)
            return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * Returns the running total of days in a non-leap year through the end of the given month. For
     * example, 1 gives 31, 2 gives 59, 3 gives 30 * 3 - 2 + 2 = 90, and 12 gives 30 * 12 - 2 + 7 =
     * 365. The added constant grows to make up for months longer than 30 days. A month outside
     * 1-12 gives 0.
     */
    public static int getMonthDays(int month) {
        int days = 0;
        switch (month) {
            case 1:
                days = 31;
                break;
            case 2:
                days = 59;
                break;
            case 3:
            case 4:
                days = 30 * month - 2 + 2;
                break;
            case 5:
            case 6:
                days = 30 * month - 2 + 3;
                break;
            case 7:
                days = 30 * month - 2 + 4;
                break;
            case 8:
            case 9:
                days = 30 * month - 2 + 5;
                break;
            case 10:
            case 11:
                days = 30 * month - 2 + 6;
                break;
            case 12:
                days = 30 * month - 2 + 7;
                break;
        }

        return days;
    }

    /**
     * Same breakdown as getBookingExpTime, with the window fixed at 23 hours after the given time
     * and using the preparation string resources.
     */
    public static String getPreparationEndTime(Context context, long time) {
        // the preparation period is till 23h booking_time
        time = time + DateUtils.HOUR_IN_MILLIS * 23;
        long nowTime = System.currentTimeMillis();

        long diff = time - nowTime;
        long diffSecond = TimeUnit.MILLISECONDS.toSeconds(diff);

        int so = (int) Math.round(diffSecond % 60);
        diffSecond = diffSecond / 60;

        int phut = (int) Math.round(diffSecond % 60);
        diffSecond = diffSecond / 60;

        int gio = (int) Math.round(diffSecond % 24);
        diffSecond = diffSecond / 24;

        int ngay = (int) Math.round(diffSecond);
        if (ngay > 0) {
            return context.getResources().getString(R.string.preparation_datetime_remains_full, ngay, gio, phut);
        } else if (gio > 0) {
            return context.getResources().getString(R.string.preparation_datetime_remains_hours, gio, phut);
        } else if (ngay <= 0 && gio <= 0 && phut > 0) {
            return context.getResources().getString(R.string.preparation_datetime_remains_minutes, phut);
        }
        return context.getResources().getString(R.string.preparation_datetime_ends);
    }

    /**
     * nextInt(22) yields 0 to 21; cases 1-21 pick one drawable each and 0 takes the default,
     * giving 22 equally likely avatars.
     */
    private static int getRandomAvatar() {
        int random = new Random().nextInt(22);
        switch (random) {
            case 1: {
                return R.drawable.pro_archerqueen;
            }
            case 2: {
                return R.drawable.pro_balloon;
            }
            case 3: {
                return R.drawable.pro_barbarian;
            }
            case 4: {
                return R.drawable.pro_barbarianking;
            }
            case 5: {
                return R.drawable.pro_bowler;
            }
            case 6: {
                return R.drawable.pro_dragon;
            }
            case 7: {
                return R.drawable.pro_giant;
            }
            case 8: {
                return R.drawable.pro_goblin;
            }
            case 9: {
                return R.drawable.pro_golem;
            }
            case 10: {
                return R.drawable.pro_grandwarden;
            }
            case 11: {
                return R.drawable.pro_healer;
            }
            case 12: {
                return R.drawable.pro_hogrider;
            }
            case 13: {
                return R.drawable.pro_lavahound;
            }
            case 14: {
                return R.drawable.pro_minion;
            }
            case 15: {
                return R.drawable.pro_pekka;
            }
            case 16: {
                return R.drawable.pro_valkyrie;
            }
            case 17: {
                return R.drawable.pro_witch;
            }
            case 18: {
                return R.drawable.pro_wizard;
            }
            case 19: {
                return R.drawable.pro_wallbreaker;
            }
            case 20: {
                return R.drawable.pro_baby_dragon;
            }
            case 21: {
                return R.drawable.pro_miner;
            }
            default: {
                return R.drawable.pro_archer;
            }
        }
    }

    /**
     * Returns UTC midnight, in epoch milliseconds, for a yyyy-MM-dd HH:mm:ss string read as UTC;
     * 2021-05-04 13:45:00 becomes the instant 2021-05-04 00:00:00 UTC. Both formats use UTC so the
     * date part cannot shift by a day. A parse failure returns 0.
     */
    public static long getShortDateTime(String strDateTime) {
        try {
            SimpleDateFormat sdfDateTime4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdfDateTime4.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat sdfTime_shortTRIM = new SimpleDateFormat("yyyy-MM-dd");
            sdfTime_shortTRIM.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date orignDate = sdfDateTime4.parse(strDateTime);
            // drop the time part by formatting and reparsing the date only
            String date = sdfTime_shortTRIM.format(orignDate);
            Date date2 = sdfTime_shortTRIM.parse(date);
            long stime = date2.getTime();
            return stime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Expects at least three space-separated words: the first names the league, and the third is
     * appended after the localized league name. Example: "crystal x 1200" becomes the crystal
     * string plus " 1200". An unknown first word, or any exception such as too few words or a null
     * input, returns the input unchanged.
     */
    private static String getStandardLeague(Context context, String league) {
        try {
            String[] split = league.split(" ");
            String leagueName = split[0];
            String trophy = split[2];
            int leagueEnum = -1;
            // Lowercasing makes the match ignore case, so Gold and GOLD both map to 3.
            switch (leagueName.toLowerCase()) {
                case "unranked":
                    leagueEnum = 0;
                    break;

                case "bronze":
                    leagueEnum = 1;
                    break;

                case "silver":
                    leagueEnum = 2;
                    break;

                case "gold":
                    leagueEnum = 3;
                    break;

                case "crystal":
                    leagueEnum = 4;
                    break;

                case "master":
                    leagueEnum = 5;
                    break;

                case "champion":
                    leagueEnum = 6;
                    break;

                case "titan":
                    leagueEnum = 7;
                    break;

                case "legend":
                    leagueEnum = 8;
                    break;
            }

            switch (leagueEnum) {
                case 0:
                    return context.getString(R.string.league_unranked) + " " + trophy;
                case 1:
                    return context.getString(R.string.league_bronze) + " " + trophy;
                case 2:
                    return context.getString(R.string.league_silver) + " " + trophy;
                case 3:
                    return context.getString(R.string.league_gold) + " " + trophy;
                case 4:
                    return context.getString(R.string.league_crystal) + " " + trophy;
                case 5:
                    return context.getString(R.string.league_master) + " " + trophy;
                case 6:
                    return context.getString(R.string.league_champion) + " " + trophy;
                case 7:
                    return context.getString(R.string.league_titan) + " " + trophy;
                case 8:
                    return context.getString(R.string.league_legend) + " " + trophy;
                default:
                    return league;
            }
        } catch (Exception e) {
            return league;
        }
    }

    /**
     * Compares the known role words case-insensitively, and admin is shown as the elder string.
     * Anything else, null included, is returned as it is.
     */
    private static String getStandardRole(Context context, String role) {
        if (role != null && role.equalsIgnoreCase("admin"))
            return context.getString(R.string.role_elder);

        if (role != null && role.equalsIgnoreCase("coLeader"))
            return context.getString(R.string.role_co_leader);

        if (role != null && role.equalsIgnoreCase("leader"))
            return context.getString(R.string.role_leader);

        if (role != null && role.equalsIgnoreCase("member"))
            return context.getString(R.string.role_member);

        return role;
    }

    /**
     * Same breakdown as getBookingExpTime, but bookingTime is taken as the end instant itself,
     * with no offset added.
     */
    public static String getWarEndTime(Context context, long bookingTime) {
        long nowTime = System.currentTimeMillis();

        long diff = bookingTime - nowTime;
        long diffSecond = TimeUnit.MILLISECONDS.toSeconds(diff);

        int so = (int) Math.round(diffSecond % 60);
        diffSecond = diffSecond / 60;

        int phut = (int) Math.round(diffSecond % 60);
        diffSecond = diffSecond / 60;

        int gio = (int) Math.round(diffSecond % 24);
        diffSecond = diffSecond / 24;

        int ngay = (int) Math.round(diffSecond);
        if (ngay > 0) {
            return context.getResources().getString(R.string.war_datetime_remains_full, ngay, gio, phut);
        } else if (gio > 0) {
            return context.getResources().getString(R.string.war_datetime_remains_hours, gio, phut);
        } else if (ngay <= 0 && gio <= 0 && phut > 0) {
            return context.getResources().getString(R.string.war_datetime_remains_minutes, phut);
        }
        return context.getResources().getString(R.string.war_datetime_ends);
    }

    /**
     * Uses the focused view's window; when nothing has focus there is no window token to pass, so
     * it does nothing.
     */
    public static void hideKeyboard(final Activity activity) {
        final View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }

    /**
     * A null context or view makes this a no-op; otherwise it asks the input method service to
     * hide the keyboard for the view's window, with no flags.
     */
    public static void hideKeyboard(final Context context, final View view) {
        if (context == null) {
            return;
        }
        if (view == null) {
            return;
        }
        getInputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Thresholds are in seconds: under 60 is now, under 120 is one minute, and under 31 minutes
     * gives a rounded minute count, so 150 s rounds 2.5 up to 3. Older times on today or yesterday
     * show the time in the device's format, and anything earlier shows the date in the default
     * locale's format. A future timestamp gives a negative difference and reads as now. 0 gives
     * the empty status string.
     */
    public static String lastOnlineStatus(Context context, long timestamp) {
        Date date = new Date(timestamp);
        if (timestamp == 0) {
            return context.getString(R.string.empty_online_status);
        }
        long now = System.currentTimeMillis();
        //time in seconds
        long lastOnline = now - timestamp;
        lastOnline = lastOnline / 1000;

        if (lastOnline < 60) {
            return context.getString(R.string.last_online_now);
        } else if (lastOnline < 60 * 2) {
            return context.getString(R.string.last_online_min);
        } else if (lastOnline < 60 * 31) {
            long minute = Math.round(lastOnline / 60.0);
            return context.getString(R.string.last_online_mins, minute);
        } else if (today(date)) {
            return context.getString(R.string.last_online_today_at, DateFormat.getTimeFormat(context).format(date));
        } else if (yesterday(date)) {
            return context.getString(R.string.last_online_yesterday_at, DateFormat.getTimeFormat(context).format(date));
        }

        return context.getString(R.string.last_online_on, java.text.DateFormat.getDateInstance().format(date));
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same first thresholds as lastOnlineStatus but with a 15 minute cutoff; 899 s is 14.98
     * minutes, rounded to 15. Past that, today shows only the time. Earlier days use
     * formatDateTime with date and time when isDate is true, or the date without year when it is
     * false. 0 reads as just now.
     */
    public static String readableTimeDifference(Context context, long timestamp, boolean isDate) {
        if (timestamp == 0)
            return context.getString(R.string.just_now);

        Date date = new Date(timestamp);
        long now = System.currentTimeMillis();
        long messageDate = (now - timestamp) / 1000;
        if (messageDate < 60)
            return context.getString(R.string.just_now);
        else if (messageDate < 60 * 2)
            return context.getString(R.string.minute_ago);
        else if (messageDate < 60 * 15) {
            long minute = Math.round(messageDate / 60.0);
            return context.getString(R.string.minutes_ago, minute);
        } else if (today(date)) {
            return DateFormat.getTimeFormat(context).format(date);
        } else {
            int dateFlag = DisplayUtils.FULL_DATE_FLAGS;
            if (!isDate) {
                dateFlag = DisplayUtils.SHORT_DATE_FLAGS;
            }
            return DateUtils.formatDateTime(context, date.getTime(), dateFlag);
        }
    }

    /**
     * Like readableTimeDifference, except that anything 15 minutes or older shows only the time of
     * day, even when it falls on an earlier day.
     */
    public static String readableTimeDifferenceAsTime(Context context, long timestamp) {
        if (timestamp == 0)
            return context.getString(R.string.just_now);

        Date date = new Date(timestamp);
        long now = System.currentTimeMillis();
        long messageDate = (now - timestamp) / 1000;
        if (messageDate < 60)
            return context.getString(R.string.just_now);
        else if (messageDate < 60 * 2)
            return context.getString(R.string.minute_ago);
        else if (messageDate < 60 * 15) {
            long minute = Math.round(messageDate / 60.0);
            return context.getString(R.string.minutes_ago, minute);
        } else
            return DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Unlike the two methods above, 0 gives the a-moment-ago string, and today and yesterday are
     * worded with their time before the fallback to full date and time.
     */
    public static String recentActivityTime(Context context, long timestamp) {
        if (timestamp == 0)
            return context.getString(R.string.a_moment_ago);

        Date date = new Date(timestamp);
        long now = System.currentTimeMillis();
        long messageDate = (now - timestamp) / 1000;
        if (messageDate < 60)
            return context.getString(R.string.just_now);
        else if (messageDate < 60 * 2)
            return context.getString(R.string.minute_ago);
        else if (messageDate < 60 * 15) {
            long minute = Math.round(messageDate / 60.0);
            return context.getString(R.string.minutes_ago, minute);
        } else if (today(date)) {
            return context.getString(R.string.today_at, DateFormat.getTimeFormat(context).format(date));
        } else if (yesterday(date)) {
            return context.getString(R.string.yesterday_at, DateFormat.getTimeFormat(context).format(date));
        } else {
            return DateUtils.formatDateTime(context, date.getTime(), DisplayUtils.FULL_DATE_FLAGS);
        }
    }

    /**
     * True when both instants fall on the same calendar day in the default time zone.
     */
    public static boolean sameDay(long timestamp, long timestamp1) {
        return sameDay(new Date(timestamp), new Date(timestamp1));
    }

    /**
     * Year is compared along with day of year, since day of year alone would match the same date
     * in different years.
     */
    private static boolean sameDay(Date date, Date date1) {
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar.setTime(date);
        calendar1.setTime(date1);
        return calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) && calendar
                .get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Asks implicitly for the soft keyboard for the given field; a null context or field does
     * nothing.
     */
    public static void showKeyboard(final Context context, final EditText ediTxt) {
        if (context == null) {
            return;
        }
        if (ediTxt == null) {
            return;
        }
        getInputMethodManager(context).showSoftInput(ediTxt, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sets the dialog window to show the keyboard, then gives the field focus; a null dialog or
     * field does nothing.
     */
    public static void showKeyboardInDialog(final Dialog dialog, final EditText dialogEditText) {
        if (dialog == null) {
            return;
        }
        if (dialogEditText == null) {
            return;
        }
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialogEditText.requestFocus();
    }

    /**
     * Reads the current clock on each call, so the result can change across midnight.
     */
    private static boolean today(Date date) {
        return sameDay(date, new Date(System.currentTimeMillis()));
    }

    /**
     * Today and yesterday show that word plus the time in the device's format. Other days use a
     * fixed pattern with a 12-hour clock and AM/PM, such as Mar 05, 2021, 02:30 PM in an English
     * locale.
     */
    public static String warTime(Context context, long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm aa");
        Date date = new Date(timestamp);
        if (today(date)) {
            return context.getString(R.string.today_at, DateFormat.getTimeFormat(context).format(date));
        } else if (yesterday(date)) {
            return context.getString(R.string.yesterday_at, DateFormat.getTimeFormat(context).format(date));
        }
        return simpleDateFormat.format(date);
    }

    /**
     * Calendar.add crosses year boundaries, so on 1 January this matches 31 December of the
     * previous year.
     */
    private static boolean yesterday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date);
        return calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) && calendar
                .get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR);
    }
}
