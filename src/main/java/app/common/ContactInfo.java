/*
 * Mutable holder shared by contacts and blacklist entries. ContactUtil fills only name and number.
 * contactId, contactUri and numberType have setters but no getters here.
 */
package app.common;

/**
 * A contact, or an entry of the blacklist.
 */
public class ContactInfo {
    private String name;
    private String number;
    private long contactId;
    private String contactUri;
    private String numberType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setContactUri(String contactUri) {
        this.contactUri = contactUri;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }
}
