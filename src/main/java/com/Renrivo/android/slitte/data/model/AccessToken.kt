/*
 * Holds the given token string in a private mutable field.
 */
package com.Renrivo.android.slitte.data.model

class AccessToken(token: String) {
    private var tobitAccessToken: String = token
}
