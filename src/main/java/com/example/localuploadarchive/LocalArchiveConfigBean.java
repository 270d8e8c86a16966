/*
 * Holds one backup or restore request and the config written after a backup, as plain fields with
 * getters and setters.
 */
package com.example.localuploadarchive;

/**
 * The JSON of the request and config files, read and written by Gson by field name. Unset fields
 * are left out of the JSON.
 */
public class LocalArchiveConfigBean {
    /**
     * Paths separated by "|".
     */
    private String archivePath;
    /**
     * Path of the downloaded archive that a restore unpacks.
     */
    private String downloadPath;
    private String pkgName;
    /**
     * Bytes of the written archive; BackupTest checks that it equals archive.length() in the
     * config file.
     */
    private long size;

    public String getArchivePath() {
        return archivePath;
    }

    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
