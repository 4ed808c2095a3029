/*
 * Ten non-null, read-only text values; the generated data-class equals, hashCode and copy use all
 * ten.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

data class Metadata(
    val addressIp: String,
    val city: String,
    val continentSize: String,
    val criterion: String,
    val fixdeTime: String,
    val handOut: String,
    val level: String,
    val nationalityCode: String,
    val orSo: String,
    val state: String
)
