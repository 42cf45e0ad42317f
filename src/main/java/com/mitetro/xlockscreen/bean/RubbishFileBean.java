/*
 * Plain holder pairing a name and a size with a list of paths.
 */
package com.mitetro.xlockscreen.bean;

import java.util.List;

public class RubbishFileBean {
	public String Name;
	public List<String> PathList;
	public long Size;
}
