/*
 * Immutable holder for one dialog's text, image, link, version and colors.
 */
package com.britenia.entertainment.kids_new_music1.kotlin

/**
 * Being a data class, equality compares all six properties.
 */
data class DataDialog(
    val text: String,
    val imageAddress: String,
    val link: String,
    val imageAdVersion: Int,
    val bgColor: String,
    val textColor: String
)
