/*
 * Finds the newest license file in a directory and loads it with date checks. findFileLicense
 * picks the file whose name carries the latest date. load decrypts it through StorageFile, then
 * checks start and finish against the current time, first turning an expired paid license into a
 * one-month TRIAL. loadOrCommunity falls back to a community license only when the file is
 * missing.
 */
package ru.evdaren.license.loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.evdaren.license.core.LicenseInfo;
import ru.evdaren.license.core.LicenseTypes;
import ru.evdaren.license.core.Storage;
import ru.evdaren.license.core.StorageFile;

public class LicLoad {

    public static File findFileLicense(String path) throws FileNotFoundException {
        return findFileLicense(new File(path));
    }

    public static File findFileLicense(File directory) throws FileNotFoundException {
        File[] files = directory.listFiles();
        Map<Date, File> licenseFiles = new HashMap<>();

        // listFiles returns null when the path is not a readable directory, and requireNonNull
        // turns that into NullPointerException; an empty directory gives FileNotFoundException.
        if (Objects.requireNonNull(files).length == 0)
            throw new FileNotFoundException("No license files found");

        Arrays.stream(files).forEach((license) -> {
            String fileName = license.getName();
            // license_Company_2024-07-20.dat
            Pattern pattern = Pattern.compile("^license_.*_(\\d{4})-(\\d{2})-(\\d{2}).dat$");
            Matcher matcher = pattern.matcher(fileName);
            // The anchored pattern matches a whole name at most once, so each file adds at most
            // one entry; names that don't fit are ignored.
            while (matcher.find()) {
                int year = Integer.parseInt(matcher.group(1));
                // Calendar months are zero-based, so "07" becomes 6.
                int month = Integer.parseInt(matcher.group(2)) - 1;
                int day = Integer.parseInt(matcher.group(3));
                Date date = new GregorianCalendar(year, month, day).getTime();
                // Keyed by date, so when two files carry the same date only the one listed last is
                // kept.
                licenseFiles.put(date, license);
            }
        });
        // The latest date wins; if no name matched, the map is empty and the exception below is
        // thrown.
        Optional<File> optionalFile = licenseFiles.entrySet().stream().max(Map.Entry.comparingByKey()).map(Map.Entry::getValue);
        if (optionalFile.isPresent())
            return optionalFile.get();
        throw new FileNotFoundException("No license files found");
    }

    public static LicenseInfo findLicense(String path, String encryptKey) throws Exception {
        File file = findFileLicense(path);
        return load(file, encryptKey);
    }

    public static LicenseInfo findLicense(File directory, String encryptKey) throws Exception {
        File file = findFileLicense(directory);
        return load(file, encryptKey);
    }

    public static LicenseInfo load(File licenseFile, String encryptKey) throws Exception {
        Storage storage = new StorageFile(licenseFile);
        LicenseInfo licenseInfo = storage.load(encryptKey);
        Date curDate = new Date();
        // A license of any other type that is past its finish becomes TRIAL, running from the day
        // after finish to one month after it. For a finish on the 10th, the trial runs from the
        // 11th to the 10th of the next month.
        if (licenseInfo.type != LicenseTypes.TRIAL && licenseInfo.type != LicenseTypes.COMMUNITY) {
            if (curDate.after(licenseInfo.finish)) {
                licenseInfo.type = LicenseTypes.TRIAL;
                licenseInfo.start = addDate(Calendar.DAY_OF_MONTH, 1, licenseInfo.finish);
                licenseInfo.finish = addDate(Calendar.MONTH, 1, licenseInfo.finish);
            }
        }
        // COMMUNITY skips both checks. Every other type, including one just converted, must have
        // now within start..finish, so a lapsed grace month still throws.
        if (licenseInfo.type != LicenseTypes.COMMUNITY) {
            if (curDate.before(licenseInfo.start))
                throw new Exception("Неправильная дата начала действия лицензии");
            if (curDate.after(licenseInfo.finish)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                throw new Exception("Срок действия лицензии истек " + simpleDateFormat.format(licenseInfo.finish));
            }
        }
        return licenseInfo;
    }

    public static LicenseInfo loadOrCommunity(File licenseFile, String encryptKey) throws Exception {
        LicenseInfo licenseInfo;
        try {
            licenseInfo = load(licenseFile, encryptKey);
        } catch (FileNotFoundException e) {
            licenseInfo = LicenseInfo.community();
        }
        return licenseInfo;
    }

    /**
     * Works on a calendar in the default time zone and locale; the passed Date is left unchanged.
     */
    protected static Date addDate(int field, int amount, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
