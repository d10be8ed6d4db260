package com.belmeno.mgpa.toolkit.util

/** Reflection helper: the served jOOR library. */
typealias Reflect = org.joor.Reflect
