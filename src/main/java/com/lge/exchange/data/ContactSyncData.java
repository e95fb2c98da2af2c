/*
 * Carries one contact's fields for sync as public values, named after the Exchange contact
 * elements. Text fields are strings; rawContactId is the contacts-provider row the item was read
 * from and cmd the upsync command (0 add, 1 delete, 2 change). Categories go into a fixed array
 * that setCategoryData creates on first use and getCategoryData always returns.
 */
package com.lge.exchange.data;

public class ContactSyncData {

    public String ServerId;
    public String ParentId;
    public int rawContactId;
    public int cmd;

    // Name
    public String FileAs;
    public String Title;
    public String FirstName;
    public String MiddleName;
    public String LastName;
    public String Suffix;
    public String YomiFirstName;
    public String YomiLastName;
    public String NickName;

    // Phone numbers
    public String HomePhoneNumber;
    public String Home2PhoneNumber;
    public String MobilePhoneNumber;
    public String BusinessPhoneNumber;
    public String Business2PhoneNumber;
    public String BusinessFaxNumber;
    public String HomeFaxNumber;
    public String PagerNumber;
    public String CarPhoneNumber;
    public String CompanyMainPhone;
    public String RadioPhoneNumber;
    public String AssistantTelephoneNumber;
    public String MMS;

    // E-mail and IM addresses
    public String Email1Address;
    public String Email2Address;
    public String Email3Address;
    public String IMAddress;
    public String IMAddress2;
    public String IMAddress3;

    // Postal addresses
    public String HomeAddressCountry;
    public String HomeAddressState;
    public String HomeAddressCity;
    public String HomeAddressStreet;
    public String HomeAddressPostalCode;
    public String BusinessAddressCountry;
    public String BusinessAddressState;
    public String BusinessAddressCity;
    public String BusinessAddressStreet;
    public String BusinessAddressPostalCode;
    public String OtherAddressCountry;
    public String OtherAddressState;
    public String OtherAddressCity;
    public String OtherAddressStreet;
    public String OtherAddressPostalCode;

    // Work
    public String CompanyName;
    public String JobTitle;
    public String Department;
    public String OfficeLocation;

    // Other fields
    public String WebPage;
    public String Body;
    public String Picture;      // Base64 text of the photo
    public String Anniversary;
    public String Birthday;

    public static final int EAS_CONTACT_MAX_CATEGORY = 300;      // max 300 category allowed
    private String[] contactSyncCategory = null;

    /**
     * Stores a category at nIndex, which must be 0 to 299 or the array access throws
     * ArrayIndexOutOfBoundsException. The first value stored at an index is kept. Always returns
     * true.
     */
    public boolean setCategoryData(int nIndex, String category) {
        String[] categories = getCategoryData();
        if (categories[nIndex] == null) {
            categories[nIndex] = category;
        }
        return true;
    }

    /**
     * Never null: callers walk it up to the first null entry.
     */
    public String[] getCategoryData() {
        if (contactSyncCategory == null) {
            contactSyncCategory = new String[EAS_CONTACT_MAX_CATEGORY];
        }
        return contactSyncCategory;
    }

    /**
     * Returns the category at nIndex, or null when there is none or the index is out of range.
     */
    public String getCategoryData(int nIndex) {
        if (contactSyncCategory == null || nIndex < 0 || nIndex >= contactSyncCategory.length) {
            return null;
        }
        return contactSyncCategory[nIndex];
    }
}
