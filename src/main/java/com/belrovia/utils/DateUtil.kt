/*
 * Wraps SimpleDateFormat to parse, reformat and stamp dates; each call builds a new formatter that
 * uses the default locale and time zone.
 */
package com.belrovia.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class DateUtil {

    companion object {
        /**
         * Parses with fromDf, then formats with toDf; a string that does not match fromDf makes
         * parse throw ParseException.
         */
        fun convertDate(date: String, fromDf: String, toDf: String): String {
            val fromSdf = SimpleDateFormat(fromDf)
            val fromDate = fromSdf.parse(date)
            val toSdf = SimpleDateFormat(toDf)
            return toSdf.format(fromDate)
        }

        fun getCurrentDate(): String {
            val c = Date()
            val df = SimpleDateFormat("yyyy-MM-dd")
            return df.format(c)
        }

        fun getCurrentDateFileDirectory(): String {
            val c = Date()
            val df = SimpleDateFormat("yyyyMMdd")
            return df.format(c)
        }

        @Throws(ParseException::class)
        fun stringToDate(date: String, format: String): Date {
            return SimpleDateFormat(format).parse(date)
        }

        /**
         * Subtracts to from from, so an earlier from gives a negative count, and TimeUnit
         * truncates toward zero: two dates 36 hours apart yield 1.
         */
        fun getdaysBetween(from: Date, to: Date): Int {
            return try {
                val diff = from.time - to.time
                TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
                0
            }
        }

    }


}
