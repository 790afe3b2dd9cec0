// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: extra
// padding around the logos (LogoConfig's default: none).
package app.map.config

class LogoPaddings
