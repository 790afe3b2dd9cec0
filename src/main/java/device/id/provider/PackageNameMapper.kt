/*
 * Function object that maps a PackageInfo to its package name.
 */
package device.id.provider

import android.content.pm.PackageInfo

internal object PackageNameMapper : (PackageInfo) -> String {
    override fun invoke(packageInfo: PackageInfo) = packageInfo.packageName
}
