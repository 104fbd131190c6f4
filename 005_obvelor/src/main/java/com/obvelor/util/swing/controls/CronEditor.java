/*
 * Edits a CronInfo schedule in a Swing panel with start and stop pickers and six mutually
 * exclusive frequency choices, each with its own input (a minute count, weekday boxes, a month-day
 * list or a raw cron spec). setCronInfo loads a CronInfo into the controls. trySaveCronInfo
 * validates the controls and writes them into a CronInfo, returning an error message or null.
 * isCronInfoValid, getCronInfo and saveCronInfo all go through trySaveCronInfo. When the
 * everyXMinutesIsInterval flag is set, selecting Every disables the start and stop pickers.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.GridBagHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CronEditor extends JPanel {
    /**
     * When true, choosing Every disables the start and stop pickers; when false, the default, they
     * stay enabled for every choice. Only onEveryClick reads it.
     */
    private boolean everyXMinutesIsInterval;

    /**
     * Instance field initializers run before this body whatever their place in the source, so
     * setup can lay out components declared below.
     */
    public CronEditor() {
        setup();
    }

    DateTime start = new DateTime();
    DateTime stop = new DateTime();

    /**
     * The six frequency choices; setup puts them in one ButtonGroup, and trySaveCronInfo tests
     * them in this order.
     */
    JRadioButton oneTime = new JRadioButton("One Time");
    JRadioButton every = new JRadioButton("Every");
    JRadioButton daily = new JRadioButton("Daily");
    JRadioButton weekly = new JRadioButton("Weekly");
    JRadioButton monthly = new JRadioButton("Monthly");
    JRadioButton straightCron = new JRadioButton("CRON");

    /**
     * Read only when Every is chosen; it must parse as a positive int.
     */
    JTextField minutes = new JTextField(5);

    /**
     * Stored through the boolean setWeekdays in trySaveCronInfo and loaded back with
     * isDaySelected.
     */
    JCheckBox mon = new JCheckBox("Mon");
    JCheckBox tue = new JCheckBox("Tue");
    JCheckBox wed = new JCheckBox("Wed");
    JCheckBox thu = new JCheckBox("Thu");
    JCheckBox fri = new JCheckBox("Fri");
    JCheckBox sat = new JCheckBox("Sat");
    JCheckBox sun = new JCheckBox("Sun");

    /**
     * Month days typed as space-separated numbers such as "1 10 20", checked by
     * validateDaysOfMonth.
     */
    JTextField days = new JTextField(10);

    /**
     * Raw cron spec, copied unchanged when CRON is chosen.
     */
    JTextField cronStr = new ITKOTextField(10);

    public boolean isEveryXMinutesIsInterval() {
        return everyXMinutesIsInterval;
    }

    public void setEveryXMinutesIsInterval(boolean everyXMinutesIsInterval) {
        this.everyXMinutesIsInterval = everyXMinutesIsInterval;
    }

    private Component startEndRow() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add(new JLabel("Start: "));
        p.add(
                start);
        p.add(new JLabel("      Stop: "));
        p.add(stop);
        return p;
    }

    private Component oneTimeRow() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(oneTime);
        return p;
    }

    private Component everyRow() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(every);
        p.add(minutes);
        p.add(new JLabel("Minutes"));
        return p;
    }

    private Component dailyRow() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(daily);
        return p;
    }

    private Component weeklyRow() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(weekly);
        p.add(mon);
        p.add(tue);
        p.add(wed);
        p.add(thu);
        p.add(fri);
        p.add(sat);
        p.add(sun);
        return p;
    }

    private Component monthlyRow() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(monthly);
        p.add(new JLabel("Days: "));
        p.add(days);
        return p;
    }

    private Component cronRow() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(straightCron);
        p.add(new JLabel("Spec: "));
        p.add(cronStr);
        return p;
    }

    private void setup() {
        // Four rows of equal height: start/stop, then one-time/every/daily, then weekly with its
        // day boxes, then monthly beside CRON.
        setLayout(new GridLayout(4, 1, 5, 0));
        setBorder(Borders.createGroupBox("Cron Info"));

        add(startEndRow());

        JPanel bigRow2 = new JPanel(new GridLayout(1, 3, 10, 0));
        bigRow2.add(oneTimeRow());
        bigRow2.add(everyRow());
        bigRow2.add(dailyRow());

        Component bigRow3 = weeklyRow();

        JPanel bigRow4 = new JPanel(new GridLayout(1, 2, 10, 0));
        bigRow4.add(monthlyRow());
        bigRow4.add(cronRow());

        add(bigRow2);
        add(bigRow3);
        add(bigRow4);

        // Grouping makes the choices exclusive; if none is selected, trySaveCronInfo reports that
        // no frequency was chosen.
        ButtonGroup bg = new ButtonGroup();
        bg.add(oneTime);
        bg.add(every);
        bg.add(daily);
        bg.add(weekly);
        bg.add(monthly);
        bg.add(straightCron);

        // Every radio button shares this listener, because leaving Every must re-enable the
        // pickers just as choosing it may disable them.
        ActionListener checkEveryClick = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                onEveryClick();
            }
        };

        oneTime.addActionListener(checkEveryClick);
        every.addActionListener(checkEveryClick);
        daily.addActionListener(checkEveryClick);
        weekly.addActionListener(checkEveryClick);
        monthly.addActionListener(checkEveryClick);
        straightCron.addActionListener(checkEveryClick);

    }

    private void onEveryClick() {
        // Enabled unless the flag is set and Every is selected: flag true with Every chosen gives
        // false, while flag true with Daily chosen, or flag false, gives true.
        boolean e = !everyXMinutesIsInterval ||
                !every.isSelected();
        start.setEnabled(e);
        stop.setEnabled(e);
    }

    /**
     * Selects the radio button for the frequency and fills only that choice's inputs; inputs of
     * other choices keep what they held. An unknown frequency leaves the selection unchanged.
     */
    public void setCronInfo(CronInfo cron) {

        start.setDateTime(cron.getStartTime());
        stop.setDateTime(cron.getStopTime());

        switch (cron.getFrequency()) {
            case CronInfo.FREQUENCY_NONE:
                oneTime.setSelected(true);
                break;
            case CronInfo.FREQUENCY_MINUTES:
                every.setSelected(true);
                minutes.setText(
                        String.valueOf(cron.getMinutes()));
                break;
            case CronInfo.FREQUENCY_DAILY:
                daily.setSelected(true);
                break;
            case CronInfo.FREQUENCY_WEEKLY:
                weekly.setSelected(true);
                mon.setSelected(
                        cron.isDaySelected(CronInfo.MON));
                tue.setSelected(
                        cron.isDaySelected(CronInfo.TUE));
                wed.setSelected(
                        cron.isDaySelected(CronInfo.WED));
                thu.setSelected(
                        cron.isDaySelected(CronInfo.THU));
                fri.setSelected(
                        cron.isDaySelected(CronInfo.FRI));
                sat.setSelected(
                        cron.isDaySelected(CronInfo.SAT));
                sun.setSelected(
                        cron.isDaySelected(CronInfo.SUN));
                break;
            case CronInfo.FREQUENCY_MONTHLY:
                monthly.setSelected(true);
                days.setText(cron.getMonthdays());
                break;
            case CronInfo.FREQUENCY_CRON:
                straightCron.setSelected(true);
                cronStr.setText(cron.getCron());
                break;
            default:
                // no op
                break;
        }

        // setSelected fires no ActionEvent, so the listener from setup does not run here; calling
        // onEveryClick directly brings the pickers in line with the new selection.
        onEveryClick();
    }

    /**
     * Validates against a throwaway CronInfo and returns the error text, or null when the input is
     * acceptable; no object of the caller's is written.
     */
    public String isCronInfoValid() {
        return trySaveCronInfo(new CronInfo());
    }

    /**
     * The message from trySaveCronInfo is dropped, so an invalid form yields an object filled only
     * up to the failing step; main calls isCronInfoValid before this.
     */
    public CronInfo getCronInfo() {
        CronInfo cron = new CronInfo();
        trySaveCronInfo(cron);
        return cron;
    }

    /**
     * Writes the form into the caller's object; like getCronInfo it ignores the error text.
     */
    public void saveCronInfo(CronInfo cron) {
        trySaveCronInfo(cron);
    }

    /**
     * Checks and copies in a fixed order: both pickers' validity, then the times, then the
     * stop-after-start rule, then the chosen frequency's input. Returns null on success or the
     * first failure's message; fields written before a failure stay written.
     */
    private String trySaveCronInfo(CronInfo cron) {
        if (!start.isDateTimeValid()) {
            return "Invalid start date/time";
        }
        if (!stop.isDateTimeValid()) {
            return "Invalid stop date/time";
        }

        // Times are stored before the order check so the comparison below reads them from cron.
        cron.setStartTime(start.getDateTime());
        cron.setStopTime(stop.getDateTime());

        // A one-time schedule skips this check; for the others, stop equal to start, for example
        // both 10:00 on the same day, is rejected.
        if (!oneTime.isSelected() && cron.getStopTime()
                .compareTo(cron.getStartTime()) <= 0) {
            return "Stop time is on or before start time.";
        }

        if (oneTime.isSelected()) {
            cron.setFrequency(CronInfo.FREQUENCY_NONE);
            return null;
        } else if (every.isSelected()) {
            try {
                cron.setFrequency(CronInfo.FREQUENCY_MINUTES);
                // Frequency is set before parsing, so a non-numeric or empty field still leaves
                // cron marked as MINUTES. Only positive values are accepted.
                int m = Integer.parseInt(minutes
                        .getText());
                if (m <= 0) {
                    return "Invalid Minute Field";
                }
                cron.setMinutes(m);
                return null;
            } catch (Exception ex) {
                return "Invalid Minute Field";
            }
        } else if (daily.isSelected()) {
            cron.setFrequency(CronInfo.FREQUENCY_DAILY);
            return null;
        } else if (weekly.isSelected()) {
            cron.setFrequency(CronInfo.FREQUENCY_WEEKLY);
            // The day list is stored before the emptiness check, so a failed weekly save leaves an
            // empty weekday string in cron.
            cron.setWeekdays(mon.isSelected(), tue
                            .isSelected(), wed.isSelected(),
                    thu.isSelected(), fri.isSelected(), sat
                            .isSelected(),
                    sun.isSelected());
            if (!mon.isSelected() && !tue.isSelected() &&
                    !wed.isSelected() && !thu.isSelected() &&
                    !fri.isSelected() && !sat.isSelected() &&
                    !sun.isSelected()) {
                return "Must select at least one day of the week.";
            } else {
                return null;
            }
        } else if (monthly.isSelected()) {
            cron.setFrequency(CronInfo.FREQUENCY_MONTHLY);
            String s = days.getText();
            if (!validateDaysOfMonth(s)) {
                return "Days of the month must be a list of valid days of the month " +
                        "separated by spaces.  For example \"1 10 20\"";
            } else {
                // The text is stored as typed, with spaces; CronInfo.toCron turns the spaces into
                // commas.
                cron.setMonthdays(days.getText());
                return null;
            }
        } else if (straightCron.isSelected()) {
            cron.setFrequency(CronInfo.FREQUENCY_CRON);
            String s = cronStr.getText();
            // Only emptiness is checked, not the spec's syntax.
            if (s == null || s.length() == 0) {
                return "The CRON string cannot be empty.";
            } else {
                cron.setCron(s);
                return null;
            }
        } else {
            return "No scheduled frequency was chosen.";
        }
    }

    /**
     * Accepts a non-empty, space-separated list of integers from 1 to 31, such as "1 10 20";
     * "1,10" fails to parse, "0" and "32" are out of range, and only spaces gives no tokens. Month
     * length is not considered, so 31 passes for every month.
     */
    private boolean validateDaysOfMonth(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        try {
            StringTokenizer st = new StringTokenizer(s, " ");
            if (st.countTokens() == 0) {
                return false;
            }
            while (st.hasMoreTokens()) {
                int day = Integer.parseInt(st.nextToken());
                if (day < 1 || day > 31) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Demo: shows the editor in a modal dialog, and OK reports the validation error or the
     * toString summary followed by the cron string.
     */
    public static void main(String[] args) {
        final JDialog dlg = new JDialog();
        JPanel p = new JPanel(new GridBagLayout());
        final CronEditor ce = new CronEditor();
        GridBagHelper.addRow2GB(p, new JLabel("Cron:"), ce);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String msg = ce.isCronInfoValid();
                if (msg != null) {
                    JOptionPane.showMessageDialog(dlg, msg);
                } else {
                    CronInfo ci = ce.getCronInfo();
                    JOptionPane.showMessageDialog(dlg, ci.toString() + "\n\r" + ci.toCron());
                }
            }
        });
        bottom.add(ok);
        JPanel all = new JPanel(new BorderLayout());
        all.add(p, BorderLayout.CENTER);
        all.add(bottom, BorderLayout.SOUTH);
        dlg.setContentPane(all);
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }

}
