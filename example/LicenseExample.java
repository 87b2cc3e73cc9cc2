import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import ru.evdaren.license.core.Encryption;
import ru.evdaren.license.core.LicenseInfo;
import ru.evdaren.license.core.LicenseTypes;
import ru.evdaren.license.core.StorageFile;
import ru.evdaren.license.loader.LicLoad;

// Usage: java -cp target/license-1.0.jar example/LicenseExample.java DIR COMPANY
public class LicenseExample {
    public static void main(String[] args) throws Exception {
        File directory = new File(args[0]);
        String key = new String(Encryption.generateSecretKey());

        // The vendor issues a PROD licence for a year and saves it encrypted with the key.
        Calendar finish = Calendar.getInstance();
        finish.add(Calendar.YEAR, 1);
        LicenseInfo licenseInfo = new LicenseInfo("PROD-1", args[1], key, new Date(), finish.getTime(),
                LicenseTypes.PROD, Map.of("reports", true, "export", false));
        // save throws FileNotFoundException if the target file already exists, so a rerun that
        // yields the same file name fails here.
        new StorageFile(licenseInfo.getFile(directory)).save(licenseInfo);

        // The program finds the newest licence in its folder and checks it.
        System.out.println("Found: " + LicLoad.findLicense(directory, key));
        // Only a missing file falls back to the community licence; any other failure still throws.
        System.out.println("Missing file: " + LicLoad.loadOrCommunity(new File(directory, "none.dat"), key));
    }
}
