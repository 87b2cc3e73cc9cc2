/*
 * Mutable serializable license record that Encryption writes and reads. The loader sets its public
 * fields directly, and getFile builds the file name that LicLoad.findFileLicense later searches
 * for.
 */
package ru.evdaren.license.core;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class LicenseInfo implements Serializable {
    public String license;
    public String company;
    /**
     * Key string that StorageFile.save hands to Encryption when writing this record.
     */
    public String encrypt;
    public Date start;
    public Date finish;
    public LicenseTypes type;
    public Map<String, Boolean> modules;

    /**
     * Only type and license are set here; company, dates and modules stay null, so getFile cannot
     * be called on this instance.
     */
    public static LicenseInfo community() {
        LicenseInfo licenseInfo = new LicenseInfo();
        licenseInfo.type = LicenseTypes.COMMUNITY;
        licenseInfo.license = "COMMUNITY LICENSE";
        return licenseInfo;
    }

    public LicenseInfo() {}

    public LicenseInfo(String license, String company, String encrypt, Date start, Date finish, LicenseTypes type, Map<String, Boolean> modules) {
        this.license = license;
        this.company = company;
        this.encrypt = encrypt;
        this.start = start;
        this.finish = finish;
        this.type = type;
        this.modules = modules;
    }

    /**
     * Strips every non-word character from company, so "Acme, Inc." gives license_AcmeInc_, then
     * start as yyyy-MM-dd, then .dat. Both company and start must be non-null.
     */
    public File getFile(File directory) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String fileName =  "license_" + company.replaceAll("[^\\w]*","") + "_" + simpleDateFormat.format(start) + ".dat";
        return new File(directory, fileName);
    }

    @Override
    public String toString() {
        return "[license='" + license + '\'' +
                ", company='" + company + '\'' +
                ", encrypt='" + encrypt + '\'' +
                ", start=" + start +
                ", finish=" + finish +
                ", type=" + type +
                ", modules=" + modules + "]";
    }
}
