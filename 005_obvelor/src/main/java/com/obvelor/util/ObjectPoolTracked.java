/*
 * Wraps an ObjectPool and records every checked-out object, so that reset can return them all at
 * once.
 */
package com.obvelor.util;

public class ObjectPoolTracked {
  ObjectPool in;
  private final FIFOQueue out;

  public ObjectPoolTracked(ObjectPoolFactory fact, int initSize) throws Exception {
    in=new ObjectPool(fact,initSize);
    out=new FIFOQueue(initSize);
  }

  public ObjectPoolTracked(ObjectPool in) {
    this.in=in;
    this.out=new FIFOQueue(in.availableCount());
  }

  public Object checkOut(){
    Object o=in.checkOut();
    // A null from the pool is recorded too; reset skips it.
    out.push(o);
    return(o);
  }

  public int checkedOutCount() {
    return(out.size());
  }

  public int availableCount() {
    return(in.availableCount());
  }

  public void reset(){
  // Locks the record while draining it back into the pool.
  synchronized(out){
      while(out.size()>0){
        Object o=out.pop();
        if(o!=null)
          in.checkIn(o);
      }
    }
  }
}
