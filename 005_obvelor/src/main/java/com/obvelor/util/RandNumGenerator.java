/*
 * Produces pseudo-random numbers from a linear congruential sequence and builds arrays of distinct
 * random integers as strings.
 */
package com.obvelor.util;

import java.util.Date;

public class RandNumGenerator  {
	
    static final int MODULUS    = 233280;
    static final int MULTIPLIER = 9301;
    static final int INCREMENT  = 49297;

    /**
     * Can be negative, because the clock-based constructor casts to int and Java's % keeps the
     * sign of a negative dividend, so randomFloat may return values below zero.
     */
    int seed = 1;
	

    public RandNumGenerator() {
        this((int) new Date().getTime());
    }

    public RandNumGenerator(int seed) {
        this.seed = seed;
    }

    public float randomFloat() {
        // Starting from seed 1: (1*9301+49297)%233280 = 58598, which gives about 0.2512.
        seed = (seed * MULTIPLIER + INCREMENT) % MODULUS;
        return seed / (float)MODULUS;
    }

    /**
     * Rounds max times randomFloat, drops any minus sign and maps 0 to 1, so results fall in
     * 1..max for a positive max; with seed 1 and max 10, 0.2512 rounds to 3.
     */
    public int randomInt(int max) {
    	String stemp = new Integer(Math.round(max*randomFloat())).toString();
      	int itemp = 0;
    	if (stemp.charAt(0) == '-')
    	    itemp = new Integer(stemp.substring(1)).intValue();
    	else 
    	    itemp = new Integer(stemp).intValue();
    	
    	if (itemp == 0)
    	    itemp++;
        return itemp;
    }
    
	//get arraySize unique random numbers, each from 1 to max, as strings
	public String[] getRandomSafeNumsStr(int max, int arraySize) throws RandNumGeneratorException{
	    String[] m_iHoldRand = new String[arraySize];
	    
	    int[] arrtemp = new int[arraySize];
	    //numbers must be unique, so max has to be at least arraySize
	    if(max < arraySize) {
	        StringBuffer sb = new StringBuffer("");
	        sb.append("ERROR::getRandomSafeNumsStr:: not enough available numbers ");
	        sb.append("SENT: "+max+" NEED: >= "+arraySize);
	    		    	
	    	throw new RandNumGeneratorException(sb.toString());
	    }
	    
		
	    for(int i = 0; i <= arrtemp.length-1; i++) {
	        int temp = randomInt(max);
	        boolean fill = false;
	        int y;
	        while(!fill) {
	            boolean ok = true;
	            // Slots not yet filled hold 0, which randomInt never returns, so they never count
	            // as a clash.
	            for(y = 0;y <= arrtemp.length-1; y++) {
	                if(arrtemp[y] == temp)
	                    ok = false;
	            }
	            if(ok) {
	                fill = true;
	            }
	            else {
	                temp = randomInt(max);
	            }
	        }
	        arrtemp[i] = temp;
	    }
		for(int i = 0; i <= m_iHoldRand.length-1; i++) {
			int itmp = arrtemp[i];
			m_iHoldRand[i] = new Integer(itmp).toString();
		}
        return m_iHoldRand;	  
    }
}
