/*
 * Holds the data for creating a task: spinner lists of task types and users fetched from the JSON
 * API, a photo bitmap, and the name and path of the photo file. Reading taskTypes or users starts
 * a request only while its backing list is empty. The response is observed on the main thread,
 * turned into SpinnerObject items behind an entry with id -1, and published, while a failure posts
 * a message to error. createImageFile sets currentPhotoName and currentPhotoPath as a side effect,
 * and clearPhoto resets both and shows the placeholder drawable.
 */
package com.torverio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torverio.itm.SpinnerObject
import com.torverio.rf.RFTaskTypes
import com.torverio.rf.RFUsers

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class AddTaskViewModel : ViewModel() {
    /**
     * These lists stay empty until a non-empty response arrives, and the taskTypes and users
     * getters check that emptiness to decide whether to fetch.
     */
    private val taskTypesData: MutableList<SpinnerObject> = mutableListOf()
    private val usersData: MutableList<SpinnerObject> = mutableListOf()
    private val _error = MutableLiveData<String>()
    val error: LiveData<String>
        get() = _error
    private val _info = MutableLiveData<String>()
    val info: LiveData<String>
        get() = _info
    private val _taskTypes = MutableLiveData<List<SpinnerObject>>()
    private val _users = MutableLiveData<List<SpinnerObject>>()
    private val _photo = MutableLiveData<Bitmap>()
    val photo: LiveData<Bitmap>
        get() = _photo
    /**
     * Both are null until createImageFile runs, and they become null again after clearPhoto.
     */
    var currentPhotoName: String? = null
    var currentPhotoPath: String? = null

    fun setPhoto(bitmap: Bitmap) {
        _photo.value = bitmap
    }

    /**
     * Each read while taskTypesData is empty fires a new request, so an empty or failed response
     * leads to another fetch on the next read; the returned LiveData gets a value only after a
     * non-empty response.
     */
    val taskTypes: LiveData<List<SpinnerObject>>
        get() {
            if (taskTypesData.isEmpty()) rfGetTaskTypes()
            return _taskTypes
        }
    val users: LiveData<List<SpinnerObject>>
        get() {
            if (usersData.isEmpty()) rfGetUsers()
            return _users
        }

    /**
     * The Single runs on the io scheduler and delivers on the main thread, which lets onSuccess
     * set the LiveData value directly.
     */
    private fun rfGetUsers() {
        rcApplication.getInstance().jsonApi.getUsersRx()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<RFUsers>() {
                override fun onSuccess(v: RFUsers) {
                    // An empty user list leaves both usersData and _users untouched.
                    if (v.userList.size > 0) {
                        usersData.clear()
                        // Id -1 marks the nothing-chosen entry at position 0, ahead of all real
                        // users.
                        usersData.add(SpinnerObject(-1, "<не выбран>"))
                        for (user in v.userList) {
                            var fullName = user.getFullName()
                            // A non-empty post name is appended in parentheses, so a user with
                            // post "Engineer" is shown as their full name followed by "
                            // (Engineer)".
                            if (!TextUtils.isEmpty(user.getUserPostName())) {
                                fullName += " (${user.getUserPostName()})"
                            }
                            usersData.add(SpinnerObject(user.id, fullName!!))
                        }
                        // This publishes the same mutable list instance that the next successful
                        // fetch clears and refills.
                        _users.value = usersData
                    }
                }

                // postValue delivers the message to observers even when this callback is not on
                // the main thread.
                override fun onError(e: Throwable) { // сообщить об ошибке
                    _error.postValue("Ошибка получения пользователей:\n${e.localizedMessage}")
                }
            })
    }

    private fun rfGetTaskTypes() {
        rcApplication.getInstance().jsonApi.getTaskTypesRx()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<RFTaskTypes>() {
                override fun onSuccess(v: RFTaskTypes) {
                    // This follows the same steps as rfGetUsers: the -1 entry goes first, then one
                    // item per task type with its id and name, and an empty set changes nothing.
                    if (v.taskTypeSet.size > 0) {
                        taskTypesData.clear()
                        taskTypesData.add(SpinnerObject(-1, "<не выбран>"))
                        for (taskType in v.taskTypeSet)
                            taskTypesData.add(
                                SpinnerObject(
                                    taskType.id,
                                    taskType.name
                                )
                            )
                        _taskTypes.value = taskTypesData
                    }
                }

                override fun onError(e: Throwable) { // сообщить об ошибке
                    _error.postValue("Ошибка получения типов задач:\n${e.localizedMessage}")
                }
            })
    }

    /**
     * This only builds a File object and creates nothing on disk. The name is the current time to
     * the second plus .jpg, so two calls within one second give the same name.
     */
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(Date())
        currentPhotoName = "$timeStamp.jpg"
        val storageDir = rcApplication.getInstance()
            .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File("$storageDir/$currentPhotoName")

        currentPhotoPath = image.absolutePath
        return image
    }

    fun clearPhoto() {
        currentPhotoName = null
        currentPhotoPath = null
        // The photo is replaced with the placeholder drawable rather than null, so observers still
        // receive a bitmap.
        _photo.value = BitmapFactory.decodeResource(
            rcApplication.getInstance().resources,
            R.drawable.placeholder
        )
    }
}
