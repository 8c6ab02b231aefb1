/*
 * Formats timestamps and durations into display strings and computes day, week and year boundaries
 * in the device's default time zone. Most relative formatters follow one pattern: they zero a
 * Calendar's hour, minute, second and millisecond to get local midnight today, step back or
 * forward from it, and compare the input against those bounds to pick a label such as today,
 * yesterday or a dated pattern. Labels and several patterns are read from string resources through
 * AppState, so AppState must be able to serve resources before this class is first loaded. The
 * only mutable shared state is the last-click time used to suppress rapid repeat taps.
 */
package im.yixin.qiye.common.util2;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * These static values are resolved once, when the class initializes, so they keep the resource
     * strings from that moment; each SimpleDateFormat field below is likewise one instance shared
     * by all callers.
     */
    public static final String dateFormat6 = AppState.getStringRes(R.string.date_format6);
    public static final String dateFormat7 = AppState.getStringRes(R.string.date_format7);
    public static final String dateFormat8 = AppState.getStringRes(R.string.date_format8);
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Used by formatMinuteSecond; its minute and second fields wrap every hour, so hours never
     * appear in its output.
     */
    public static final SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss");
    /**
     * dateFormat4 and dateFormat3 are the patterns that formatMessageTime hands to formatChatTime
     * for this year and for earlier years.
     */
    public static final SimpleDateFormat dateFormat4 = new SimpleDateFormat(AppState.getStringRes(R.string.date_format4),Locale.getDefault());
    public static final SimpleDateFormat dateFormat3 = new SimpleDateFormat(AppState.getStringRes(R.string.date_format3),Locale.getDefault());
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Builds a fresh formatter on each call with the default locale, so the pattern can differ
     * from call to call; the timestamp is epoch milliseconds.
     */
    public static String formatTime(long timeStamp, String myFormatString) {
        SimpleDateFormat formatter = new SimpleDateFormat(myFormatString, Locale.getDefault());
        Date date = new Date(timeStamp);
        return formatter.format(date);
    }

    public static String formatDate(Date date, String myFormatString){
        SimpleDateFormat formatter = new SimpleDateFormat(myFormatString, Locale.getDefault());
        return formatter.format(date);
    }

    public static String formatCompactDateTime(long timeStamp) {
        // Passing the long straight to format works because DateFormat.format(Object) accepts a
        // Number as epoch milliseconds; the result is 14 digits, from year down to second, with no
        // separators.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(timeStamp);
    }

    public static String formatDateTime(long timeStamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(timeStamp);
    }

    public static String formatSlashDateTime(long timeStamp) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(timeStamp);
    }

    /**
     * A day label is chosen only for times before today: yesterday, a weekday name within six and
     * a half days of now, or otherwise a date pattern (yy/MM/dd when paramBoolean2 is set, else
     * date_format1). With paramBoolean1 set, today's times go through formatTimeOfDay and older
     * ones return the day label alone. Without it, today returns bare HH:mm, paramBoolean2 returns
     * the label alone, and otherwise label and time are joined by a space.
     */
    public static String formatRelativeTime(long paramLong, boolean paramBoolean1, boolean paramBoolean2) {
        String date = "";
        // Zero and negative timestamps return an empty string before any calendar work.
        if (paramLong <= 0) {
            return "";
        }
        Date createDate = new Date(paramLong);
        Date currentDate = new Date();

        // Calendar.getInstance starts at the current moment; zeroing the four time fields leaves
        // local midnight today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date startOfToday = calendar.getTime();
        Date startOfYesterday = new Date(startOfToday.getTime() - 86400000);
        Date startOfDayBeforeYesterday = new Date(startOfYesterday.getTime() - 86400000);

        // Any time at or after today's start, future ones included, leaves date empty, and the
        // later branches read that as today.
        if (createDate.before(startOfToday)) {
            if (!createDate.before(startOfYesterday)) {
                date = AppState.getStringRes(R.string.yesterday);
            } else if (isWithinSixDays(createDate, currentDate)) {
                date = getWeekdayName(createDate);
            } else {
                SimpleDateFormat format = null;
                if (paramBoolean2) {
                    format = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
                } else {
                    format = new SimpleDateFormat(AppState.getStringRes(R.string.date_format1), Locale.getDefault());
                }
                date = format.format(createDate);
            }
        }
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(createDate);
        if (paramBoolean1) {
            // With paramBoolean1, today's entries get formatTimeOfDay's period prefix instead of
            // bare HH:mm.
            if (!createDate.before(startOfToday))
                return formatTimeOfDay(createDate);
            return date;
        }
        // An empty date here means the time is today, so only the clock time is shown.
        if (TextUtils.isEmpty(date)) return time;
        if (paramBoolean2) return date;
        return date + " " + time;
    }

    /**
     * Buckets by the 24-hour field. Hours 0-4 and 5-11 use KK (0-11); hours 12-17 and 18-23 use hh
     * (1-12). So 00:15 shows "00:15" and 12:30 shows "12:30". The morning and afternoon labels
     * get their space here; the before-dawn and evening strings end with theirs. The final "" is
     * never reached, because HOUR_OF_DAY is always 0-23.
     */
    public static String formatTimeOfDay(Date time) {
        Calendar now = Calendar.getInstance();
        now.setTime(time);
        SimpleDateFormat standard = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat alternate = new SimpleDateFormat("hh:mm", Locale.getDefault());
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 5)  return AppState.getStringRes(R.string.before_drawn) + standard.format(time);
        if (hour >= 5 && hour < 12) return AppState.getStringRes(R.string.morning) + " " + standard.format(time);
        if (hour >= 12 && hour < 18) return AppState.getStringRes(R.string.afternoon) + " " + alternate.format(time);
        if (hour >= 18 && hour < 24) return AppState.getStringRes(R.string.night) + alternate.format(time);
        return "";
    }

    public static String getWeekdayName(Date date) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the resource array must hold
        // seven names with Sunday at index 0.
        String[] weekdays = AppState.getContext().getResources().getStringArray(R.array.week_days_name);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekdays[index];
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday; the modulo never changes a value in that range.
     */
    public static int getWeekdayIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return (day - 1) % 7;
    }

    public static boolean isSameDay(long d1, long d2) {
        Date date1 = new Date(d1);
        Date date2 = new Date(d2);
        return DateUtils.isSameDay(date1, date2);
    }

    /**
     * Both calendars use the default time zone; year and day of year must both match, so the same
     * day-of-year number in different years gives false.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        boolean sameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean sameDay = calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
        return sameYear && sameDay;
    }

    /**
     * The limit is 6 days plus 12 hours, 561,600,000 ms, compared as an absolute difference, so
     * the order of the two dates does not matter.
     */
    public static boolean isWithinSixDays(Date date1, Date date2) {
        long diff = Math.abs(date1.getTime() - date2.getTime());
        return diff <= 6 * 24 * 60 * 60 * 1000 + 12 * 60 * 60 * 1000;
    }

    /**
     * Divides as a float and then rounds half up to whole seconds: 1499 ms gives 1 and 1500 ms
     * gives 2; negative halves round away from zero, so -1500 gives -2.
     */
    public static long toRoundedSeconds(long milliseconds) {
        return new BigDecimal(((float)milliseconds) / 1000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 格式化提示语的持续时间
     *
     * @param duration 持续时间
     * @return 00:00:00格式的提示语，超过99小时则返回99:59:59
     */
    public static String formatDurationHms(int duration) {
        // duration is in seconds; zero or negative input gives the all-zero string.
        if (duration <= 0) {
            return "00:00:00";
        }
        // Trace for 3725: minute is 62, so hour is 1, minute becomes 2 and second is 3725 - 3600 -
        // 120 = 5, giving "01:02:05"; durations under an hour keep a 00 hour field.
        int minute = duration / 60;
        if (minute < 60) {
            int second = duration % 60;
            return "00:" + padTwoDigits(minute) + ":" + padTwoDigits(second);
        } else {
            int hour = minute / 60;
            // The cap begins at 100 hours, which is 360,000 seconds; 359,999 seconds still formats
            // normally as 99:59:59.
            if (hour > 99) {
                return "99:59:59";
            }
            minute = minute % 60;
            int second = duration - hour * 3600 - minute * 60;
            return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
        }
    }

    /**
     * 格式化提示语的持续时间
     *
     * @param duration 持续时间
     * @return 不足一小时为00:00格式，否则为00:00:00格式，超过99小时则返回99:59:59
     */
    public static String formatDurationMinSec(int duration) {
        // Zero or negative seconds give "00:00"; under 3600 seconds only minutes and seconds are
        // shown, e.g. 125 gives "02:05". From one hour on, an hour field is added and the output
        // matches formatDurationHms.
        if (duration <= 0) {
            return "00:00";
        }
        int minute = duration / 60;
        if (minute < 60) {
            int second = duration % 60;
            return padTwoDigits(minute) + ":" + padTwoDigits(second);
        } else {
            int hour = minute / 60;
            if (hour > 99) {
                return "99:59:59";
            }
            minute = minute % 60;
            int second = duration - hour * 3600 - minute * 60;
            return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
        }
    }

    /**
     * Pads only 0 through 9; negative values and values of 10 or more print unchanged, so -5 gives
     * "-5" and 123 gives "123".
     */
    public static String padTwoDigits(int value) {
        return ((value >= 0) && (value < 10)) ? "0" + Integer.toString(value) : ("" + value);
    }

    public static long nowMillis() {
        return new Date().getTime();
    }

    /**
     * Static, so one timestamp serves every caller of isRapidRepeat in the process.
     */
    private static long lastClickTime;
    /**
     * Returns true when called under 350 ms after the last call that returned false; a true result
     * does not move lastClickTime, so taps every 200 ms are accepted at 0, 400 and 800 ms. A zero
     * or negative gap, as when the clock moves back, is accepted and resets the mark.
     */
    public static boolean isRapidRepeat() {
        long nowTimeMillis = System.currentTimeMillis();
        long timeD = nowTimeMillis - lastClickTime;
        if (0 < timeD && timeD < 350) // 去重速率
            return true;
        lastClickTime = nowTimeMillis;
        return false;
    }

    /** 返回 毫秒 数时间，尽量人性化成 刚刚、多少分钟之前、几时几分 的格式 */
    private static String formatRecentTime(Calendar inputCalendar, Calendar nowCalendar) {
        // A negative difference, meaning a future time, also counts as under five minutes and
        // gives just_now; the minute count truncates, so 17 min 40 s shows 17, and from one hour
        // on the shared hourMinuteFormat gives HH:mm.
        long diff = nowCalendar.getTimeInMillis() - inputCalendar.getTimeInMillis(); //相差的毫秒数
        if (diff < 5 * 60 * 1000) /* 五分钟以内 */
            return AppState.getStringRes(R.string.just_now);
        else if (diff < 60 * 60 * 1000) /* 一小时以内，但是大于五分钟 */
            return diff / (1000 * 60) + AppState.getStringRes(R.string.minutes_before);
        else
            return hourMinuteFormat.format(inputCalendar.getTime()); /* 时间格式化 */
    }

    /** 返回 毫秒 数时间，尽量人性化成 ***之前、昨天、年／月／日、年／月 的格式 */
	public static String formatChatTime(long talkTime,   SimpleDateFormat shortFormat, SimpleDateFormat longFormat) {
        // A zero timestamp is treated as now, so it shows as just_now.
        if (talkTime == 0) {
            talkTime =  System.currentTimeMillis();
        }

        Calendar inputCalendar = Calendar.getInstance(Locale.getDefault());
        inputCalendar.setTimeInMillis(talkTime);

        Calendar nowCalendar = Calendar.getInstance(Locale.getDefault());
        nowCalendar.setTime(new Date());

        Calendar todayCalendar = Calendar.getInstance(Locale.getDefault());
        // This set call keeps the current milliseconds, hence the separate MILLISECOND reset;
        // without it, the boundary would sit up to 999 ms after midnight.
        todayCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        Calendar yesterdayCalendar = Calendar.getInstance(Locale.getDefault());
        // Yesterday's start is one fixed day of milliseconds before today's midnight.
        yesterdayCalendar.setTimeInMillis(todayCalendar.getTimeInMillis() - 86400000);

        Calendar beforeYesterdayCalendar = Calendar.getInstance(Locale.getDefault());
        beforeYesterdayCalendar.setTimeInMillis(yesterdayCalendar.getTimeInMillis() - 86400000);

        // 今天的评论
        if (!inputCalendar.before(todayCalendar)) {
            return formatRecentTime(inputCalendar, nowCalendar);
        }
        // 昨天
        else if (!inputCalendar.before(yesterdayCalendar)) {
            return AppState.getStringRes(R.string.yesterday) + " " + hourMinuteFormat.format(inputCalendar.getTime());
        } else {
            // 今年第一天零点,今年
            Calendar firstDayOfYearCalendar = Calendar.getInstance(Locale.getDefault());
            // Month 0 is January, so this is midnight on the first day of the current year; times
            // from there up to yesterday's start use shortFormat, and older ones use longFormat.
            firstDayOfYearCalendar.set(nowCalendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
            firstDayOfYearCalendar.set(Calendar.MILLISECOND, 0);
            if (!inputCalendar.before(firstDayOfYearCalendar)) {
                return shortFormat.format(inputCalendar.getTime());
            } else {
                return longFormat.format(inputCalendar.getTime());
            }
        }
    }

    public static final String formatDateWithYear(long timestamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(timestamp);
        // date_format4 is used for timestamps in the current calendar year and date_format5
        // otherwise; the formatter below is built without an explicit locale.
        String pattern = calendar.get(Calendar.YEAR) == currentYear ? AppState.getStringRes(R.string.date_format4) : AppState.getStringRes(R.string.date_format5);
        SimpleDateFormat dateformat1 = new SimpleDateFormat(pattern);
        CharSequence date = dateformat1.format(new Date(timestamp));
        return date.toString();
    }

    public static String formatMessageTime(long talkTime) {
        // Passes the shared static formatters: dateFormat4 for earlier days this year and
        // dateFormat3 for earlier years.
        return formatChatTime(talkTime, dateFormat4, dateFormat3);
    }

    public static String formatScheduleTime(long timestamp){
        // date_format9 supplies the date part for times outside today and tomorrow.
        return formatTodayTomorrowTime(timestamp, AppState.getStringRes(R.string.date_format9));
    }

    /**
     * 将时间格式化为今天，昨天，格式时间，如果时间不是这两天的格式化为format字段格式的时间
     *
     */
    public static String formatTodayYesterdayTime(long theDayTimeStamp , String format) {

        // Only negative values are rejected, so zero is formatted as a date, whereas
        // formatTodayTomorrowTime also rejects zero.
        if (theDayTimeStamp < 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStartTimeStamp = calendar.getTimeInMillis();
        // Stepping with add(DATE) instead of subtracting a fixed day keeps every boundary on a
        // local midnight across daylight-saving changes.
        calendar.add(Calendar.DATE, -1);
        long yesterdayStartTimeStamp = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 2);
        long tomorrowStartTimeStamp = calendar.getTimeInMillis();

        // Times before yesterday and from tomorrow onward both fall through to format plus HH:mm.
        if (theDayTimeStamp < tomorrowStartTimeStamp && theDayTimeStamp >= todayStartTimeStamp) {
            return AppState.getStringRes(R.string.today) + " " + formatTime(theDayTimeStamp, "HH:mm");
        } else if (theDayTimeStamp < tomorrowStartTimeStamp && theDayTimeStamp >= yesterdayStartTimeStamp) {
            return AppState.getStringRes(R.string.yesterday) + " " + formatTime(theDayTimeStamp, "HH:mm");
        }
        return formatTime(theDayTimeStamp, format + " HH:mm");
    }

    /**
     * 时间戳若在今年之内则按date_format10格式化,否则按date_format1格式化
     */
    public static String formatThisYearDate(long timeStamp){
        // Starting from now and zeroing the month, day and time fields gives midnight on the
        // current year's first day; adding one year gives the exclusive upper bound.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long thisYearStartTimeStamp = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, 1);
        long nextYearStartTimeStamp = calendar.getTimeInMillis();
        if (timeStamp < nextYearStartTimeStamp && timeStamp >= thisYearStartTimeStamp) {
            return formatTime(timeStamp, AppState.getStringRes(R.string.date_format10));
        }
        return formatTime(timeStamp, AppState.getStringRes(R.string.date_format1));
    }

    /**
     * 将时间格式化为今天，明天，格式时间，如果时间不是这两天的格式化为format字段格式的时间
     *
     */
    public static String formatTodayTomorrowTime(long theDayTimeStamp , String format) {
        // Zero and negative timestamps return an empty string.
        if (theDayTimeStamp <= 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStartTimeStamp = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 1);
        long tomorrowStartTimeStamp = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 1);
        long afterTomorrowStartTimeStamp = calendar.getTimeInMillis();

        // The window covers two local days, today and tomorrow; everything else, past days
        // included, uses format plus HH:mm.
        if (theDayTimeStamp < tomorrowStartTimeStamp && theDayTimeStamp >= todayStartTimeStamp) {
            return AppState.getStringRes(R.string.today) + " " + formatTime(theDayTimeStamp, "HH:mm");
        } else if (theDayTimeStamp < afterTomorrowStartTimeStamp && theDayTimeStamp >= tomorrowStartTimeStamp) {
            return AppState.getStringRes(R.string.tomorrow) + " " + formatTime(theDayTimeStamp, "HH:mm");
        }
        return formatTime(theDayTimeStamp, format + " HH:mm");
    }

    /**
     * 格式化日期-今天、昨天、日期格式
     * 今天、昨天、yy/MM/dd
     * @param timestamp 时间戳
     */
    public static String formatDayLabel(long timestamp) {
        AppState.getContext();
        Date time = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startOfToday = calendar.getTime();
        Date startOfYesterday = new Date(startOfToday.getTime() - 86400000);
        String date = "";
        // Anything not before today's start, future times included, is labeled today.
        if (time.before(startOfToday)) {
            if (!time.before(startOfYesterday)) {
                date = AppState.getStringRes(R.string.yesterday);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
                date = format.format(time);
            }
        } else {
            date = AppState.getStringRes(R.string.today);
        }
        return date;
    }

    /**
     * 格式化日期-今天today、昨天yesterday、日期format
     * 今天today 10:00、昨天yesterday 10:00、MM/dd 10:00
     * @param timestamp 时间戳
     */
    public static String formatDayWithTime(long timestamp) {
        // Today and yesterday labels are joined to the time by the leading space inside the "
        // HH:mm" pattern; older times use MM/dd HH:mm, which has no year.
        Context context = AppState.getContext();
        Date now = new Date(timestamp);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startOfToday = calendar.getTime();
        Date startOfYesterday = new Date(startOfToday.getTime() - 86400000);
        String date = "";
        if (now.before(startOfToday)) {
            if (!now.before(startOfYesterday)) {
                SimpleDateFormat format = new SimpleDateFormat(" HH:mm", Locale.getDefault());
                date = context.getString(R.string.yesterday) + format.format(now);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
                date = format.format(now);
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat(" HH:mm", Locale.getDefault());
            date = context.getString(R.string.today) + format.format(now);
        }
        return date;
    }

    /**
     * 今日时间戳
     */
    public static final long todayStartMillis() {
        // Hour, minute, second and millisecond are reset.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 明日时间戳
     */
    public static final long tomorrowStartMillis() {
        Calendar cal = Calendar.getInstance();
        // Adding the day before zeroing the fields lets Calendar roll over month and year ends;
        // the result is local midnight at the start of tomorrow.
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 下周（7天后）时间戳
     */
    public static final long nextWeekStartMillis() {
        Calendar cal = Calendar.getInstance();
        // Gives local midnight at the start of the seventh calendar day ahead, not the start of a
        // calendar week.
        cal.add(Calendar.DATE, 7);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Compares the timestamp's year with the current year, both in the default time zone.
     */
    public static final boolean isSameYear(long timestamp){
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestamp);
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        return year1 == year2;
    }

    /**
     * Returns 2 once now reaches timeStamp plus that many whole days, else 1, so with days 0 the
     * state flips at timeStamp itself. The 24l literal keeps the product in long arithmetic; as an
     * int it would wrap beyond 24 days.
     */
    public static final byte getExpiryState(long timeStamp, int days) {
        long thatTimeStamp = timeStamp + (1000 * 60 * 60 *24l) * days;
        long nowTimeStamp = System.currentTimeMillis();
        if (nowTimeStamp >= thatTimeStamp) {
            return 2/*已过期*/;
        } else {
            return 1/*未过期*/;
        }
    }

    /**
     * 一天以内：刚刚、几秒前、几分钟前、几小时前
     * 大于一天的相对时间：
     * 昨天 12:34
     * 前天 12:34
     * 01-12 12:34，当前年内
     * 2016-01-01 12:34，较远的时间
     */
    public static final String formatRelativeTimeAgo(long time) {
        long now = System.currentTimeMillis();
        long duration = now - time;
        // Gaps of one second or less, future times included, read as just now; the divisions
        // truncate, so 45,000 ms gives 45 seconds and 90 minutes gives 1 hour.
        if (duration <= 1000) {
            return AppState.getStringRes(R.string.just_now);
        } else if (duration < 1000 * 60) {
            return AppState.getFormattedString(R.string.seconds_before_format, duration / 1000);
        } else if (duration < 1000 * 60 * 60) {
            return AppState.getFormattedString(R.string.minutes_before_format, duration / (1000 * 60));
        } else if (duration < 1000 * 60 * 60 * 24) {
            return AppState.getFormattedString(R.string.hours_before_format, duration / (1000 * 60 * 60));
        } else {
            // From 24 hours on, the label comes from calendar days: yesterday, the day before,
            // MM-dd within this year, or the full date with year before that.
            Date createDate = new Date(time);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date startOfToday = calendar.getTime();
            Date startOfYesterday = new Date(startOfToday.getTime() - 86400000);
            Date startOfDayBeforeYesterday = new Date(startOfYesterday.getTime() - 86400000);
            Date currentYearStartDay = getCurrentYearStart();
            SimpleDateFormat format;
            String date = "";
            if (createDate.before(startOfToday)) {
                if (!createDate.before(startOfYesterday)) {
                    format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    date = AppState.getStringRes(R.string.yesterday) + " " + format.format(createDate);
                } else if (!createDate.before(startOfDayBeforeYesterday)){
                    format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    date = AppState.getStringRes(R.string.day_before_yesterday) + " " + format.format(createDate);
                } else if (!createDate.before(currentYearStartDay)) {
                    format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                    date = format.format(createDate);
                } else {
                    format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    date = format.format(createDate);
                }
            }
            return date;
        }
    }

    public static Date getCurrentYearStart() {
        Calendar calendar = Calendar.getInstance();
        return getYearStart(calendar.get(Calendar.YEAR));
    }

    public static Date getYearStart(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so setting only the year yields midnight on January 1 of
        // that year in the default time zone.
        calendar.clear();
        calendar.set(Calendar.YEAR,year);
        return calendar.getTime();
    }
    /**
     * Negative input returns empty; otherwise the long is formatted as epoch milliseconds through
     * the shared minuteSecondFormat, so only minutes and seconds appear and any hours are dropped.
     */
    public static final String formatMinuteSecond(long time){
        if (time < 0) return "";
        try {
            return minuteSecondFormat.format(time);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
