package com.common.ads

/**
 * Ad positions from the config server: placement name -> its ad sources in order of preference.
 */
data class AdHolderEntity(val pos: Map<String, List<Position>>?)
