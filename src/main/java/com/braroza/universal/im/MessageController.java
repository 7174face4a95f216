/*
 * Declares only a callback interface for fetch and send outcomes, each method taking no arguments.
 */
package com.braroza.universal.im;

public class MessageController {

	
	public interface MessageListener{
		public void onFetchResult ();
		
		public void onFetchError();
		
		public void onSendResult ();
		
		public void onSendError ();
	} 
	
}
