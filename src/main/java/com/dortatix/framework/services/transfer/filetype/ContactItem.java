package com.dortatix.framework.services.transfer.filetype;

/**
 * Names of the ContactsContract data types as contacts travel between devices: each table is
 * indexed by the type's number (0 is the custom type). A number without a name gives "Other", and
 * an unknown name gives the kind's "Other" type (the custom type where the kind has none).
 */
public final class ContactItem {

    // ContactsContract.CommonDataKinds.Phone.TYPE_*
    private static final String[] PHONE = {"Custom", "Home", "Mobile", "Work", "Fax Work", "Fax Home", "Pager",
            "Other", "Callback", "Car", "Company Main", "ISDN", "Main", "Other Fax", "Radio", "Telex", "TTY TDD",
            "Work Mobile", "Work Pager", "Assistant", "MMS"};
    // ContactsContract.CommonDataKinds.Email.TYPE_*
    private static final String[] EMAIL = {"Custom", "Home", "Work", "Other", "Mobile"};
    // ContactsContract.CommonDataKinds.Event.TYPE_*
    private static final String[] DATE = {"Custom", "Anniversary", "Other", "Birthday"};
    // ContactsContract.CommonDataKinds.Relation.TYPE_*
    private static final String[] RELATION = {"Custom", "Assistant", "Brother", "Child", "Domestic Partner",
            "Father", "Friend", "Manager", "Mother", "Parent", "Partner", "Referred By", "Relative", "Sister",
            "Spouse"};

    private ContactItem() {
    }

    private static String name(String[] table, int type) {
        return type >= 0 && type < table.length ? table[type] : "Other";
    }

    private static int type(String[] table, String name) {
        int other = 0;
        for (int i = 0; i < table.length; i++) {
            if (table[i].equalsIgnoreCase(name)) {
                return i;
            }
            if (table[i].equals("Other")) {
                other = i;
            }
        }
        return other;
    }

    public static String TypeToString(int type) {
        return name(PHONE, type);
    }

    public static int StringToType(String name) {
        return type(PHONE, name);
    }

    public static String emailTypeToString(int type) {
        return name(EMAIL, type);
    }

    public static int emailStringToType(String name) {
        return type(EMAIL, name);
    }

    public static String dateTypeToString(int type) {
        return name(DATE, type);
    }

    public static int dateStringToType(String name) {
        return type(DATE, name);
    }

    public static String relationTypeToString(int type) {
        return name(RELATION, type);
    }

    public static int relationStringToType(String name) {
        return type(RELATION, name);
    }
}
