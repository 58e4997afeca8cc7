/*
 * Converts between date strings, Date objects and display text using SimpleDateFormat and Calendar
 * in the default time zone and locale. It also computes relative-time labels, weekdays, week
 * ranges, ages and a numeric id from the clock. A new formatter is created on each call. Parse
 * failures are caught and printed, and the method then returns an empty string, null, 0 or a
 * fallback text depending on the method. getAge and after rely on getDate returning null when
 * parsing fails.
 */
package com.norviria.wlyxh100yjy.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * One day in milliseconds, 86,400,000, which fits in int before it is widened to long.
     */
    private final static long ontdaytime = 60 * 60 * 1000 * 24;

    /**
     * 按自定义的格式，对日期进行格式化
     */
    public static String dateFormat(long timestamp, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date(timestamp));
    }

    /**
     * 提取输入字符串中的日期
     */
    public static String getDatestr(String birthday) {
        try {
            // Empty input falls back to the epoch date, 1970年01月01日. DateFormat.parse reads from
            // the start and ignores trailing text, so a value followed by a time still parses.
            // Input that cannot be parsed returns an empty string.
            if (TextUtils.isEmpty(birthday))
                birthday = "1970-01-01";
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sp.parse(birthday);
            SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日");
            return f.format(d);//生成字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 将日期字符串从一种格式转换成另一种格式
     */
    public static String getdatebyformat(String dateString, String from, String to) {
        try {
            if (TextUtils.isEmpty(to))
                to = "yyyy年MM月dd";
            if (TextUtils.isEmpty(from))
                from = "yyyy-MM-dd HH:mm:ss";

            // A blank dateString is replaced by the epoch text and forces the matching from
            // pattern, so a custom pattern cannot cause a mismatch.
            if (TextUtils.isEmpty(dateString)) {
                dateString = "1970-01-01 00:00:00";
                from = "yyyy-MM-dd HH:mm:ss";
            }

            SimpleDateFormat sp = new SimpleDateFormat(from);
            Date d = sp.parse(dateString);
            SimpleDateFormat f = new SimpleDateFormat(to);
            return f.format(d);//生成字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String dateToStr(Date dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(dateDate);
    }

    public static String dateToStr(Date dateDate, String dateFormatStr) {
        // A null date means now, and a blank pattern means yyyy-MM-dd HH:mm:ss.
        if (dateDate == null)
            dateDate = new Date();
        if (TextUtils.isEmpty(dateFormatStr))
            dateFormatStr = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormatStr);
        return formatter.format(dateDate);
    }

    /**
     * 获取今年的第几周
     */
    public static int getWeekOnYear(String dateString, String dateformat) {
        if (TextUtils.isEmpty(dateformat))
            dateformat = "yyyy-MM-dd HH:mm";
        int week = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateformat);
            Date firstDayOfMonth = format.parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(firstDayOfMonth);
            // Week numbering follows the default locale's first day of week and minimal days in
            // the first week. A parse failure leaves week at 0.
            week = cal.get(Calendar.WEEK_OF_YEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return week;
    }


    /**
     * 将日期字符串转成Date
     */
    public static Date getDate(String datestring, String dateformat) {
        // Only null, not an empty string, selects the default pattern. A blank datestring gives
        // the current time, while a parse failure gives null.
        if (dateformat == null)
            dateformat = "yyyy-MM-dd HH:mm";
        Date d = null;

        if (TextUtils.isEmpty(datestring)) {
            d = new Date();
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat(dateformat);
                d = format.parse(datestring);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    public static int getTimeId() {
        Date date = new Date();
        // Concatenates hour, minute, second, zero-based month, weekday (0 for Sunday) and
        // two-digit year without padding, so the number of digits varies between calls.
        String time = "" + date.getHours() + date.getMinutes() + date.getSeconds() + date.getMonth() + date.getDay() + (date.getYear() % 100);
        double ltime = Double.valueOf(time);
        double keytime;
        // The factor depends on the digit count. Example: 105302324 has nine digits, and ×13 gives
        // 1368930212.0, printed as 1.368930212E9.
        if (time.length() == 7)
            keytime = ltime * 1300;
        else if (time.length() == 8)
            keytime = ltime * 130;
        else if (time.length() == 9)
            keytime = ltime * 13;
        else if (time.length() == 10)
            keytime = ltime * 1;
        else if (time.length() == 11)
            keytime = ltime * 0.13;
        else if (time.length() == 12)
            keytime = ltime * 0.013;
        else
            keytime = ltime * 0.0013;
        // Removing the point and the E leaves 13689302129, and its first nine characters give
        // 136893021. Nine digits always fit below Integer.MAX_VALUE.
        String keyString = ("" + keytime).replace(".", "").replace("E", "").substring(0, 9);
        return Integer.parseInt(keyString);
    }

    /**
     * 多长时间前、 几月几日、几年几月几日
     */
    public static String ago(String dateTimeStr) {
        SimpleDateFormat dateformat;
        SimpleDateFormat dateformat2;
        SimpleDateFormat dateformat3;
        SimpleDateFormat dateformat4;
        String result = null;

        try {
            Calendar cal = Calendar.getInstance();
            dateformat = new SimpleDateFormat("HH:mm");//今天               
            dateformat2 = new SimpleDateFormat("MM-dd HH:mm");//今年               
            dateformat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");//今年前               
            dateformat4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date caltime = dateformat4.parse(dateTimeStr);

            Long onesec = 1000L;
            Long onemin = onesec * 60;
            Long onehor = onemin * 60;
            int currentyear = cal.get(Calendar.YEAR);
            int currentday = cal.get(Calendar.DAY_OF_YEAR);
            Long currenttime = cal.getTime().getTime();
            Long calendartime = caltime.getTime();
            Long timebetween = currenttime - calendartime;
            // The current year and day must be read before setTime moves cal to the parsed time.
            // Otherwise the parsed time would be compared with itself.
            cal.setTime(caltime);
            int calendaryear = cal.get(Calendar.YEAR);
            int calendarday = cal.get(Calendar.DAY_OF_YEAR);


            // A negative gap, meaning a future time, also gives 刚刚. Example: a gap of 9,000,000 ms
            // is under three hours, and 9000000 / 3600000 = 2 gives 2小时前.
            if (timebetween < onesec) {
                return "刚刚";
            } else if (timebetween < onemin) {
                Long sec = timebetween / onesec;
                return sec + "秒前";
            } else if (timebetween < onehor) {
                Long min = timebetween / onemin;
                return min + "分钟前";
            } else if (timebetween < onehor * 3) {
                Long hori = timebetween / onehor;
                return hori + "小时前";
            } else if (currentyear == calendaryear) {
                // Yesterday is detected by day of year within the same year only, so on the first
                // day of a year the previous day is shown as a full date.
                if (calendarday == currentday)
                    return "今天 " + dateformat.format(caltime);
                else if (currentday - calendarday == 1)
                    return "昨天 " + dateformat.format(caltime);
                else
                    return dateformat2.format(caltime);
            } else {
                return dateformat3.format(caltime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when parsing fails, so the result is null.
        return result;
    }

    /**
     * 今天显示时分秒、今年显示月日时分秒、否则显示完整日期
     */
    public static String time(String dateTimeStr) {

        SimpleDateFormat dateformat;
        SimpleDateFormat dateformat2;
        SimpleDateFormat dateformat3;
        SimpleDateFormat dateformat4;
        String result = null;

        try {
            Calendar cal = Calendar.getInstance();
            dateformat = new SimpleDateFormat("HH:mm:ss");//今天               
            dateformat2 = new SimpleDateFormat("M-dd HH:mm:ss");//今年               
            dateformat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");//今年前               
            dateformat4 = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
            // When parsing, the single M also accepts two-digit months.
            Date caltime = dateformat4.parse(dateTimeStr);

            Long onesec = 1000L;
            Long onemin = onesec * 60;
            Long onehor = onemin * 60;
            int currentyear = cal.get(Calendar.YEAR);
            int currentday = cal.get(Calendar.DAY_OF_YEAR);
            Long currenttime = cal.getTime().getTime();
            Long calendartime = caltime.getTime();
            Long timebetween = currenttime - calendartime;
            cal.setTime(caltime);
            int calendaryear = cal.get(Calendar.YEAR);
            int calendarday = cal.get(Calendar.DAY_OF_YEAR);


            // The choice rests only on the calendar year and day of year. Times from other years
            // are printed back in the input pattern.
            if (currentyear == calendaryear) {
                if (calendarday == currentday)
                    return dateformat.format(caltime);
                else
                    return dateformat2.format(caltime);
            } else {
                return dateformat4.format(caltime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 根据输入的日期计算星期
     */
    public static String CaculateWeekDay(int y, int m, int d) {
        // January and February count as months 13 and 14 of the previous year, as the formula
        // requires.
        if (m == 1) { m = 13; y--; }
        if (m == 2) { m = 14; y--; }
        // The sum mod 7 gives 0 for Monday through 6 for Sunday. Adding 1 maps this to cases 1
        // (星期一) through 7 (星期日) for non-negative inputs.
        int week = (d + 2 * m + 3 * (m + 1) / 5 + y + y / 4 - y / 100 + y / 400) % 7 + 1;
        String weekstr = "";
        switch (week) {
            case (0):
                break;
            case (1):
                weekstr = "星期一";
                break;
            case (2):
                weekstr = "星期二";
                break;
            case (3):
                weekstr = "星期三";
                break;
            case (4):
                weekstr = "星期四";
                break;
            case (5):
                weekstr = "星期五";
                break;
            case (6):
                weekstr = "星期六";
                break;
            case (7):
                weekstr = "星期日";
                break;
        }
        return weekstr;
    }


    /**
     * 获取目标时间和当前时间相差多少周
     */
    public static int getWeekSkip(long tagTime) {
        double temp = tagTime - System.currentTimeMillis();
        LogUtil.showlog("temp:" + temp);

        // Divides by one week, 604,800,000 ms, and the cast truncates toward zero. Ten days ahead
        // gives 1, and ten days back gives -1.
        return (int) (temp / (60 * 60 * 1000 * 24 * 7));
    }

    /**
     * 求目标日期的本周的起始时间
     */
    public static Date[] getWeekStartAndEnd(Date today) {
        long weekstart = -1;
        long weekend = -1;
        long currtime = today.getTime();
        // Scans six days on either side of the given time. The Monday at or before it becomes the
        // start, and the last Sunday seen becomes the end, giving a Monday-to-Sunday week.
        // Example: from a Wednesday, Sundays at -3 and +4 days are both seen, and +4 is kept.
        for (int i = -6; i <= 6; i++) {
            long newtime = ontdaytime * i + currtime;
            today.setTime(newtime);
            if (today.getDay() == 1 && newtime <= currtime)
                weekstart = newtime;
            else if (today.getDay() == 0)
                weekend = newtime;
        }
        // Restores the caller's Date, which the scan moved temporarily.
        today.setTime(currtime);
        Date start = new Date();
        start.setTime(weekstart);
        // The start is set to 00:00:00 of that Monday and the end to 23:59:59 of that Sunday, both
        // in local time.
        start.setHours(0);
        start.setMinutes(0);
        start.setSeconds(0);
        Date end = new Date();
        end.setTime(weekend);
        end.setHours(23);
        end.setMinutes(59);
        end.setSeconds(59);
        return new Date[]{start, end};
    }

    /**
     * 获取相对本周偏移skipweek周的周一和周末
     */
    public static Date[] getWeekStartAndEnd(int skipweek) {
        Date today = new Date();
        // ontdaytime is long, so the offset is computed in long. A negative skipweek moves into
        // past weeks.
        today.setTime(today.getTime() + ontdaytime * 7 * skipweek);
        return getWeekStartAndEnd(today);
    }

    public static String getAge(String birthday, String format) {
        try {
            if (format == null)
                format = "yyyy-MM-dd HH:mm:ss";
            Date birthDay = getDate(birthday, format);
            // Uses 365-day years and 30-day months: 400 days gives 1岁1个月 (400 % 365 = 35, 35 / 30
            // = 1). A failed parse makes getDate return null, and the resulting exception gives
            // 未知年龄. A blank birthday means now, giving 0岁0个月.
            long days = (System.currentTimeMillis() - birthDay.getTime()) / 1000 / 60 / 60 / 24;
            StringBuffer sb = new StringBuffer();
            sb.append((days / 365) + "岁");
            sb.append((days % 365 / 30) + "个月");
            return sb.toString();
        } catch (Exception e) {
            LogUtil.showlog(e.getMessage());
            e.printStackTrace();
        }
        return "未知年龄";

    }

    /**
     * 第一个时间是否比较晚
     */
    public static boolean after(String date1, String date2) {
        String format = "yyyy-MM-dd HH:mm:ss";
        try {
            // A blank string means now. A string that cannot be parsed makes getDate return null,
            // and the caught exception yields false.
            Date d1 = getDate(date1, format);
            Date d2 = getDate(date2, format);
            return d1.after(d2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
