/*
 * getCode ignores its argument and returns 999 for any input.
 */
package cn.com.elmelor.kdy.utils.http;

public class StatusCodes {
	
	public static int getCode( int errorCode ){
		return 999;
	}

}
