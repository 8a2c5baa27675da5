/*
 * Defines two connection kinds, Wifi and Cellular, as plain enum constants.
 */
package com.belronia.listfy

enum class ConnectionType {
    Wifi,
    Cellular
}
