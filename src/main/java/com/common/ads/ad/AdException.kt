/*
 * Carries an ad network's load error message to AdCallback listeners.
 */
package com.common.ads.ad

class AdException(message: String?) : Exception(message)
