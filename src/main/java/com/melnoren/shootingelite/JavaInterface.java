/*
 * Offers one static method that ignores its argument and always returns an empty string.
 */
package com.melnoren.shootingelite;

public class JavaInterface {
    public static String CallJavaMethed(String para1){
        return "";
    }
}
