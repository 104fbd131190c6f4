/*
 * Demo factory for ObjectPool that hands out successive numeric strings and resets nothing.
 */
package com.obvelor.util;

class ObjectPoolTestFact implements ObjectPoolFactory {
  int i=0;
  public Object makePooledObject() throws Exception{
    System.out.println("Making #" + i);
    return(String.valueOf(i++));
  }
  public void resetForReuse(Object o){}
}
