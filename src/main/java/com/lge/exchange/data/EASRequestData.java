/*
 * Carries the parameters of one request as a flat set of mutable fields, all set by the
 * constructor and then read or changed through getters and setters. Most text values travel with a
 * separate length field. The class never computes a length or checks it against its string, so
 * whoever builds the object must keep each pair consistent. No method does more than assign or
 * return one field and nothing is validated, so null strings and any length values pass through
 * unchanged.
 */
package com.lge.exchange.data;

public class EASRequestData {
    /**
     * Each string field below is followed by its own length field; the lengths are independent
     * values, so setting a string through its setter leaves its length untouched and the two can
     * drift apart unless both setters are called.
     */
    String serverId;
    long serverIdLen;
    String oriMsgServerId;
    long oriMsgServerIdLen;
    String oriMsgCollectionId;
    long oriMsgCollectionIdLen;
    String oriMsgLongId;
    long oriMsgLongIdLen;
    String searchStr;
    long searchStrLen;
    String filePath;
    long filePathLen;
    String fileName;
    long fileNameLen;
    String parentId;
    long parentIdLen;
    String displayName;
    long displayNameLen;
    String folderType;
    long folderTypeLen;
    /**
     * Stored and returned as given; its length field is named recoveryPWLength rather than
     * following the Len pattern of the others, and its getter and setter keep that name.
     */
    String recoveryPW;
    long recoveryPWLength;
    /**
     * Filled from the constructor's uiReqID parameter and exposed through getUiReqID and
     * setUiReqID, so the field name and the accessor names differ.
     */
    int reqId;
    int accountID;
    /**
     * A plain size value passed through unchanged; it has no paired string.
     */
    long itemOpAttchmntSize;
    /**
     * Kept alongside reqId as a separate identifier; nothing in this class relates the two.
     */
    int cancelReqID;
    String templateID;
    /**
     * Declared int while every other length field is long, so its accessors take and return int.
     */
    int templateIDLen;
    /**
     * Flag stored as given; its getter uses the is prefix rather than get.
     */
    boolean rightsManagementTemplate;

    /**
     * Takes twenty-nine arguments in the same order as the fields are declared, each string
     * followed at once by its length; many neighbouring parameters share a type, so swapping two
     * adjacent strings or two lengths still compiles, and call sites must follow this order
     * exactly.
     */
    public EASRequestData(
        String serverId,
        long serverIdLen,
        String oriMsgServerId,
        long oriMsgServerIdLen,
        String oriMsgCollectionId,
        long oriMsgCollectionIdLen,
        String oriMsgLongId,
        long oriMsgLongIdLen,
        String searchStr,
        long searchStrLen,
        String filePath,
        long filePathLen,
        String fileName,
        long fileNameLen,
        String parentId,
        long parentIdLen,
        String displayName,
        long displayNameLen,
        String folderType,
        long folderTypeLen,
        String recoveryPW,
        long recoveryPWLength,
        int uiReqID,
        int accountID,
        long itemOpAttchmntSize,
        int cancelReqID,
        String templateID,
        int templateIDLen,
        boolean rightsManagementTemplate
    ) {
        // Each assignment stores the argument as given with no default, so a null argument is kept
        // as null.
        this.serverId = serverId;
        this.serverIdLen = serverIdLen;
        this.oriMsgServerId = oriMsgServerId;
        this.oriMsgServerIdLen = oriMsgServerIdLen;
        this.oriMsgCollectionId = oriMsgCollectionId;
        this.oriMsgCollectionIdLen = oriMsgCollectionIdLen;
        this.oriMsgLongId = oriMsgLongId;
        this.oriMsgLongIdLen = oriMsgLongIdLen;
        this.searchStr = searchStr;
        this.searchStrLen = searchStrLen;
        this.filePath = filePath;
        this.filePathLen = filePathLen;
        this.fileName = fileName;
        this.fileNameLen = fileNameLen;
        this.parentId = parentId;
        this.parentIdLen = parentIdLen;
        this.displayName = displayName;
        this.displayNameLen = displayNameLen;
        this.folderType = folderType;
        this.folderTypeLen = folderTypeLen;
        this.recoveryPW = recoveryPW;
        this.recoveryPWLength = recoveryPWLength;
        this.reqId = uiReqID;
        this.accountID = accountID;
        this.itemOpAttchmntSize = itemOpAttchmntSize;
        this.cancelReqID = cancelReqID;
        this.templateID = templateID;
        this.templateIDLen = templateIDLen;
        this.rightsManagementTemplate = rightsManagementTemplate;
    }

    /**
     * Each getter and setter pair below reads or writes exactly one field and does no conversion
     * or validation.
     */
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Returns the stored length, which may differ from serverId.length() because the two are set
     * independently.
     */
    public long getServerIdLen() {
        return serverIdLen;
    }

    public void setServerIdLen(long serverIdLen) {
        this.serverIdLen = serverIdLen;
    }

    public String getOriMsgServerId() {
        return oriMsgServerId;
    }

    public void setOriMsgServerId(String oriMsgServerId) {
        this.oriMsgServerId = oriMsgServerId;
    }

    public long getOriMsgServerIdLen() {
        return oriMsgServerIdLen;
    }

    public void setOriMsgServerIdLen(long oriMsgServerIdLen) {
        this.oriMsgServerIdLen = oriMsgServerIdLen;
    }

    public String getOriMsgCollectionId() {
        return oriMsgCollectionId;
    }

    public void setOriMsgCollectionId(String oriMsgCollectionId) {
        this.oriMsgCollectionId = oriMsgCollectionId;
    }

    public long getOriMsgCollectionIdLen() {
        return oriMsgCollectionIdLen;
    }

    public void setOriMsgCollectionIdLen(long oriMsgCollectionIdLen) {
        this.oriMsgCollectionIdLen = oriMsgCollectionIdLen;
    }

    public String getOriMsgLongId() {
        return oriMsgLongId;
    }

    public void setOriMsgLongId(String oriMsgLongId) {
        this.oriMsgLongId = oriMsgLongId;
    }

    public long getOriMsgLongIdLen() {
        return oriMsgLongIdLen;
    }

    public void setOriMsgLongIdLen(long oriMsgLongIdLen) {
        this.oriMsgLongIdLen = oriMsgLongIdLen;
    }

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public long getSearchStrLen() {
        return searchStrLen;
    }

    public void setSearchStrLen(long searchStrLen) {
        this.searchStrLen = searchStrLen;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFilePathLen() {
        return filePathLen;
    }

    public void setFilePathLen(long filePathLen) {
        this.filePathLen = filePathLen;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileNameLen() {
        return fileNameLen;
    }

    public void setFileNameLen(long fileNameLen) {
        this.fileNameLen = fileNameLen;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public long getParentIdLen() {
        return parentIdLen;
    }

    public void setParentIdLen(long parentIdLen) {
        this.parentIdLen = parentIdLen;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getDisplayNameLen() {
        return displayNameLen;
    }

    public void setDisplayNameLen(long displayNameLen) {
        this.displayNameLen = displayNameLen;
    }

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    public long getFolderTypeLen() {
        return folderTypeLen;
    }

    public void setFolderTypeLen(long folderTypeLen) {
        this.folderTypeLen = folderTypeLen;
    }

    public String getRecoveryPW() {
        return recoveryPW;
    }

    public void setRecoveryPW(String recoveryPW) {
        this.recoveryPW = recoveryPW;
    }

    public long getRecoveryPWLength() {
        return recoveryPWLength;
    }

    public void setRecoveryPWLength(long recoveryPWLength) {
        this.recoveryPWLength = recoveryPWLength;
    }

    /**
     * The public name differs from the field reqId, so code that reads or writes reqId must go
     * through getUiReqID and setUiReqID.
     */
    public int getUiReqID() {
        return reqId;
    }

    public void setUiReqID(int uiReqID) {
        this.reqId = uiReqID;
    }

    public int getAccountID() {
        return accountID;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public long getItemOpAttchmntSize() {
        return itemOpAttchmntSize;
    }

    public void setItemOpAttchmntSize(long itemOpAttchmntSize) {
        this.itemOpAttchmntSize = itemOpAttchmntSize;
    }

    public int getCancelReqID() {
        return cancelReqID;
    }

    public void setCancelReqID(int cancelReqID) {
        this.cancelReqID = cancelReqID;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    /**
     * Returns int, matching the field's narrower type.
     */
    public int getTemplateIDLen() {
        return templateIDLen;
    }

    public void setTemplateIDLen(int templateIDLen) {
        this.templateIDLen = templateIDLen;
    }

    /**
     * This boolean accessor uses the is prefix, the only one in this class.
     */
    public boolean isRightsManagementTemplate() {
        return rightsManagementTemplate;
    }

    public void setRightsManagementTemplate(boolean rightsManagementTemplate) {
        this.rightsManagementTemplate = rightsManagementTemplate;
    }
}
