/*
 * Mutable holder for the options of one fetch: body preference, truncation size, an all-or-none
 * flag, schema and MIME options, a range, and the store, server, collection, link and long ids,
 * plus an attachment file reference and file name. Every setter stores its argument unchanged with
 * no check. Unset strings stay null, truncationSize stays 0 and bAllOrNone stays false.
 */
package com.lge.exchange.data;

public class FetchData {
    private String bodyPreferenceType;
    /**
     * Stored as a long with no bound; 0 until set.
     */
    private long truncationSize;
    private boolean bAllOrNone;
    private String optSchema;
    private String optMimeSupport;
    /**
     * Range start and end are both kept as strings; nothing parses them or checks that start comes
     * before end.
     */
    private String optRangeStart;
    private String optRangeEnd;
    private String store;
    private String serverId;
    private String collectionId;
    private String uriLinkId;
    private String longId;

    // Attachment file ref
    private String attachmentFileRef;
    /**
     * Set independently of attachmentFileRef; nothing keeps the two consistent.
     */
    private String fileName;

    public String getBodyPreferenceType() {
        return bodyPreferenceType;
    }

    public void setBodyPreferenceType(String ucType) {
        this.bodyPreferenceType = ucType;
    }

    public long getTruncationSize() {
        return truncationSize;
    }

    public void setTruncationSize(long ucTruncationSize) {
        this.truncationSize = ucTruncationSize;
    }

    /**
     * The accessor names keep the field's b prefix, so callers use isbAllOrNone and setbAllOrNone.
     */
    public boolean isbAllOrNone() {
        return bAllOrNone;
    }

    public void setbAllOrNone(boolean bAllOrNone) {
        this.bAllOrNone = bAllOrNone;
    }

    public String getOptSchema() {
        return optSchema;
    }

    public void setOptSchema(String pszOptSchema) {
        this.optSchema = pszOptSchema;
    }

    public String getOptMimeSupport() {
        return optMimeSupport;
    }

    public void setOptMimeSupport(String ucOptMimeSupport) {
        this.optMimeSupport = ucOptMimeSupport;
    }

    public String getOptRangeStart() {
        return optRangeStart;
    }

    public void setOptRangeStart(String ulOptRangeStart) {
        this.optRangeStart = ulOptRangeStart;
    }

    public String getOptRangeEnd() {
        return optRangeEnd;
    }

    public void setOptRangeEnd(String ulOptRangeEnd) {
        this.optRangeEnd = ulOptRangeEnd;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getUriLinkId() {
        return uriLinkId;
    }

    public void setUriLinkId(String uriLinkId) {
        this.uriLinkId = uriLinkId;
    }

    public String getLongId() {
        return longId;
    }

    public void setLongId(String searchLongId) {
        this.longId = searchLongId;
    }

    public String getAttachmentFileRef() {
        return attachmentFileRef;
    }

    public void setAttachmentFileRef(String attachmentFileRef) {
        this.attachmentFileRef = attachmentFileRef;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
