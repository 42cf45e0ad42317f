/*
 * Plain holder for a file path and its size, as public fields.
 */
package com.mitetro.xlockscreen.bean;

public class FileInfoBean {
	public String Path;
	public long Size;
}
