/*
 * Body holding an ordered list of BodyParts. Adding a part makes this multipart its parent, so
 * BodyPart.getParent leads back here. Subclasses decide how the parts are written for transport.
 */
package com.lge.android.emailcommon.mail;

import java.util.ArrayList;

public abstract class Multipart implements Body {

    protected final ArrayList<BodyPart> mParts = new ArrayList<BodyPart>();

    public void addBodyPart(BodyPart part) {
        part.mParent = this;
        mParts.add(part);
    }

    public BodyPart getBodyPart(int index) {
        return mParts.get(index);
    }

    public int getCount() {
        return mParts.size();
    }
}
