/*
 * Read-only snapshot of one field of one object, holding its name, type name and value text
 * captured once at construction, so the initial and current values match and no setter exists.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.util.StrUtil;

import java.lang.reflect.Field;

class FieldObjInfo implements DynObjectPropertyInfo {
  private String fieldName, typeName, value;
  
  public FieldObjInfo(Object on, Field f) {
    fieldName = f.getName();
    typeName = f.getType().getName();
    try {
    	// This lets private fields be read, and any failure stores the error text instead.
    	f.setAccessible(true);
      value = StrUtil.safeString(f.get(on));

	  } catch (Throwable tw) {
	    value = "((error))";
	  }
  }
  public String getFieldName() {
    return fieldName;
  }

  public String getTypeName() {
    return typeName;
  }
  
  public boolean isWriteable() { return false; }

  public String getInitialValue() {
    return value;
  }

  public String getCurrentValue() {
    return value;
  }
  
  public boolean hasWriteMethod() { return false; }
  
  public Call getSetter() { return null; }
}
