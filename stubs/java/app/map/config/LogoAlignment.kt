// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: where
// the logos sit on the map (LogoConfig's default).
package app.map.config

enum class LogoAlignment {
    DEFAULT,
}
