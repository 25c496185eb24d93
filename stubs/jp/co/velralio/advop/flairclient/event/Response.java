/*
 * Stand-in for the maker's FlairClient response (see ../FlairClient.java): the file that
 * getResourceInFile wrote, or null when the body was empty.
 */
package jp.co.velralio.advop.flairclient.event;

import java.io.File;

public class Response {
	private final File mBinaryFileBody;

	public Response(File binaryFileBody) {
		mBinaryFileBody = binaryFileBody;
	}

	public File getBinaryFileBody() {
		return mBinaryFileBody;
	}
}
