/*
 * Builds a new HttpChecker for HTTP_CHECK and returns null for any other type, which makes the
 * manager's start do nothing.
 */
package com.braroza.universal.check;

public class GameCenterCheckerFactory extends CheckerFactory{
	public final static int HTTP_CHECK = 0x1;
	@Override
	public Checker getChecker(int checkType) {
		Checker checker = null;
		switch(checkType) {
		case HTTP_CHECK:
			checker = new HttpChecker();
			break;
		default:
			break;
		}
		return checker;
	}
}
