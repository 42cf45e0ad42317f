/*
 * Plain holder for a process's PID, name and size, as public fields.
 */
package com.mitetro.xlockscreen.bean;

public class ProcessBean {
	public int PID;
	public String Name;
	public long Size;
}
