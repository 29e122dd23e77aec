package com.melsavio.filemanager.core;

import java.io.File;
import java.io.InputStream;

public class ThumbnailFile extends BaseFile {
	public static String thumbPrefix = "360thumbfile://";
	private String accessToken;

	public ThumbnailFile(String url) {
		super();
		String prefixRemoved = url.substring(thumbPrefix.length());
		int nameEnd = prefixRemoved.indexOf(File.separator);
		String account = prefixRemoved.substring(0, nameEnd);
		// The token is read once, at construction.
		accessToken = com.melsavio.filemanager.cloud.CloudAccountManager.getAccount(account).accessToken;
		int pathStart = account.length() + 1;
		this.fullPath = prefixRemoved.substring(pathStart);
		this.uri = fullPath;
	}

	@Override
	public InputStream openInputStream() throws Exception {
		return new com.f.a.v().a(new com.f.a.x.a_2().a(fullPath)
				.b("Cookie", "access_token=" + accessToken).a()).a().h().byteStream();
	}

}
