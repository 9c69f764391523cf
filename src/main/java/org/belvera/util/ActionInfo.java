/*
 * Holds a mnemonic, a command string, a tooltip and an image name for one action, all set once by
 * the constructor.
 */
package org.belvera.util;

public class ActionInfo {
	
	public char mnem;
	public String actCmd;
	public String tip;
	public String image;
	
	public ActionInfo(char m,String cmd,String t,String i) {
		mnem = m;
		actCmd = cmd;
		tip = t;
		image = i;
	}
}
