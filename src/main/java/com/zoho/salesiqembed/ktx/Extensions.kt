package com.zoho.salesiqembed.ktx

import java.io.File

/** Renames the file to [name] in its own folder. */
fun File.rename(name: String): Boolean = renameTo(File(parent, name))

fun Any?.isNotNull(): Boolean = this != null
