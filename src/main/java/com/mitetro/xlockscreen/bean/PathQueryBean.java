/*
 * Plain holder for a numeric path id, its path text and a CleanOp value.
 */
package com.mitetro.xlockscreen.bean;

public class PathQueryBean {
	public int PathId;
	public String Path;
	public int CleanOp;
}
