/*
 * Text for the share message, which joins these two strings with a space.
 */
package com.dorletec.videojoiner;

public class Helper {
    public static String share_string = "Joined with Video Joiner:";
    public static String package_name = "com.dorletec.videojoiner";
}
