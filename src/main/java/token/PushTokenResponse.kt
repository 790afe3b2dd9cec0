package token

/**
 * The answer to a push token exchange: the token the host app gave.
 */
data class PushTokenResponse(val token: String)
