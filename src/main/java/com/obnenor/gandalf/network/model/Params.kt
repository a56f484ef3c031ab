/*
 * Marker type that lets any params class fill JSONRPCPayload.params.
 */
package com.obnenor.gandalf.network.model

internal interface Params
