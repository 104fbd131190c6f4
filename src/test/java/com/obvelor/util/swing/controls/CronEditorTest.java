/*
 * Tests CronEditor, TimeField and DateButton. The editor test builds and shows the editor on the
 * event thread, loads a daily CronInfo, switches it to monthly, and checks both the validation
 * message and the generated cron string. The string is returned out of onEdt so that the final
 * assertion runs on the test thread. The date test opens the DateButton dialog through start and
 * drives its spinner from the event thread.
 */
package com.obvelor.util.swing.controls;

import static com.obvelor.util.swing.GuiTestSupport.button;
import static com.obvelor.util.swing.GuiTestSupport.find;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static com.obvelor.util.swing.GuiTestSupport.start;
import static com.obvelor.util.swing.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Test;

public class CronEditorTest {

  /** A monthly schedule picked in the editor becomes a cron expression with the days as a list. */
  @Test
  public void editsAMonthlySchedule() throws Exception {
    String cron = onEdt(() -> {
      CronEditor ed = new CronEditor();
      JFrame f = new JFrame("Schedule");
      f.getContentPane().add(ed);
      f.pack();
      f.setVisible(true);
      try {
        CronInfo in = new CronInfo();
        // The 9:30 start time provides the "30 9" minute and hour fields of the expected cron
        // string.
        in.setStartTime(new GregorianCalendar(2030, Calendar.MARCH, 7, 9, 30).getTime());
        in.setStopTime(new GregorianCalendar(2031, Calendar.MARCH, 7, 9, 30).getTime());
        in.setFrequency(CronInfo.FREQUENCY_DAILY);
        ed.setCronInfo(in);
        // The editor's monthly button and days field are reached directly from this package.
        ed.monthly.doClick();
        ed.days.setText("1 15");
        // A null result means the input is valid, and days separated by spaces are accepted.
        assertNull(ed.isCronInfoValid());
        CronInfo out = ed.getCronInfo();
        assertEquals(CronInfo.FREQUENCY_MONTHLY, out.getFrequency());
        ed.days.setText("1,15");
        assertEquals("Days of the month must be a list of valid days of the month separated by spaces.  For example \"1 10 20\"",
            ed.isCronInfoValid());
        // The CronInfo was read while the days were "1 15". Its cron string has these fields:
        // seconds 0, minute 30, hour 9, days of month "1,15", every month, and "?" for the day of
        // week.
        return out.toCron();
      } finally {
        f.dispose();
      }
    });
    assertEquals("0 30 9 1,15 * ?", cron);
  }

  @Test
  public void aRequiredTimeMustBeGiven() {
    // The second argument marks the field as required. Empty text fails only for the required
    // field, and text that is not a time fails even when present.
    TimeField required = new TimeField(null, true);
    TimeField optional = new TimeField(null, false);
    ((JTextField) required.getComponent()).setText("");
    ((JTextField) optional.getComponent()).setText("");
    assertFalse(required.isTimeValid());
    assertTrue(optional.isTimeValid());
    ((JTextField) required.getComponent()).setText("noon");
    assertFalse(required.isTimeValid());
  }

  /** The date button lets the user pick another date. */
  @Test
  public void picksADate() throws Exception {
    final DateButton db = new DateButton();
    final Date d = new GregorianCalendar(2031, Calendar.JUNE, 2).getTime();
    // Clicking opens a blocking date dialog, so the click runs through start while the test drives
    // the window titled "Date".
    FutureTask<Object> pick = start(() -> {
      db.doClick();
      return null;
    });
    Window w = waitForWindow("Date");
    onEdt(() -> {
      find(w, JSpinner.class, x -> true).setValue(d);
      // The OK button is found by the look and feel's own OK text.
      button(w, UIManager.getString("OptionPane.okButtonText")).doClick();
    });
    pick.get(10, TimeUnit.SECONDS);
    assertEquals(d, db.getDate());
    // The button shows the chosen date in the default MEDIUM date format.
    assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(d), db.getText());
  }
}
