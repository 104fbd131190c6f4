/*
 * Serves a list of rows to Swing as a table model, with a list of column names. The same data can
 * be read from and written to XML made of a table element, col elements for the names, and tr rows
 * of td values. readTable fills both lists from a DOM element and writeTable streams them back
 * out. Every cell lookup indexes rowData by row and then the row's own list by column.
 */
package com.obvelor.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Element;

/**
* a table model that transfers to and from a xml table
*/

public class XMLTableModel extends AbstractTableModel implements Serializable
{
   private static final String TABLE_TAG = "table";
   private static final String TABLE_COL_TAG = "col";
   private static final String TABLE_ROW_TAG = "tr";
   private static final String TABLE_VALUE_TAG = "td";

   /**
    * columnNames holds one entry per column, and each rowData element is a List of cell values.
    * writeTable and getValueAt expect each row to hold at least as many values as there are column
    * names.
    */
   private List columnNames = new ArrayList();
   private List rowData = new ArrayList();

   /**
    * Cache for the String class that getColumnClass loads on first use through loadClass.
    */
   static Class cachedStringClass;

   //==========================================
   public static List getListOfChildTables(Element parent)
   //==========================================
   {
      return XMLUtils.getChildNodeList(parent, TABLE_TAG, true);
   }

   //==========================================
   public XMLTableModel()
   //==========================================
   {
   }

   //==========================================
   public XMLTableModel(Element tableParent)
   //==========================================
   {
      readTable(tableParent);
   }

   //==========================================
   public XMLTableModel(List columns, List rows)
   //==========================================
   {
      // The lists given are kept as they are, not copied, so later changes the caller makes to
      // them show in the model.
      columnNames = columns;
      rowData = rows;
   }
   
   //==========================================
   public List getColumnNames()
   //==========================================
   {
      return columnNames;
   }

   //==========================================
   public void setColumnNames(List l)
   //==========================================
   {
      columnNames = l;
   }
   
   //==========================================
   public List getRowData()
   //==========================================
   {
      return rowData;
   }
   
   //==========================================
   public void setRowData(List l)
   //==========================================
   {
      rowData = l;
   }

   //==========================================
   public void removeColumn(int c)
   //==========================================
   {
      //alter rowData to not have column c
      for (int i = 0; i < rowData.size(); i++)
      {
         // The value at index c is removed from every row before the name itself is removed.
         // Listeners are then told the whole structure changed.
         List r = (List)rowData.get(i);
         r.remove(c);
      }

      //alter columnNames to not have column c
      columnNames.remove(c);
      fireTableStructureChanged();
   }

   //==========================================
   public void readTable(Element tableParent)
   //==========================================
   {
      // Both lists are cleared first, so reading replaces the current contents rather than adding
      // to them.
      columnNames.clear();
      rowData.clear();
      
      //get columns
      List columns = XMLUtils.getChildNodeList(tableParent, TABLE_COL_TAG, true);
      Iterator i = columns.iterator();
      while (i.hasNext())
      {
         Element e = (Element)i.next();
         columnNames.add(XMLUtils.getChildText(e));
      }

      //get rows
      List rows = XMLUtils.getChildNodeList(tableParent, TABLE_ROW_TAG, true);
      i = rows.iterator();
      while (i.hasNext())
      {
         Element row = (Element)i.next();
         List values = XMLUtils.getChildNodeList(row, TABLE_VALUE_TAG, true);

         // Each row keeps its td texts in document order. A row with fewer td elements than there
         // are columns is stored as it is.
         List rd = new ArrayList();
         Iterator vi = values.iterator();
         while (vi.hasNext())
         {
            Element ve = (Element)vi.next();
            String v = XMLUtils.getChildText(ve);

            rd.add(v);
         }

         rowData.add(rd);
      }
      fireTableStructureChanged();
   }

   //==========================================
   public void writeTable(PrintWriter ps)
   //==========================================
   {
      XMLUtils.streamOpenTag(ps, TABLE_TAG);

      // Each row is written with exactly one td per column name, so values past that count are
      // left out.
      int cols = columnNames.size();
      int rows = rowData.size();

      for (int i = 0; i < cols; i++)
         XMLUtils.streamTagAndChild(ps, TABLE_COL_TAG, columnNames.get(i).toString());

      for (int ri = 0; ri < rows; ri++)
      {
         XMLUtils.streamOpenTag(ps, TABLE_ROW_TAG);
         for (int ci = 0; ci < cols; ci++)
         {
            Object o = getValueAt(ri, ci);

            // A null cell is written as an empty td.
            if (o == null)
               o = "";

            XMLUtils.streamTagAndChild(ps, TABLE_VALUE_TAG, o.toString());
         }
         XMLUtils.streamCloseTag(ps, TABLE_ROW_TAG);
      }

      XMLUtils.streamCloseTag(ps, TABLE_TAG);
   }

   //==========================================
   public Object getValueAt(int row, int col)
   //==========================================
   {
      // Looks up the row's list first, then takes the column entry from it.
      List rd = (List)rowData.get(row);
      return rd.get(col);
   }

   //==========================================
   public int getRowCount()
   //==========================================
   {
      return rowData.size();
   }

   //==========================================
   public int getColumnCount()
   //==========================================
   {
      return columnNames.size();
   }

   //==========================================
   public String getColumnName(int i)
   //==========================================
   {
      return columnNames.get(i).toString();
   }

   //==========================================
   public Class getColumnClass(int i)
   //==========================================
   {
      //assume strings.
      return cachedStringClass == null ? (cachedStringClass = loadClass("java.lang.String")) : cachedStringClass;
   }


   //==========================================
   public boolean isCellEditable(int row, int col)
   //==========================================
   {
      // Every cell can be edited.
      return true;
   }

   //==========================================
   public void setValueAt(Object o, int row, int col)
   //==========================================
   {
      // Replaces the value in the row's list. The list must already hold an entry at col.
      List rd = (List)rowData.get(row);
      rd.set(col, o);
   }

   //==========================================
   static Class loadClass(String className)
   //==========================================
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         // A missing class is turned into NoClassDefFoundError, with the ClassNotFoundException
         // kept as its cause.
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }
}
