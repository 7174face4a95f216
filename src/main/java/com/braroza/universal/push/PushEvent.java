/*
 * Holds the Intent action name and extra key for new-message events.
 */
package com.braroza.universal.push;

public class PushEvent {
   public static final String ACTION_ON_NEW_MESSAGE = "com.braroza.wan.push.action.ON_NEW_MESSAGE";

   public static final String EXTRA_MSG = "EXTRA_MESSAGE";
}
