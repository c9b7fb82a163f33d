/* Stand-in for the app-virtualisation engine's InstallResult (not served by any registry): the outcome of
 * VirtualCore.installPackage. */
package com.lody.virtual.remote;

public class InstallResult {
    public boolean isSuccess;
    /** True when the package was installed before. */
    public boolean isUpdate;
    public String packageName;
    /** Why the install failed; null on success. */
    public String error;
}
