package app.wifi.tagged

/**
 * The push master host app: its package and the public key that its signature is checked with.
 */
class MasterHostInfo(val packageName: String, val publicKey: String)
