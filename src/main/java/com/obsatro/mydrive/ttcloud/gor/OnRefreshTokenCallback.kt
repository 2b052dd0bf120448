/*
 * Callback whose Observable emits a refreshed token string.
 */
package com.obsatro.mydrive.ttcloud.gor

import io.reactivex.Observable

interface OnRefreshTokenCallback {
    fun onRefreshToken(): Observable<String>
}
