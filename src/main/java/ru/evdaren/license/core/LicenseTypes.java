/*
 * License kinds; LicLoad treats COMMUNITY and TRIAL specially when it checks dates.
 */
package ru.evdaren.license.core;

public enum LicenseTypes {
    COMMUNITY,
    TRIAL,
    PROD,
    ENTERPRISE,
}
