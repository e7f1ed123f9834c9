@file:JvmName("SFMCModuleKt")

package com.nornevik.modules.sfmc

/**
 * Used both as the module name JavaScript sees and as the log tag.
 */
internal const val MODULE_NAME = "SFMCModule"
