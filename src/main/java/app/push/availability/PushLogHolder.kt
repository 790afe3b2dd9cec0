/*
 * Holds one Logger: either the one passed in, or one that a RootLogger creates for this holder.
 * The repository and environment arguments are not stored.
 */
package app.push.availability

import app.environment.Environment
import app.logging.RootLogger
import app.testpush.TestPushRepository
import com.vk.push.common.Logger

internal class PushLogHolder {

    val logger: Logger

    constructor(testPushRepository: TestPushRepository, logger: Logger) {
        this.logger = logger
    }

    constructor(environment: Environment, rootLogger: RootLogger) {
        logger = rootLogger.createLogger(this)
    }
}
