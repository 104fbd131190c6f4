package com.obvelor.util.swing.controls;

import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JTextField;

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
        in.setStartTime(new GregorianCalendar(2030, Calendar.MARCH, 7, 9, 30).getTime());
        in.setStopTime(new GregorianCalendar(2031, Calendar.MARCH, 7, 9, 30).getTime());
        in.setFrequency(CronInfo.FREQUENCY_DAILY);
        ed.setCronInfo(in);
        ed.monthly.doClick();
        ed.days.setText("1 15");
        assertNull(ed.isCronInfoValid());
        CronInfo out = ed.getCronInfo();
        assertEquals(CronInfo.FREQUENCY_MONTHLY, out.getFrequency());
        ed.days.setText("1,15");
        assertEquals("Days of the month must be a list of valid days of the month separated by spaces.  For example \"1 10 20\"",
            ed.isCronInfoValid());
        return out.toCron();
      } finally {
        f.dispose();
      }
    });
    assertEquals("0 30 9 1,15 * ?", cron);
  }

  @Test
  public void aRequiredTimeMustBeGiven() {
    TimeField required = new TimeField(null, true);
    TimeField optional = new TimeField(null, false);
    ((JTextField) required.getComponent()).setText("");
    ((JTextField) optional.getComponent()).setText("");
    assertFalse(required.isTimeValid());
    assertTrue(optional.isTimeValid());
    ((JTextField) required.getComponent()).setText("noon");
    assertFalse(required.isTimeValid());
  }
}
