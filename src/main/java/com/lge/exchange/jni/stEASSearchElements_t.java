/*
 * Holds the result of a GAL search as a plain Java tree, with no native pointer: the engine fills
 * the search count and one GalResult per entry found. The fields are package-private and have no
 * setters, like the resolve-recipients result beside it.
 */
package com.lge.exchange.jni;

public class stEASSearchElements_t {
    /**
     * Stored by the engine beside galResultList; getSearchCount returns it as stored.
     */
    int searchCount;
    GalResult[] galResultList;

    public int getSearchCount() {
        return searchCount;
    }

    public GalResult[] getGalResultList() {
        return galResultList;
    }

    /**
     * One directory entry; every field is the text the server sent, or null when it sent none.
     */
    public static class GalResult {
        String displayName;
        String firstname;
        String lastname;
        String emailaddress;
        String phone;
        String homephone;
        String mobilephone;
        String office;
        String title;
        String company;
        String alias;
        String picture;

        public String getDisplayName() {
            return displayName;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getEmailaddress() {
            return emailaddress;
        }

        public String getPhone() {
            return phone;
        }

        public String getHomephone() {
            return homephone;
        }

        public String getMobilephone() {
            return mobilephone;
        }

        public String getOffice() {
            return office;
        }

        public String getTitle() {
            return title;
        }

        public String getCompany() {
            return company;
        }

        public String getAlias() {
            return alias;
        }

        public String getPicture() {
            return picture;
        }
    }
}
