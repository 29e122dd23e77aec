/*
 * Fetches a cloud thumbnail over HTTP from a URL of the form prefix, account, separator, then the
 * image URL, sending the account's access token as a cookie.
 */
package com.melsavio.filemanager.core;

import java.io.File;
import java.io.InputStream;

public class ThumbnailFile extends BaseFile {
	public static String thumbPrefix = "360thumbfile://";
	private String accessToken;

	public ThumbnailFile(String url) {
		super();
		// The URL must start with thumbPrefix and have a separator after the account name,
		// otherwise indexOf gives -1 and substring throws.
		String prefixRemoved = url.substring(thumbPrefix.length());
		int nameEnd = prefixRemoved.indexOf(File.separator);
		String account = prefixRemoved.substring(0, nameEnd);
		accessToken = com.melsavio.filemanager.cloud.CloudAccountManager.getAccount(account).accessToken;
		int pathStart = account.length() + 1;
		this.fullPath = prefixRemoved.substring(pathStart);
		this.uri = fullPath;
	}

	@Override
	public InputStream openInputStream() throws Exception {
		// A new OkHttp client is made per call and execute() blocks, so this cannot run on the
		// Android main thread, and the caller must close the stream.
		return new com.squareup.okhttp.OkHttpClient().newCall(new com.squareup.okhttp.Request.Builder().url(fullPath)
				.addHeader("Cookie", "access_token=" + accessToken).build()).execute().body().byteStream();
	}

}
