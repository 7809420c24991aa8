package com.gy.jidian.util

/** A mainland mobile number: 11 digits, 1 then 3-9. */
fun checkMobile(phone: String) = phone.matches(Regex("1[3-9]\\d{9}"))

@JvmName("isMobile")
fun String.checkMobile() = checkMobile(this)

/** 6 to 16 characters, letters and digits, with at least one of each. */
fun checkPass(pass: String) = pass.matches(Regex("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,16}"))

/** An 18-character resident ID number whose last character is its check code. */
fun checkIdCard(id: String): Boolean {
    if (!id.matches(Regex("\\d{17}[\\dXx]"))) return false
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
    return "10X98765432"[sum % 11] == id[17].uppercaseChar()
}
