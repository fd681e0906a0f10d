package com.torverio

import android.os.Handler
import android.os.Looper

import com.torverio.itm.NetResult
import com.torverio.rf.RFTaskDetails

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Network calls shared by the view models. Every callback runs on the main thread.
 */
class UraganRepository {
    private val app: rcApplication by lazy { rcApplication.getInstance() }
    private val mainHandler = Handler(Looper.getMainLooper())

    fun login(login: String, password: String, onResult: (NetResult) -> Unit) {
        app.rfLogin(login, password) { result ->
            mainHandler.post { onResult(result) }
        }
    }

    /**
     * Gives null on any failure.
     */
    fun getTask(taskId: String, onResult: (RFTaskDetails?) -> Unit) {
        app.jsonApi.getTaskRx(taskId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it) }, { onResult(null) })
    }
}
