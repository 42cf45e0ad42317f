/*
 * Abstract hook whose subclasses receive an array of HTTP headers to process.
 */
package com.ralladex.jixiaomi.net;

import org.apache.http.Header;

/**请求头拦截
 *
 */
public abstract class TaskHeaderProcess {

	public abstract void onHeaderProcess(Header[] headers);
}
