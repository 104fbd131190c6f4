/*
 * Holds one schedule (start and stop times, a frequency code and the input that frequency needs)
 * and renders it as a six-field cron string or a readable summary. The frequency decides which of
 * minutes, weekdays, monthdays or cron matters, and toCron and toString read only that one.
 * Weekdays are kept as a comma-separated list of day codes built by the boolean setWeekdays and
 * probed by isDaySelected. All state lives in the plain Serializable fields below.
 */
package com.obvelor.util.swing.controls;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CronInfo implements Serializable {

    /**
     * Frequency codes; toCron and toString switch on them, and any other value gives an empty
     * string from both.
     */
    public static final int FREQUENCY_NONE = 0;
    public static final int FREQUENCY_MINUTES = 1;
    public static final int FREQUENCY_DAILY = 2;
    public static final int FREQUENCY_WEEKLY = 3;
    public static final int FREQUENCY_MONTHLY = 4;
    public static final int FREQUENCY_CRON = 5;

    /**
     * Day codes follow java.util.Calendar numbering, Sunday 1 to Saturday 7, and are what gets
     * joined into weekdays and written into the cron day-of-week field.
     */
    public static final String MON = "2";
    public static final String TUE = "3";
    public static final String WED = "4";
    public static final String THU = "5";
    public static final String FRI = "6";
    public static final String SAT = "7";
    public static final String SUN = "1";

    public static final String MON_STR = "Mon";
    public static final String TUE_STR = "Tue";
    public static final String WED_STR = "Wed";
    public static final String THU_STR = "Thu";
    public static final String FRI_STR = "Fri";
    public static final String SAT_STR = "Sat";
    public static final String SUN_STR = "Sun";

    /**
     * A null startTime makes toCron use the current time instead.
     */
    protected Date startTime = null;
    protected Date stopTime = null;
    protected int minutes = 0;
    /**
     * Comma-separated day codes such as "2,4", or empty when no day is chosen.
     */
    protected String weekdays = null;
    /**
     * Month days as typed, space-separated, for example "1 10 20".
     */
    protected String monthdays = null;
    protected int frequency = FREQUENCY_NONE;
    protected String cron = null;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    /**
     * Appends each chosen day's code and a comma, Sunday first so the list ascends: Monday and
     * Friday give "2,6", all seven give "1,2,3,4,5,6,7", and none gives the empty string.
     */
    public void setWeekdays(boolean mon, boolean tue, boolean wed,
                            boolean thu, boolean fri, boolean sat, boolean sun) {
        StringBuffer sb = new StringBuffer(13);
        if (sun) {
            sb.append(CronInfo.SUN);
            sb.append(",");
        }
        if (mon) {
            sb.append(CronInfo.MON);
            sb.append(",");
        }
        if (tue) {
            sb.append(CronInfo.TUE);
            sb.append(",");
        }
        if (wed) {
            sb.append(CronInfo.WED);
            sb.append(",");
        }
        if (thu) {
            sb.append(CronInfo.THU);
            sb.append(",");
        }
        if (fri) {
            sb.append(CronInfo.FRI);
            sb.append(",");
        }
        if (sat) {
            sb.append(CronInfo.SAT);
            sb.append(",");
        }
        // drop the trailing comma, if any day was chosen
        setWeekdays(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
    }

    public boolean isDaySelected(String dayCode) {
        return doDayCheck(dayCode);
    }

    /**
     * A substring search; since every code the boolean setWeekdays writes is one digit, it matches
     * only that day. A null list means no day is selected.
     */
    private boolean doDayCheck(String day) {
        if (weekdays == null) {
            return false;
        } else {
            return weekdays.indexOf(day) > -1;
        }
    }

    public String getMonthdays() {
        return monthdays;
    }

    public void setMonthdays(String monthdays) {
        this.monthdays = monthdays;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    /**
     * Builds second, minute, hour, day of month, month and day of week separated by spaces, with ?
     * leaving a day field unspecified. For a start of 14:30:00 on 5 March, one time gives "0 30 14
     * 5 3 ?", daily gives "0 30 14 * * ?", weekly with Mon and Wed gives "0 30 14 ? * 2,4", and
     * monthly "1 10 20" gives "0 30 14 1,10,20 * ?". Minutes 15 gives "0 0/15 * * * ?" whatever
     * the start.
     */
    public String toCron() {

        StringBuffer sb = new StringBuffer(256);

        // A raw spec is returned as stored, without the builder.
        if (frequency == FREQUENCY_CRON) {
            return cron;
        }

        try {
            Calendar cal = GregorianCalendar.getInstance();

            if (startTime != null) {
                cal.setTime(startTime);
            } else {
                cal.setTime(new Date());
            }

            switch (frequency) {
                case FREQUENCY_NONE:
                    //one time only
                    sb.append(cal.get(Calendar.SECOND));
                    sb.append(" ");
                    sb.append(cal.get(Calendar.MINUTE));
                    sb.append(" ");
                    sb.append(cal.get(Calendar.HOUR_OF_DAY));
                    sb.append(" ");
                    sb.append(cal.get(Calendar.DAY_OF_MONTH));
                    sb.append(" ");
                    // Calendar months count from 0, so March, stored as 2, is written as 3.
                    sb.append((cal.get(Calendar.MONTH) + 1));
                    sb.append(" ");
                    sb.append("?");
                    break;
                case FREQUENCY_MINUTES:
                    sb.append("0");
                    sb.append(" ");
                    sb.append("0");
                    sb.append("/" + minutes);
                    sb.append(" ");
                    sb.append("*");
                    sb.append(" ");
                    sb.append("*");
                    sb.append(" ");
                    sb.append("*");
                    sb.append(" ");
                    sb.append("?");
                    break;
                case FREQUENCY_DAILY:
                    sb.append(cal.get(Calendar.SECOND));
                    sb.append(" ");
                    sb.append(cal.get(Calendar.MINUTE));
                    sb.append(" ");
                    sb.append(cal.get(Calendar.HOUR_OF_DAY));
                    sb.append(" ");
                    sb.append("*");
                    sb.append(" ");
                    sb.append("*");
                    sb.append(" ");
                    sb.append("?");
                    break;
                case FREQUENCY_WEEKLY:
                    sb.append(cal.get(Calendar.SECOND));
                    sb.append(" ");
                    sb.append(cal.get(Calendar.MINUTE));
                    sb.append(" ");
                    sb.append(cal.get(Calendar.HOUR_OF_DAY));
                    sb.append(" ");
                    sb.append("?");
                    sb.append(" ");
                    sb.append("*");
                    sb.append(" ");
                    sb.append(weekdays);
                    break;
                // monthdays is typed space-separated; the cron field lists them with commas.
                case FREQUENCY_MONTHLY:
                    sb.append(cal.get(Calendar.SECOND));
                    sb.append(" ");
                    sb.append(cal.get(Calendar.MINUTE));
                    sb.append(" ");
                    sb.append(cal.get(Calendar.HOUR_OF_DAY));
                    sb.append(" ");
                    sb.append(String.valueOf(monthdays).trim().replaceAll("\\s+", ","));
                    sb.append(" ");
                    sb.append("*");
                    sb.append(" ");
                    sb.append("?");
                    break;
                default:
                    // no op
                    break;
            }
        } catch (Exception e) {
            // On failure the trace is printed and whatever had been appended so far is returned.
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Readable summary; the weekly branch lists days Monday to Sunday, each followed by a space,
     * for example "every Mon Wed ".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(64);

        switch (getFrequency()) {
            case FREQUENCY_NONE:
                sb.append("one time only");
                break;
            case FREQUENCY_MINUTES:
                sb.append("every ");
                sb.append(getMinutes());
                sb.append(" minutes.");
                break;
            case FREQUENCY_DAILY:
                sb.append("every day");
                break;
            case FREQUENCY_WEEKLY:
                sb.append("every ");
                // These literals equal the MON through SUN codes.
                if (isDaySelected("2")) {
                    sb.append("Mon");
                    sb.append(" ");
                }
                if (isDaySelected("3")) {
                    sb.append("Tue");
                    sb.append(" ");
                }
                if (isDaySelected("4")) {
                    sb.append("Wed");
                    sb.append(" ");
                }
                if (isDaySelected("5")) {
                    sb.append("Thu");
                    sb.append(" ");
                }
                if (isDaySelected("6")) {
                    sb.append("Fri");
                    sb.append(" ");
                }
                if (isDaySelected("7")) {
                    sb.append("Sat");
                    sb.append(" ");
                }
                if (isDaySelected("1")) {
                    sb.append("Sun");
                    sb.append(" ");
                }
                break;
            case FREQUENCY_MONTHLY:
                sb.append("monthly on these days: ");
                sb.append(getMonthdays());
                break;
            case FREQUENCY_CRON:
                sb.append("with CRON spec of: ");
                sb.append(getCron());
                break;
            default:
                // no op
                break;
        }

        return sb.toString();
    }


}
