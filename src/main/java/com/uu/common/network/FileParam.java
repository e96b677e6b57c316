package com.uu.common.network;

import java.io.File;

/**
 * A file sent as one part of a multipart body.
 */
public class FileParam {
    final String partName;
    final File file;
    final String fileName;
    final String contentType;

    public FileParam(String partName, File file, String fileName, String contentType) {
        this.partName = partName;
        this.file = file;
        this.fileName = fileName;
        this.contentType = contentType;
    }
}
