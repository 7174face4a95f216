/*
 * Declares an empty public class with no fields or methods.
 */
package com.braroza.guide.utils;

public class DownloadManager {

}
