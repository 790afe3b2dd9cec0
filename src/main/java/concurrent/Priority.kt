package concurrent

import android.os.StrictMode

/**
 * Thread settings for a task: the process priority and, when set, the strict-mode policy that
 * TaskRunnable (kind 3) applies to the running thread before the task runs.
 */
class Priority(@JvmField val priority: Int, @JvmField val policy: StrictMode.ThreadPolicy?)
