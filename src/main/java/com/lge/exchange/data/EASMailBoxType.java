/*
 * One node of an account's folder tree as MailBoxUtil keeps it: the mailbox row _id, the _id of
 * its first child and of its next sibling (-1 for none), its depth, its parent's _id, its mailbox
 * type and its server id. MailBoxUtil builds these from the mailbox rows and writes changed links
 * back; the node itself holds no other state.
 */
package com.lge.exchange.data;

public class EASMailBoxType {

    public int mId;
    public int mChild;
    public int mSibling;
    public int mlevel;
    public int mParentKey;
    public int mType;
    public String mServerId;

    public EASMailBoxType(int id, int child, int sibling, int level, int parentKey, int type,
            String serverId) {
        mId = id;
        mChild = child;
        mSibling = sibling;
        mlevel = level;
        mParentKey = parentKey;
        mType = type;
        mServerId = serverId;
    }

    @Override
    public String toString() {
        return "id = " + mId + ", child = " + mChild + ", sibling = " + mSibling + ", level = "
                + mlevel + ", parent = " + mParentKey + ", type = " + mType + ", serverId = "
                + mServerId;
    }
}
