/*
 * Exposes one companion function, CreatebaseFolder, callable without creating an instance.
 */
package com.belrovia.utils

class FileManager{

    companion object {

        fun CreatebaseFolder(){

        }

    }


}
