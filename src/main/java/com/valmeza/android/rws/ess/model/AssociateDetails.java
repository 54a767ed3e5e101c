/*
 * Server reply holding one associate's profile, filled field by field through setters and read
 * through getters that often carry other names. Nested values hang off it: certifications as an
 * array, the manager as an AuthResponse and day context as a DayContext. Hour limits arrive as
 * text and dates as boxed numbers, so callers convert and null-check them.
 */
package com.valmeza.android.rws.ess.model;

public class AssociateDetails extends BaseResponse {
    /**
     * Primitive, so 0 when the reply omits it; read back only as getUserNumber.
     */
    private int personId;
    /**
     * Returned by both getEmployeeId and getAssociateId, which give the same value.
     */
    private String employeeId;
    private String lastName;
    private String firstName;
    private String middleName;
    /**
     * Returned by getName; first, middle and last names are stored apart and not combined into it.
     */
    private String displayName;
    /**
     * Returned by both getDefaultUnitId and getHomeUnitId.
     */
    private String homeUnitId;
    /**
     * Read as getDepartmentId; the department field holds a separate value.
     */
    private String homeDeptId;
    private String emailId;
    private String altEmailId;
    private String homePhone;
    private String mobilePhone;
    private String workPhone;
    private String streetAddress1;
    private String streetAddress2;
    private String city;
    private String stateCd;
    private String zipCd;
    private String countryCd;
    /**
     * These five limits are kept as strings, so a caller needing numbers must parse them and cope
     * with null or text that is not a number.
     */
    private String minNormalHours;
    private String maxNormalHours;
    private String minDailyHours;
    private String maxDailyHours;
    private String maxWorkingDays;
    /**
     * Boxed Long, so null when absent; unboxing a null into a long throws NullPointerException.
     */
    private Long dateOfHire;
    /**
     * Same boxing rule as dateOfHire: check for null before using it as a long.
     */
    private Long dateOfBirth;
    private String formattedDateOfBirth;
    /**
     * Returned by getPhotoPath.
     */
    private String profileImageUrl;
    /**
     * Returned by getStaffGroupId.
     */
    private String primaryStaffGroupId;
    /**
     * Returned by getGender.
     */
    private String genderCd;
    /**
     * Returned by getNotificationPreference.
     */
    private String commPref;
    private String empType;
    private String jobTitle;
    private String jobCode;
    private String systemUserId;
    private String staffGroup;
    private String department;
    /**
     * Stored and returned as the same array reference, so a caller's change to its elements is
     * seen here; null when absent.
     */
    private CertificationDescription[] certifications;
    /**
     * The manager as a nested user reference; null when absent, so check it before reading its
     * fields.
     */
    private AuthResponse manager;
    /**
     * Returned by getDayInfo and set through setContextInfo.
     */
    private DayContext contextInfo;

    /**
     * Returns personId under another name.
     */
    public int getUserNumber() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    /**
     * Same value as getEmployeeId.
     */
    public String getAssociateId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Same value as getHomeUnitId.
     */
    public String getDefaultUnitId() {
        return homeUnitId;
    }

    public String getHomeUnitId() {
        return homeUnitId;
    }

    public void setHomeUnitId(String homeUnitId) {
        this.homeUnitId = homeUnitId;
    }

    public String getDepartmentId() {
        return homeDeptId;
    }

    public void setHomeDeptId(String homeDeptId) {
        this.homeDeptId = homeDeptId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setAltEmailId(String altEmailId) {
        this.altEmailId = altEmailId;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public void setStreetAddress1(String streetAddress1) {
        this.streetAddress1 = streetAddress1;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.streetAddress2 = streetAddress2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateCd(String stateCd) {
        this.stateCd = stateCd;
    }

    public void setZipCd(String zipCd) {
        this.zipCd = zipCd;
    }

    public void setCountryCd(String countryCd) {
        this.countryCd = countryCd;
    }

    public String getMinNormalHours() {
        return minNormalHours;
    }

    public void setMinNormalHours(String minNormalHours) {
        this.minNormalHours = minNormalHours;
    }

    public String getMaxNormalHours() {
        return maxNormalHours;
    }

    public void setMaxNormalHours(String maxNormalHours) {
        this.maxNormalHours = maxNormalHours;
    }

    public String getMinDailyHours() {
        return minDailyHours;
    }

    public void setMinDailyHours(String minDailyHours) {
        this.minDailyHours = minDailyHours;
    }

    public String getMaxDailyHours() {
        return maxDailyHours;
    }

    public void setMaxDailyHours(String maxDailyHours) {
        this.maxDailyHours = maxDailyHours;
    }

    public String getMaxWorkingDays() {
        return maxWorkingDays;
    }

    public void setMaxWorkingDays(String maxWorkingDays) {
        this.maxWorkingDays = maxWorkingDays;
    }

    public Long getDateOfHire() {
        return dateOfHire;
    }

    public void setDateOfHire(Long dateOfHire) {
        this.dateOfHire = dateOfHire;
    }

    public Long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setFormattedDateOfBirth(String formattedDateOfBirth) {
        this.formattedDateOfBirth = formattedDateOfBirth;
    }

    public String getPhotoPath() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getStaffGroupId() {
        return primaryStaffGroupId;
    }

    public void setPrimaryStaffGroupId(String primaryStaffGroupId) {
        this.primaryStaffGroupId = primaryStaffGroupId;
    }

    public String getGender() {
        return genderCd;
    }

    public void setGenderCd(String genderCd) {
        this.genderCd = genderCd;
    }

    public String getNotificationPreference() {
        return commPref;
    }

    public void setCommPref(String commPref) {
        this.commPref = commPref;
    }

    public void setEmpType(String empType) {
        this.empType = empType;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public void setSystemUserId(String systemUserId) {
        this.systemUserId = systemUserId;
    }

    public void setStaffGroup(String staffGroup) {
        this.staffGroup = staffGroup;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public CertificationDescription[] getCertifications() {
        return certifications;
    }

    public void setCertifications(CertificationDescription[] certifications) {
        this.certifications = certifications;
    }

    public AuthResponse getManager() {
        return manager;
    }

    public void setManager(AuthResponse manager) {
        this.manager = manager;
    }

    public DayContext getDayInfo() {
        return contextInfo;
    }

    public void setContextInfo(DayContext contextInfo) {
        this.contextInfo = contextInfo;
    }
}
