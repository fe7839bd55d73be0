/*
 * Prints debug, error and wtf messages to standard output as "[level] [tag] message", only while
 * the private enabled flag, set to true here, stays true.
 */
package com.ralvatro.amp3converter.utils;

public class Log {
	
	private static boolean enabled = true;
	
	public static void d(String tag,String message){		
		if(enabled){
			System.out.println("[D] ["+tag+"] "+message);
		}		
	}
	
	public static void e(String tag,String message){		
		if(enabled){
			System.out.println("[E] ["+tag+"] "+message);
		}		
	}
	
	public static void wtf(String tag,String message){		
		if(enabled){
			System.out.println("[WTF] ["+tag+"] "+message);
		}		
	}
	
	
}
