/*
 * Holds the JPUSH_MESSAGE custom permission name as a string constant.
 */
package com.LanmeLia.alainmall2;

public final class Manifest {
   public static final class permission {
       public static final String JPUSH_MESSAGE="com.LanmeLia.alainmall2.permission.JPUSH_MESSAGE";
   }
}
