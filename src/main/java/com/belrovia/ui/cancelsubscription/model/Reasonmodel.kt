/*
 * One reason's display text, selection flag and server id, all mutable.
 */
package com.belrovia.ui.cancelsubscription.model

data class Reasonmodel(var reason:String,var isSelected:Boolean,var reasonId:String)
