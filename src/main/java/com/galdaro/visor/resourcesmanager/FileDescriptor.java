/*
 * Plain mutable record describing one viewer resource: its identifier, expected size, file type,
 * download state, update flag, check date and three further ids. It holds no logic. Values are
 * only read and written through its getters and setters, and the constructors just set defaults.
 */
package com.galdaro.visor.resourcesmanager;

/**
 * Descriptor de cada recurso del visor
 */
public class FileDescriptor {

    /**
     * Stays -1 until setId is called; no constructor assigns it.
     */
    private int id = -1;

    private String ident = null;

    private long precalculatedSize = 0;

    private ProgressiveDownload.FileTypeEnum fileType = null;

    private boolean downloaded;

    /**
     * Boxed, so it stays null until setItemId is called, and unboxing it while null throws
     * NullPointerException.
     */
    private Integer itemId = null;

    /**
     * Boxed integer defaulting to 0. setHasUpdate(null) is accepted, and a later unboxing would
     * then throw.
     */
    private Integer hasUpdate = 0;

    private String checkDate = "";

    /**
     * Null by default; no constructor sets it.
     */
    private String downloadId;

    public FileDescriptor(){}

    @Deprecated
    public FileDescriptor(String ident, long precalculatedSize, ProgressiveDownload.FileTypeEnum fileType) {
        this.ident = ident;
        this.precalculatedSize = precalculatedSize;
        this.fileType = fileType;
        this.downloaded = false;
        this.hasUpdate = 0;
        this.checkDate = "";
    }

    /**
     * Chains to the three-argument constructor for the defaults (downloaded false, hasUpdate 0).
     * It then replaces the empty checkDate with pCheckDate, which may be null.
     */
    public FileDescriptor(String ident, long precalculatedSize, ProgressiveDownload.FileTypeEnum fileType, String pCheckDate) {
        this(ident, precalculatedSize, fileType);
        this.checkDate = pCheckDate;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public long getPrecalculatedSize() {
        return precalculatedSize;
    }

    public void setPrecalculatedSize(long precalculatedSize) {
        this.precalculatedSize = precalculatedSize;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public ProgressiveDownload.FileTypeEnum getFileType() {
        return fileType;
    }

    public void setFileType(ProgressiveDownload.FileTypeEnum fileType) {
        this.fileType = fileType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemId(Integer pItemId){
        this.itemId = pItemId;
    }

    public Integer getItemId(){
        return this.itemId;
    }

    public Integer getHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(Integer hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }
}
