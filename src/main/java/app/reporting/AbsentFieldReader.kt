/*
 * Holds a flag written by fieldTracker's callback: the bound FunctionAdapter of kind 0 runs
 * readIfAbsent and stores its result in wasAbsent.
 */
package app.reporting

class AbsentFieldReader(descriptor: yb.g_2) {

    @JvmField
    var wasAbsent: Boolean = false

    @JvmField
    val fieldTracker: Ab.q_2 = Ab.q_2(
        descriptor,
        FunctionAdapter(
            2,
            this,
            AbsentFieldReader::class.java,
            "readIfAbsent",
            "readIfAbsent(Lkotlinx/serialization/descriptors/SerialDescriptor;I)Z",
            0,
            0
        )
    )
}
