/* Stand-in for the camera SDK's FileItem (the SDK can't be had): one recording on the device. */
package com.libdoyog.sdk;

public class FileItem {
	public String filename;
	public int filesize;
	public String full_filename;
	/** 3 for an alarm recording, 1 for an ordinary one. */
	public int filetype;
}
