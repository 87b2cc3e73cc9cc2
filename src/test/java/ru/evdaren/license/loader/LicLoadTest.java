/*
 * Checks how LicLoad picks the newest licence file in a folder and judges its dates. Each test
 * writes into a fresh temporary folder with one generated key, using dates relative to now. Cases
 * cover name matching, choosing among dates, missing files, ended licences becoming a trial,
 * refusals and the community fallback.
 */
package ru.evdaren.license.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.evdaren.license.core.Encryption;
import ru.evdaren.license.core.LicenseInfo;
import ru.evdaren.license.core.LicenseTypes;
import ru.evdaren.license.core.StorageFile;

class LicLoadTest {

    @TempDir
    File directory;

    private final String key = new String(Encryption.generateSecretKey());

    /**
     * Shifts now by whole days through LicLoad.addDate; a negative amount gives a past date, so
     * days(-1) is yesterday.
     */
    private static Date days(int amount) {
        return LicLoad.addDate(Calendar.DAY_OF_MONTH, amount, new Date());
    }

    private File save(String company, LicenseTypes type, Date start, Date finish) throws Exception {
        LicenseInfo licenseInfo = new LicenseInfo("L-1", company, key, start, finish, type, Map.of("reports", true));
        File file = licenseInfo.getFile(directory);
        new StorageFile(file).save(licenseInfo);
        return file;
    }

    @Test
    void findsAndLoadsLicenseSkippingOtherNames() throws Exception {
        save("Acme", LicenseTypes.PROD, days(-1), days(365));
        new File(directory, "notes.txt").createNewFile();
        // This empty file has a one-digit month, so it must not match the licence name pattern;
        // picking it would make loading fail.
        new File(directory, "license_Acme_2024-7-20.dat").createNewFile();

        LicenseInfo licenseInfo = LicLoad.findLicense(directory.getPath(), key);

        assertEquals("Acme", licenseInfo.company);
        assertEquals(LicenseTypes.PROD, licenseInfo.type);
        assertEquals(Map.of("reports", true), licenseInfo.modules);
    }

    @Test
    void picksLatestDateAndFindsNamesWithoutLatinLetters() throws Exception {
        new File(directory, "license_A_2024-01-31.dat").createNewFile();
        new File(directory, "license_A_2024-02-01.dat").createNewFile();
        // Of two matching names the later date wins; the files can stay empty because only the
        // file is chosen here, not read.
        assertEquals("license_A_2024-02-01.dat", LicLoad.findFileLicense(directory).getName());

        save("ООО «Ромашка»", LicenseTypes.PROD, days(-1), days(365));
        // The saved file must outrank both empty 2024 files, and its Cyrillic company name must
        // still fit the pattern.
        assertEquals("ООО «Ромашка»", LicLoad.findLicense(directory, key).company);
    }

    @Test
    void refusesFolderWithoutLicenseFile() throws Exception {
        assertThrows(FileNotFoundException.class, () -> LicLoad.findFileLicense(directory));
        new File(directory, "notes.txt").createNewFile();
        assertThrows(FileNotFoundException.class, () -> LicLoad.findFileLicense(directory));
    }

    @Test
    void turnsEndedLicenseIntoTrialForOneMonth() throws Exception {
        Date finish = days(-10);
        // Ended ten days ago, the licence becomes a trial: start is the old finish plus one day
        // (nine days ago) and finish is the old finish plus one month, so it is still running.
        LicenseInfo licenseInfo = LicLoad.load(save("Acme", LicenseTypes.ENTERPRISE, days(-400), finish), key);

        assertEquals(LicenseTypes.TRIAL, licenseInfo.type);
        assertEquals(LicLoad.addDate(Calendar.DAY_OF_MONTH, 1, finish), licenseInfo.start);
        assertEquals(LicLoad.addDate(Calendar.MONTH, 1, finish), licenseInfo.finish);
    }

    @Test
    void refusesExpiredOrNotStartedLicense() throws Exception {
        // Ended forty days ago, past the one-month trial that an ended licence would get, so load
        // throws the expiry message instead.
        File expired = save("Old", LicenseTypes.PROD, days(-400), days(-40));
        Exception error = assertThrows(Exception.class, () -> LicLoad.load(expired, key));
        assertTrue(error.getMessage().startsWith("Срок действия лицензии истек "));

        File future = save("New", LicenseTypes.PROD, days(10), days(365));
        error = assertThrows(Exception.class, () -> LicLoad.load(future, key));
        assertEquals("Неправильная дата начала действия лицензии", error.getMessage());
    }

    @Test
    void loadsCommunityLicenseWithoutDates() throws Exception {
        File file = new File(directory, "community.dat");
        LicenseInfo community = LicenseInfo.community();
        community.encrypt = key;
        new StorageFile(file).save(community);

        assertEquals(LicenseTypes.COMMUNITY, LicLoad.load(file, key).type);
    }

    @Test
    void fallsBackToCommunityOnlyWhenFileIsMissing() throws Exception {
        assertEquals(LicenseInfo.community().toString(), LicLoad.loadOrCommunity(new File(directory, "missing.dat"), key).toString());

        File file = save("Acme", LicenseTypes.PROD, days(-1), days(365));
        // The file exists but the key is wrong, so the error is thrown instead of falling back to
        // community.
        assertThrows(Exception.class, () -> LicLoad.loadOrCommunity(file, new String(Encryption.generateSecretKey())));
    }
}
