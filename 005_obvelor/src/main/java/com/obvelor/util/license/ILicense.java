package com.obvelor.util.license;

import java.util.Date;
import java.util.Enumeration;

/*******************************************************************************
 * Each product has its own implemenation class to define additional
 * license properties.
 */
public interface ILicense {
    // causes for the getNotValidCause response (zero means its ok)
   public static final int INVALID_CAUSE_VALID = 0;
   /**
    * Every failure cause is negative and distinct, so a caller can test for a value below VALID or
    * compare against each constant to report the reason.
    */
   public static final int INVALID_CAUSE_TAMPERED = -1;
   public static final int INVALID_CAUSE_PAST_VALID_UNTIL_DATE = -2;
   public static final int INVALID_CAUSE_NOT_LICENSED_FOR_VERSION = -3;

    // these are all basic things that every license should have 
    public void setId(String id);
    /**
     * The id can change inside ensureUniqueSerial, so read it again once its callback has run.
     */
    public String getId();

    public void setCompany(String company);
    public String getCompany();

    public void setContact(String contact);
    public String getContact();

    public void setProduct(String prodName);
    public String getProduct();

    public void setIssueDate(Date issue);
    public Date getIssueDate();

    public void setValidUntilDate(Date vu);
    public Date getValidUntilDate();

    /** check to see if the license is not valid for a reason
      * @param today the date to check the license against
      * @param ver the current version of the product
      * @return the reason why the license is not valid
      */
    public int getNotValidCause(Date today, String ver);

    /** check to see if the license is valid
      * @param today the date to check the license against
      * @param ver the current version of the product
      * @return boolean
      */
    public boolean isLicenseValid(Date today) ;
    /**
     * This overload takes the running version as well as the date; the one-argument form has no
     * version to check against.
     */
    public boolean isLicenseValid(Date today, String ver) ;

    /** return the number of days until the license expires
      * @param optionalTestDate the date to count from
      * @return number of days until expiration.  If negative then the license has already expired
      */
    public int getDaysUntilExpires(Date optionalTestDate);

    public void setType(String t);
    public String getType();

    public boolean isNonCommerical();

    /** license contains a label for the maximum number of users/servers/nodes that its restricted to
      * @param lable a label describing the maximum # of resources (e.g. 3 CPU's)
      * @param maxre an integer for the maximum # of resources (e.g. 3) 
      */
    public void setMaxResources(String lable, int maxre);
    /**
     * The label and the count are set only together through setMaxResources, so they describe one
     * limit, e.g. "3 CPU's" with 3.
     */
    public String getMaxResourcesLabel();
    public int getMaxResources();

    /** license contains a list of versions (single version or collection of multiple ones e.g. {"5.0","5.5"} ) version(s) that it pertains to (for the same type) */
    public void setVersions(String ver);
    /**
     * The versions text may hold a single version or a collection such as {"5.0","5.5"}, all for
     * the same type.
     */
    public String getVersions();

    /** license contains the number of time an activation code can be used to receive a second license */
    public void setActivations(int a);
    public int getActivations();

    /** returns true if the version can operate with this license */
    public boolean isVersionSupported(String ver);

    /** set a custom license term where name is used to reference a value accessor and type is used to compare versions of license terms 
     * @param name the name of the field that will be saved in the license
     * @param value the value of the field
     * @param type value used to compare versions of the license term
     */
    public void setCustomLicenseTerm(String name, String value, String type);
    /** get a custom license term value for a given name 
     * @param what the name of the field to look for
     * @return the value
     */
    public String getCustomLicenseTerm(String what);

    /** return an Enumeration of the custom license terms */
    public Enumeration allLicenseTerms();

    /** if required, this method can be used to make sure that the license id is unique.
     * The callback lets the caller pick up any changes made to the license, e.g. by
     * calling getId() and / or toXml().
     * @param current_id the candidate serial number
     * @param callback run when the license had to be changed
     */
    public void ensureUniqueSerial(String current_id, Runnable callback);

    /**
     * returns an XML representation of the license
     */
    public String toXml() throws Exception;

}
