/*
 * Keeps reusable objects in a FIFOQueue, filling it from a factory up front and again on demand.
 * checkOut pops an object, and checkIn resets it through the factory and pushes it back.
 */
package com.obvelor.util;

public class ObjectPool {

  FIFOQueue pool;
  ObjectPoolFactory fact;


  public ObjectPool(ObjectPoolFactory fact, int initSize) throws Exception{
    this.fact=fact;
    pool=new FIFOQueue();
    for (int i=0; i<initSize; i++){
      addOne();
    }
  }

  private void addOne() throws Exception{
    Object o=fact.makePooledObject();
    pool.push(o);
  }

  public Object checkOut(){
    while(true){
      try{
        return(pool.pop());
      }
      catch(Exception e){
        // Any failure from pop leads to making one more object and retrying; if the factory
        // throws, checkOut returns null.
        try{addOne();}
        catch (Exception e1){
          return(null);
        }
      }
    }
  }

  public void checkIn(Object o){
    fact.resetForReuse(o);
    pool.push(o);
  }

  public int availableCount() {
    return(pool.size());
  }


  public String toString(){
    String s = "ObjectPool:" + pool.toString();
    return(s);
  }


  public static void main(String[] args) {
    try{
      ObjectPoolTestFact fact = new ObjectPoolTestFact();
      ObjectPool pool = new ObjectPool(fact,10);

      System.out.println(pool.toString());

      // Checking out 100 objects from a pool of 10 makes the factory build the remaining 90.
      for(int i=0; i<100; i++){
        System.out.println(pool.checkOut());
      }

      System.out.println(pool.toString());

      for(int i=0; i<25; i++){
        pool.checkIn(String.valueOf(i+500));
      }

      System.out.println(pool.toString());

    }
    catch(Exception e){
      System.out.println(e);
    }
  }
}
