package app.state

import app.payment.flow.WelritecFlowStateHolder

/**
 * Holds one WelritecFlowStateHolder and exposes it unchanged; no other state.
 */
class WelritecStateManagerHolder(val welritecStateManager: WelritecFlowStateHolder)
