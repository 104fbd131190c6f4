/*
 * Serializable record of one combo item, holding a name, the value shown to the user, and a
 * timestamp in which FOREVER marks an entry that the maintenance dialog will not remove.
 */
package com.obvelor.util.swing;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 *  An entry of the editable combo box
 */

public class PrefillEntry implements Serializable {
  private static final long serialVersionUID = -2376839823300055836L;
  public static final long FOREVER=-1;
  String name; 
  String value;  
  long timestamp;

  /**
   * Case-insensitive linear search by value that returns the first match, so find(l, "ABC") yields
   * an entry valued "abc". It returns null when nothing matches or val is null.
   */
  public static PrefillEntry find(List l, String val) {
    Iterator i = l.iterator();
    while (i.hasNext()) {
      PrefillEntry pe = (PrefillEntry) i.next();
      if (pe.value.equalsIgnoreCase(val))
        return(pe);
    }
    return(null);
  }
  PrefillEntry(String name,String value,long timestamp) {this.name= name;this.value=value;this.timestamp = timestamp;}
  public String toString() {return(value);}

}
