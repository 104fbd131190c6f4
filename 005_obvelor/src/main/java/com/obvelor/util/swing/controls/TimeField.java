package com.obvelor.util.swing.controls;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** 
 * This class will provide JPanel text fields that are EXPLICITLY for entering
 * timestamps (time only, no date!). No date component is displayed EVER, 
 * nor can it be entered via the control.  Handy for TOD critical data.
 */ 
public class TimeField {
  private SimpleDateFormat       sdf            = null;
  private JTextField             timeTF         = null;
  private boolean                required       = false;
  private boolean                doFocusValidation = false;

  
  /** 
   * This will create a new TimeField with the default pattern of "HH:mm"
   */ 
  public TimeField() {
    this(null, false);
  }

  
  /** 
   * This will create a new TimeField
   *
   * @param aPattern The pattern to use.  Null means use the default
   * @param required Whether a value is required
   */ 
  public TimeField(String aPattern, boolean required) {
    this.required = required;
    if (aPattern == null)
      aPattern = "HH:mm";
    
    // Add room for some growth...
    timeTF = new JTextField((int)(aPattern.length() * 1.25));
    sdf    = new SimpleDateFormat(aPattern);

    timeTF.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {}
      public void focusLost(FocusEvent e) {
        // These checks run only after setFocusValidation(true).
        if (!doFocusValidation)
          return;
        // Invalid text shows an error and pulls focus back, so the user cannot leave the field
        // until the text parses.
        if (!isTimeValid()) {
          error("The time entered is invalid.  Please use the form " + sdf.toPattern());
          timeTF.requestFocus();
        }
      }
    });
  }

  public void setEnabled(boolean e) {
    timeTF.setEnabled(e);
  }
    
  /** 
   * Focus validation is off by default
   * 
   * @param on The flag
   */ 
  public void setFocusValidation(boolean on) {
    doFocusValidation = on;
  }

  public Component getComponent() {
    return timeTF;
  }


  public void setTime(Date tm) {
    String s = sdf.format(tm);
    timeTF.setText(s);
  }


  /**
   * Returns null both for empty and for unparsable text; isTimeValid tells the two apart.
   */
  public Date getTime() {
    try {
      return tryGetTime();
    } catch (Exception ex) {
      return null;
    }
  }

  
  public boolean isTimeValid() {
    try {
      tryGetTime();
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
    

  private Date tryGetTime() throws ParseException {
    String s = timeTF.getText();
    if (!required && (s == null || s.length() == 0))
      return null;
    // parse(String) accepts a leading match and ignores trailing text, so "12:30abc" yields 12:30.
    // Fields absent from the pattern take default values, so pair the result with mergeDateTime.
    Date nd = sdf.parse(s);
    return nd;
  }

    
  private void error(String msg) {
    JOptionPane.showMessageDialog(timeTF, msg, "Time Entry", JOptionPane.ERROR_MESSAGE);
  }

  
  /** 
   * Utility
   * 
   * @param date The date object
   * @param time The time object
   * @return The merged date/time
   */ 
  public static Date mergeDateTime(Date date, Date time) {
    // A null time means the current time of day, and date must not be null. With time 14:30:05.250
    // the result is date's day at 14:30:05.250, both read in the default time zone.
    Calendar timeC = Calendar.getInstance();
    
    if (time == null) {
      timeC.setTime(new Date());
    } else {
      timeC.setTime(time);
    }

    Calendar dateC = Calendar.getInstance();
    dateC.setTime(date);
    dateC.set(Calendar.HOUR_OF_DAY, timeC.get(Calendar.HOUR_OF_DAY));
    dateC.set(Calendar.MINUTE,      timeC.get(Calendar.MINUTE));
    dateC.set(Calendar.SECOND,      timeC.get(Calendar.SECOND));
    dateC.set(Calendar.MILLISECOND, timeC.get(Calendar.MILLISECOND));
    return dateC.getTime();
  }
}
