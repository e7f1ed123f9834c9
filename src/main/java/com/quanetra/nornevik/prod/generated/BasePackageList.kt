/*
 * The packageList getter always yields an empty list, so the unimodules adapter gets no Android
 * packages from here.
 */
package com.quanetra.nornevik.prod.generated

import org.unimodules.core.interfaces.Package

/**
 * The list that unimodules autolinking generates from the Android packages that the installed
 * unimodules declare in their unimodule.json; none of them declares any.
 */
class BasePackageList {
    val packageList: List<Package>
        get() = emptyList()
}
