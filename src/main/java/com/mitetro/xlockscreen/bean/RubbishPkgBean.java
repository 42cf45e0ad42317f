/*
 * Plain holder pairing a name and a size with a set of ProcessBean entries.
 */
package com.mitetro.xlockscreen.bean;

import java.util.Set;

public class RubbishPkgBean {
	public String Name;
	public long Size;
	public Set<ProcessBean> ProcessSet; 
}
