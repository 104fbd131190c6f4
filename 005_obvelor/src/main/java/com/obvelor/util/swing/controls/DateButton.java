/*
 * A button that shows a date in the default locale's medium format. Pressing it opens a confirm
 * dialog with a date spinner, and only OK stores the chosen date and updates the button's text.
 * getDate returns the held Date object itself, not a copy.
 */
package com.obvelor.util.swing.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A button that shows a date; pressing it lets the user pick another date.
 */
public class DateButton extends JButton {
    /**
     * One formatter is shared by all buttons. pickDate needs it to be a SimpleDateFormat, because
     * it reuses its pattern for the spinner's editor.
     */
    private static final DateFormat FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private Date date = new Date();

    public DateButton() {
        setDate(date);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pickDate();
            }
        });
    }

    public void setDate(Date d) {
        // A null date is replaced by the current time, so getDate never returns null.
        date = d == null ? new Date() : d;
        setText(FORMAT.format(date));
    }

    public Date getDate() {
        return date;
    }

    private void pickDate() {
        // The null bounds leave the spinner without limits, and DAY_OF_MONTH makes each arrow step
        // one day.
        JSpinner spinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
        spinner.setEditor(new JSpinner.DateEditor(spinner, ((SimpleDateFormat) FORMAT).toPattern()));
        int r = JOptionPane.showConfirmDialog(this, spinner, "Date", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (r == JOptionPane.OK_OPTION)
            setDate((Date) spinner.getValue());
    }
}
