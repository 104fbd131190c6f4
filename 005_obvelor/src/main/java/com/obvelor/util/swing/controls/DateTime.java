/*
 * Combines a date button and a time field into one panel that reads and writes a single Date.
 * setDateTime pushes a value into both parts, getDateTime merges them back through
 * TimeField.mergeDateTime, and setEnabled switches both together. The constructor starts at the
 * current moment.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.swing.GridBagHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DateTime extends JPanel {
    DateButton db = new DateButton();
    TimeField tf = new TimeField();

    public DateTime() {
        setup();
        setDateTime(new Date());
    }

    /**
     * A null date is replaced by the current time, so both parts always receive a value.
     */
    public void setDateTime(Date d) {
        Date use = d;
        if (use == null) {
            use = new Date();
        }
        db.setDate(use);
        tf.setTime(use);
    }

    public void setEnabled(boolean e) {
        db.setEnabled(e);
        tf.setEnabled(e);
    }

    /**
     * Only the time part is checked; the date part is not consulted.
     */
    public boolean isDateTimeValid() {
        return tf.isTimeValid();
    }

    /**
     * CronEditor and main both check isDateTimeValid before calling this.
     */
    public Date getDateTime() {
        return TimeField.mergeDateTime(db.getDate(), tf.getTime());
    }

    private void setup() {
        setLayout(new FlowLayout(FlowLayout.CENTER));
        add(db);
        add(tf.getComponent());
    }

    private void msg(String m) {
        JOptionPane.showMessageDialog(this, m, "Time Entry", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Demo dialog: OK shows "Not Valid" or the merged value formatted with SimpleDateFormat.
     */
    public static void main(String[] args) {
        final JDialog dlg = new JDialog();
        JPanel p = new JPanel(new GridBagLayout());
        final DateTime dt = new DateTime();
        GridBagHelper.addRow2GB(p, new JLabel("Date/Time:"), dt);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!dt.isDateTimeValid()) {
                    dt.msg("Not Valid");
                } else {
                    Date d = dt.getDateTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MMMMM.dd hh:mm aaa");
                    String s = sdf.format(d);
                    dt.msg(s);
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
