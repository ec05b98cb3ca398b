/*
 * String inputs are parsed with BigDecimal(String), which throws NumberFormatException on empty or
 * non-numeric text. Division by zero throws ArithmeticException. Multiplying by an Int keeps the
 * input's scale. Multiplying two strings, or dividing, rounds to 2 places HALF_UP. The
 * DecimalFormat helpers use the default locale's symbols and round with HALF_EVEN, so
 * addComma("1234.5") gives "1,234" and addCommaPrice("1.005") gives "1.00".
 */
package com.meldarel.youxuan.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Exact arithmetic on prices and amounts held as strings.
 */
fun add(a: BigDecimal, b: BigDecimal): BigDecimal = a.add(b)

/**
 * The result takes the larger scale and can be negative: 10 minus 2.50 gives 7.50.
 */
fun subtract(a: BigDecimal, b: BigDecimal): BigDecimal = a.subtract(b)

// Price times a quantity, e.g. ("12.50", 3) gives 37.50.
fun multiply(a: String, b: Int): BigDecimal = BigDecimal(a).multiply(BigDecimal(b))

/**
 * Without a distinct JVM name, this extension and multiply(String, Int) would compile to the same
 * static signature and clash.
 */
@JvmName("multiplyOf")
fun String.multiply(n: Int): BigDecimal = multiply(this, n)

// A rate times a price, kept to cents: ("0.85", "12.50") gives 10.63.
fun multiply(a: String, b: String): BigDecimal =
    BigDecimal(a).multiply(BigDecimal(b)).setScale(2, RoundingMode.HALF_UP)

// Kept to two decimals: ("4000", 500) gives 8.00.
fun divide(a: String, b: Int): BigDecimal = BigDecimal(a).divide(BigDecimal(b), 2, RoundingMode.HALF_UP)

/**
 * Numeric comparison of two decimal strings: -1, 0 or 1 ("10.0" equals "10").
 */
fun compareTo(a: CharSequence, b: CharSequence): Int =
    BigDecimal(a.toString()).compareTo(BigDecimal(b.toString()))

/**
 * Kotlin picks a member over an extension, so a String receiver uses String's own lexicographic
 * compareTo. This operator applies to other CharSequence receivers, such as an Editable.
 */
operator fun CharSequence.compareTo(other: String): Int = compareTo(this, other)

/**
 * Thousands separators on a whole number: "1234567" gives "1,234,567".
 */
fun addComma(s: String): String = DecimalFormat(",###").format(BigDecimal(s))

/**
 * Thousands separators on a price, with two decimals: "1234.5" gives "1,234.50". Null or empty
 * gives "0.00".
 */
fun addCommaPrice(s: String?): String =
    DecimalFormat(",##0.00").format(if (s.isNullOrEmpty()) BigDecimal.ZERO else BigDecimal(s))
