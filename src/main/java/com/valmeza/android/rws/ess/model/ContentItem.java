/*
 * Holds one person's contact record as plain fields: their own email addresses, phones, postal
 * address and mobile carrier, then two emergency contacts under the ec1 and ec2 prefixes, each
 * with name, relationship, phones, pager, email and address, and finally audit fields. Every
 * method only reads or writes a single field, with no checks, copying or defaults beyond Java's
 * own (null for references, 0 for numbers). Values go in through setters named after their fields,
 * but most getters carry names unrelated to the field they return. A caller therefore has to pick
 * a getter by the field it reads, as noted on each one.
 */
package com.valmeza.android.rws.ess.model;

public class ContentItem extends BaseResponse {
    /**
     * An int, so 0 stands for a record whose person id was never set; getSortOrder reads it.
     */
    private int personId;
    private String emailId;
    private String mobilePhone;
    private String homePhone;
    private String workPhone;
    private String streetAdrs1;
    private String streetAdrs2;
    private String city;
    private String stateCd;
    private String zipCd;
    private String countryCd;
    private String mobileCarrier;
    private String altEmailId;
    /**
     * Typed Object, as are commPref, pager and the ec1 and ec2 pager fields, so any value lands
     * here and readers must check its type before casting.
     */
    private Object imId;
    private Object commPref;
    private int ownerId;
    private String clientId;
    private Object pager;
    private String altPhone;
    private String notes;
    private String ec1Name;
    private String ec1Relationship;
    private String ec1HomePhone;
    private String ec1MobilePhone;
    private String ec1WorkPhone;
    private Object ec1Pager;
    private String ec1AltPhone;
    private String ec1EmailId;
    private String ec1StreetAdrs1;
    private String ec1StreetAdrs2;
    private String ec1City;
    private String ec1StateCd;
    private String ec1ZipCd;
    private String ec1CountryCd;
    private String ec2Name;
    private String ec2Relationship;
    private String ec2HomePhone;
    private String ec2MobilePhone;
    private String ec2WorkPhone;
    private String ec2AltPhone;
    private Object ec2Pager;
    private String ec2EmailId;
    private String ec2StreetAdrs1;
    private String ec2StreetAdrs2;
    private String ec2City;
    private String ec2StateCd;
    private String ec2ZipCd;
    private String ec2CountryCd;
    /**
     * A long, 0 until setLastUpdateTime is called.
     */
    private long lastUpdateTime;
    private String lastUser;
    private Object localeCode;

    /**
     * Returns personId, so ordering by this value orders records by person id; 0 when never set.
     */
    public int getSortOrder() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    /**
     * Returns emailId, the primary email address.
     */
    public String getTitle() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /**
     * Returns mobilePhone.
     */
    public String getAuthor() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * Returns homePhone.
     */
    public String getPublisher() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    /**
     * Returns workPhone.
     */
    public String getLanguage() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    /**
     * Returns streetAdrs1, the first street line.
     */
    public String getCategory() {
        return streetAdrs1;
    }

    public void setStreetAdrs1(String streetAdrs1) {
        this.streetAdrs1 = streetAdrs1;
    }

    /**
     * Returns streetAdrs2, the second street line, not a URL.
     */
    public String getThumbnailUrl() {
        return streetAdrs2;
    }

    public void setStreetAdrs2(String streetAdrs2) {
        this.streetAdrs2 = streetAdrs2;
    }

    /**
     * Returns city, not a URL.
     */
    public String getCoverUrl() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns stateCd.
     */
    public String getDescription() {
        return stateCd;
    }

    public void setStateCd(String stateCd) {
        this.stateCd = stateCd;
    }

    /**
     * Returns zipCd.
     */
    public String getDetailUrl() {
        return zipCd;
    }

    public void setZipCd(String zipCd) {
        this.zipCd = zipCd;
    }

    /**
     * Returns countryCd.
     */
    public String getFileName() {
        return countryCd;
    }

    public void setCountryCd(String countryCd) {
        this.countryCd = countryCd;
    }

    /**
     * Returns mobileCarrier.
     */
    public String getMimeType() {
        return mobileCarrier;
    }

    public void setMobileCarrier(String mobileCarrier) {
        this.mobileCarrier = mobileCarrier;
    }

    /**
     * Returns altEmailId; no checksum is computed.
     */
    public String getChecksum() {
        return altEmailId;
    }

    public void setAltEmailId(String altEmailId) {
        this.altEmailId = altEmailId;
    }

    /**
     * Returns imId as an Object.
     */
    public Object getPayload() {
        return imId;
    }

    public void setImId(Object imId) {
        this.imId = imId;
    }

    public Object getCommPref() {
        return commPref;
    }

    public void setCommPref(Object commPref) {
        this.commPref = commPref;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Returns pager as an Object.
     */
    public Object getResult() {
        return pager;
    }

    public void setPager(Object pager) {
        this.pager = pager;
    }

    /**
     * Returns altPhone.
     */
    public String getSummary() {
        return altPhone;
    }

    public void setAltPhone(String altPhone) {
        this.altPhone = altPhone;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Returns ec1Name, the first emergency contact's name.
     */
    public String getVersion() {
        return ec1Name;
    }

    public void setEc1Name(String ec1Name) {
        this.ec1Name = ec1Name;
    }

    /**
     * Returns ec1Relationship.
     */
    public String getRegion() {
        return ec1Relationship;
    }

    public void setEc1Relationship(String ec1Relationship) {
        this.ec1Relationship = ec1Relationship;
    }

    public void setEc1HomePhone(String ec1HomePhone) {
        this.ec1HomePhone = ec1HomePhone;
    }

    /**
     * Returns ec1MobilePhone.
     */
    public String getRating() {
        return ec1MobilePhone;
    }

    public void setEc1MobilePhone(String ec1MobilePhone) {
        this.ec1MobilePhone = ec1MobilePhone;
    }

    /**
     * Returns ec1WorkPhone as text; nothing here measures time.
     */
    public String getDuration() {
        return ec1WorkPhone;
    }

    public void setEc1WorkPhone(String ec1WorkPhone) {
        this.ec1WorkPhone = ec1WorkPhone;
    }

    /**
     * Returns ec1Pager as an Object.
     */
    public Object getThumbnailData() {
        return ec1Pager;
    }

    public void setEc1Pager(Object ec1Pager) {
        this.ec1Pager = ec1Pager;
    }

    public String getEc1AltPhone() {
        return ec1AltPhone;
    }

    public void setEc1AltPhone(String ec1AltPhone) {
        this.ec1AltPhone = ec1AltPhone;
    }

    public void setEc1EmailId(String ec1EmailId) {
        this.ec1EmailId = ec1EmailId;
    }

    /**
     * Returns ec1StreetAdrs1.
     */
    public String getOwner() {
        return ec1StreetAdrs1;
    }

    public void setEc1StreetAdrs1(String ec1StreetAdrs1) {
        this.ec1StreetAdrs1 = ec1StreetAdrs1;
    }

    /**
     * Returns ec1StreetAdrs2.
     */
    public String getLicense() {
        return ec1StreetAdrs2;
    }

    public void setEc1StreetAdrs2(String ec1StreetAdrs2) {
        this.ec1StreetAdrs2 = ec1StreetAdrs2;
    }

    /**
     * Returns ec1City.
     */
    public String getSource() {
        return ec1City;
    }

    public void setEc1City(String ec1City) {
        this.ec1City = ec1City;
    }

    /**
     * Returns ec1StateCd.
     */
    public String getFormat() {
        return ec1StateCd;
    }

    public void setEc1StateCd(String ec1StateCd) {
        this.ec1StateCd = ec1StateCd;
    }

    /**
     * Returns ec1ZipCd.
     */
    public String getSizeLabel() {
        return ec1ZipCd;
    }

    public void setEc1ZipCd(String ec1ZipCd) {
        this.ec1ZipCd = ec1ZipCd;
    }

    /**
     * Returns ec1CountryCd.
     */
    public String getSeries() {
        return ec1CountryCd;
    }

    public void setEc1CountryCd(String ec1CountryCd) {
        this.ec1CountryCd = ec1CountryCd;
    }

    /**
     * Returns ec2Name, the second emergency contact's name.
     */
    public String getVolume() {
        return ec2Name;
    }

    public void setEc2Name(String ec2Name) {
        this.ec2Name = ec2Name;
    }

    /**
     * Returns ec2Relationship.
     */
    public String getChapter() {
        return ec2Relationship;
    }

    public void setEc2Relationship(String ec2Relationship) {
        this.ec2Relationship = ec2Relationship;
    }

    public void setEc2HomePhone(String ec2HomePhone) {
        this.ec2HomePhone = ec2HomePhone;
    }

    /**
     * Returns ec2MobilePhone.
     */
    public String getSubject() {
        return ec2MobilePhone;
    }

    public void setEc2MobilePhone(String ec2MobilePhone) {
        this.ec2MobilePhone = ec2MobilePhone;
    }

    /**
     * Returns ec2WorkPhone.
     */
    public String getGenre() {
        return ec2WorkPhone;
    }

    public void setEc2WorkPhone(String ec2WorkPhone) {
        this.ec2WorkPhone = ec2WorkPhone;
    }

    /**
     * Returns ec2AltPhone.
     */
    public String getKeywords() {
        return ec2AltPhone;
    }

    public void setEc2AltPhone(String ec2AltPhone) {
        this.ec2AltPhone = ec2AltPhone;
    }

    /**
     * Returns ec2Pager as an Object.
     */
    public Object getCover() {
        return ec2Pager;
    }

    public void setEc2Pager(Object ec2Pager) {
        this.ec2Pager = ec2Pager;
    }

    public void setEc2EmailId(String ec2EmailId) {
        this.ec2EmailId = ec2EmailId;
    }

    /**
     * Returns ec2StreetAdrs1.
     */
    public String getCopyright() {
        return ec2StreetAdrs1;
    }

    public void setEc2StreetAdrs1(String ec2StreetAdrs1) {
        this.ec2StreetAdrs1 = ec2StreetAdrs1;
    }

    /**
     * Returns ec2StreetAdrs2.
     */
    public String getImprint() {
        return ec2StreetAdrs2;
    }

    public void setEc2StreetAdrs2(String ec2StreetAdrs2) {
        this.ec2StreetAdrs2 = ec2StreetAdrs2;
    }

    /**
     * Returns ec2City.
     */
    public String getRevision() {
        return ec2City;
    }

    public void setEc2City(String ec2City) {
        this.ec2City = ec2City;
    }

    /**
     * Returns ec2StateCd, not a link.
     */
    public String getLink() {
        return ec2StateCd;
    }

    public void setEc2StateCd(String ec2StateCd) {
        this.ec2StateCd = ec2StateCd;
    }

    /**
     * Returns ec2ZipCd; the value given to setNotes sits in the separate notes field.
     */
    public String getNotes() {
        return ec2ZipCd;
    }

    public void setEc2ZipCd(String ec2ZipCd) {
        this.ec2ZipCd = ec2ZipCd;
    }

    /**
     * Returns ec2CountryCd.
     */
    public String getCode() {
        return ec2CountryCd;
    }

    public void setEc2CountryCd(String ec2CountryCd) {
        this.ec2CountryCd = ec2CountryCd;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLastUser(String lastUser) {
        this.lastUser = lastUser;
    }

    public void setLocaleCode(Object localeCode) {
        this.localeCode = localeCode;
    }
}
