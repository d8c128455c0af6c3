/*
 * Holds small helpers. rename keeps the folder and returns renameTo's success flag.
 */
package com.zoho.salesiqembed.ktx

import java.io.File

fun File.rename(name: String) = renameTo(File(parent, name))

fun Any?.isNotNull() = this != null
