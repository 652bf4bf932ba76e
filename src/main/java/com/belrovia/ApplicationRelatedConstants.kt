/*
 * Holds a mutable app name, empty until BeginnerWorkoutActivity assigns it.
 */
package com.belrovia

class ApplicationRelatedConstants {
    companion object {
        var APPNAME = ""
    }
}
