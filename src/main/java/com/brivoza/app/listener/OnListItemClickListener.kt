/*
 * Callback fired with a tapped row's position, which may be null.
 */
package com.brivoza.app.listener

interface OnListItemClickListener {
    fun onListItemClicked(position: Int?)
}
