package app.state

import app.payment.flow.WelritecFlowStateHolder

/**
 * Same single-field shape as WelritecStateManagerHolder, kept as a separate type.
 */
class WelritecStateManagerWrapper(val welritecStateManager: WelritecFlowStateHolder)
