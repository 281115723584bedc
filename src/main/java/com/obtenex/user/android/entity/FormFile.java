/*
 * Immutable description of one file part: Util.post writes parameterName as the form field name,
 * fileName as the filename and contentType as the part's Content-Type header, then streams the
 * bytes of file.
 */
package com.obtenex.user.android.entity;

import java.io.File;

/**
 * multipart上传中的一个文件部分，由Util.post发送。
 */
public class FormFile {

	private String fileName;
	private File file;
	private String parameterName;
	private String contentType;

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
