// Stand-in for the Huawei HMS location SDK (com.huawei.hms.location), which no registry serves:
// only the members that the program calls.
package com.huawei.hms.location;

/**
 * A location fix delivered by the HMS location service.
 */
public class HWLocation {
}
