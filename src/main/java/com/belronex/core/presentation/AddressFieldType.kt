/*
 * Which address field is meant: the pickup or the destination.
 */
package com.belronex.core.presentation

enum class AddressFieldType { PICKUP, DESTINATION }
