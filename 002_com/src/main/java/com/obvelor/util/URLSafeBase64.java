/*
 * Turns a resource name into a short identifier. The name's characters are folded into a
 * BigInteger by a base-131 polynomial hash, and that number is written in base 64 over the
 * alphabet a-z, A-Z, 0-9, '-' and '_'.
 */
package com.obvelor.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class URLSafeBase64 {
    private static List<String> BASE = initBase();

    public static Encoder encoder = new Encoder(BASE);

    /**
     * Null or empty names give the empty string. For "ab": 97*131+98 = 12805, and 12805 = 3*64*64
     * + 8*64 + 5, so the digits 3, 8, 5 give "dif".
     */
    public static String makeId(String resourceName){
        if (resourceName == null || resourceName.isEmpty()){
            return "";
        }
        BigInteger hashedId = hash(resourceName);
        return encoder.encodeToBase(hashedId);
    }

    /**
     * Each step multiplies by 131 and adds the next char code; BigInteger keeps the value exact,
     * so long names never wrap around.
     */
    private static BigInteger hash(String name){
        BigInteger h = BigInteger.ZERO;
        for(int i = 0; i < name.toCharArray().length; i++){
            int it = name.toCharArray()[i];
            h = h.multiply(BigInteger.valueOf(131));
            h = h.add(BigInteger.valueOf(it));
        }
        return h;
    }

    private static List<String> initBase() {
        List<String> base = new ArrayList<String>();
        for(char c = 'a'; c <= 'z'; c++){
            base.add(c + "");
        }
        for(char c = 'A'; c <= 'Z'; c++){
            base.add(c + "");
        }
        for(char c = '0'; c <= '9'; c++){
            base.add(c + "");
        }
        base.add("-");
        base.add("_");
        return base;
    }

    public static class Encoder {
        List<String> base = new ArrayList<String>();

        Encoder(List<String> base) {
            this.base = base;
        }

        /**
         * Digits come out least significant first through remainder and divide, so the builder is
         * reversed at the end.
         */
        String encodeToBase(BigInteger toEncode){
            StringBuilder encoded = new StringBuilder();
            BigInteger remaining = toEncode;
            while (remaining != BigInteger.valueOf(0)){
                BigInteger digitIdx = remaining.remainder(BigInteger.valueOf(base.size()));
                remaining = remaining.divide(BigInteger.valueOf(base.size()));
                encoded.append(base.get(digitIdx.intValue()));
            }
            return encoded.reverse().toString();
        }

        /**
         * Reads digits most significant first, so leading 'a' digits count as zero and drop out of
         * the result.
         */
        BigInteger decodeToBase10(String encoded){
            BigInteger result = BigInteger.valueOf(0);

            for(int i = 0; i < encoded.length(); i++){
                String c = "" + encoded.charAt(i);
                result = result.multiply(BigInteger.valueOf(base.size()));
                result = result.add(BigInteger.valueOf(base.indexOf(c)));
            }
            return result;
        }
    }
}
