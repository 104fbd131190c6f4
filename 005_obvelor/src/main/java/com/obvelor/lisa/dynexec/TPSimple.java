/*
 * A plain holder of assorted field types (int, String, BigDecimal, byte, char and their arrays),
 * with package-private, public and private fields, get/set pairs, a method that prints a message
 * and one that returns a fixed XML string.
 */
package com.obvelor.lisa.dynexec;

import java.math.BigDecimal;

public class TPSimple {
  int intValue = 100;
  String strValue = "yo mamma";
  BigDecimal decValue;

  public int intPublic = 200;
  public String strPublic= null;
  public Integer intIPublic = null;
  public Object objPublic= null;
  
  public void pushMe() {
    System.out.println("Push Me Called!");
  }

  public String toString() {
    // Only intValue and strValue appear, so the public fields and the byte, char and decimal
    // fields never show here.
    return "TPSimple intValue="+intValue+" strValue="+strValue;
  }
  
  public void setStrValue(String str) { strValue = str; }
  public String getStrValue() { return strValue; }
  
  public BigDecimal getDecValue() {
	return decValue;
  }
  public void setDecValue(BigDecimal decValue) {
	this.decValue = decValue;
  }
  
  /**
   * The char literal 'A' narrows to the byte value 65.
   */
  private byte b = 'A';
  private byte[] bytes;
  private char ch;
  private char[] chars;
  
  public byte getB() {
	return b;
  }
  public void setB(byte b) {
	this.b = b;
  }
  /**
   * Returns the stored array itself, so a caller's edits to it change this object; the char array
   * getter does the same.
   */
  public byte[] getBytes() {
	return bytes;
  }
  public void setBytes(byte[] bytes) {
	this.bytes = bytes;
  }
  public char getCh() {
	return ch;
  }
  public void setCh(char ch) {
	this.ch = ch;
  }
  public char[] getChars() {
	return chars;
  }
  public void setChars(char[] chars) {
	this.chars = chars;
  }
    
  public String getXMLString() {
	String str = "<?xml version=\"1.0\" ?>" +
			"<Customer name=\"Frank\"></Customer>";
    return str;
  	}
}
