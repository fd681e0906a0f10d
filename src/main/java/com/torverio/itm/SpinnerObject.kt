package com.torverio.itm

/**
 * One spinner choice. toString() gives the name, which ArrayAdapter shows.
 */
class SpinnerObject(val id: Int, val name: String) {
    override fun toString(): String = name
}
