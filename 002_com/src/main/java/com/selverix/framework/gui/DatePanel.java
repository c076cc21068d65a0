/*
 * Builds a year, month and day picker from three combo boxes, set to today shifted by displayDate
 * days. Changing the year or month runs actionPerformed, which rebuilds the day list to that
 * month's length, and getDate turns the three selections back into a Date.
 */
package com.selverix.framework.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class DatePanel extends PreferredHeightPanel implements ActionListener {
  /**
   * Both bounds are offsets from the displayed year until populate adds it; with the defaults and
   * displayed year Y the list runs from Y-3 to Y+9, as endYear is exclusive.
   */
  private int startYear = -3;
  private int endYear = 10;
  
  private JComboBox yearBox;
  private JComboBox monthBox; //0 - 11
  private JComboBox dayBox;   //0 - 30
  
  public DatePanel(int startYear, int endYear, int displayDate) {
    super();
    
    this.startYear = startYear;
    this.endYear = endYear;
    
    populate(displayDate);
  }
  
  public DatePanel(int displayDate) {
    super();
    
    populate(displayDate);
  }
  
  /**
   * Adds the displayed year to startYear and endYear in place, so it must run only once per panel.
   */
  private void populate(int displayDate) {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    
    //Current date shifted by displayDate days
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, displayDate);
    int yearNow = cal.get(Calendar.YEAR);
    int monthNow = cal.get(Calendar.MONTH);
    int dayNow = cal.get(Calendar.DATE);
    
    Vector years = new Vector();
    startYear += yearNow;
    endYear += yearNow;
    
    for (int n = startYear; n < endYear; n++) {
      years.add(new Integer(n));
    }
    yearBox = new JComboBox(years);
    yearBox.setMaximumSize(yearBox.getPreferredSize());
    yearBox.setSelectedItem(new Integer(yearNow));
    yearBox.addActionListener(this);
    add(yearBox);
    
    add(Box.createHorizontalStrut(4));
      
    DateFormat df = new SimpleDateFormat("MMMMM");
    Vector months = new Vector(12);
    for (int n = 0; n <= 11; n++) {
      Calendar cal2 = Calendar.getInstance();
      //First day of the month, so short months do not roll over into the next one
      cal2.set(Calendar.DATE, 1);
      cal2.set(Calendar.MONTH, n);
      months.add(df.format(cal2.getTime()));
    }
    monthBox = new JComboBox(months);
    monthBox.setMaximumSize(monthBox.getPreferredSize());
    monthBox.addActionListener(this);
    add(monthBox);
    
    add(Box.createHorizontalStrut(4));
    
    Vector dates = new Vector(31);
    for (int n = 1; n <= 31; n++)
      dates.add(new Integer(n));
    
    dayBox = new JComboBox(dates);
    dayBox.setMaximumSize(dayBox.getPreferredSize());
    dayBox.setSelectedIndex(dayNow - 1);
    add(dayBox);
    
    // The month is selected last, after dayBox is built, because the month listener reads and
    // replaces dayBox's model.
    monthBox.setSelectedIndex(monthNow);
  }
  
  public void actionPerformed(ActionEvent e) {
    int year = ((Integer) yearBox.getSelectedItem()).intValue();
    int month = monthBox.getSelectedIndex();
    int date = dayBox.getSelectedIndex();
    
    Calendar cal = Calendar.getInstance();
    // Day 1 of the next month minus one day is the last day of the selected month: February in a
    // non-leap year becomes March 1, then February 28, so maxDate is 28; December uses month 12,
    // which rolls into January of the next year, giving 31.
    cal.set(year, month + 1, 1);
    cal.add(Calendar.DATE, -1);
    int maxDate = cal.get(Calendar.DATE);
    
    Vector dates = new Vector(maxDate);
    for (int n = 1; n <= maxDate; n++)
      dates.add(new Integer(n));
    
    dayBox.setModel(new DefaultComboBoxModel(dates));
    
    // Keeps the previous day index if it still fits, otherwise clamps to the last day: day 31
    // (index 30) in February becomes 28.
    if (date < maxDate)
      dayBox.setSelectedIndex(date);
    else
      dayBox.setSelectedIndex(maxDate - 1);
  }
  
  public void setEnabled(boolean enabled) {
    yearBox.setEnabled(enabled);
    monthBox.setEnabled(enabled);
    dayBox.setEnabled(enabled);
  }
  
  /**
   * The month index already matches Calendar's 0-based months and the day index is shifted to
   * 1-based; the time of day comes from Calendar.getInstance.
   */
  public Date getDate() {
    int year = ((Integer) yearBox.getSelectedItem()).intValue();
    int month = monthBox.getSelectedIndex();
    int date = dayBox.getSelectedIndex() + 1;

    Calendar cal = Calendar.getInstance();
    cal.set(year, month, date);

    return cal.getTime();
  }
}
