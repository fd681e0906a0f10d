/*
 * Screen for creating a task: the user picks a task type and a doer from two spinners filled by
 * view-model LiveData, types a comment, and can attach one camera photo. Photo state lives in the
 * view model: takePhoto asks it for a target file, onActivityResult rewrites that file and hands
 * the bitmap back through setPhoto, and the photo observer redraws the preview and calls
 * switchButtons. The OK button checks the form, then rfAddTask checks the connection and posts
 * everything as one multipart request. An answer of "done" closes the screen; any other answer
 * leaves it open with an error.
 */
package com.torverio

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.torverio.databinding.ActivityAddTaskBinding
import com.torverio.itm.SpinnerObject
import com.torverio.rf.RFTaskAddResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AddTaskActivity : rcActivity() {
    private lateinit var viewModel: AddTaskViewModel

    private lateinit var binding: ActivityAddTaskBinding

    /**
     * Request code passed to startActivityForResult in takePhoto and matched in onActivityResult
     * to spot the camera's reply.
     */
    private val REQUEST_TAKE_PHOTO = 8176

    /**
     * Read from the "id" intent extra; stays null if the extra is absent and is passed on to
     * postTaskCreate as is.
     */
    private var id_object: String? = null
    /**
     * Both ids use -1 for "nothing selected"; the spinner listeners set them, and the OK handler
     * refuses any negative value.
     */
    var id_tasktype = -1
    var id_doer = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_task)
        binding = ActivityAddTaskBinding.inflate(layoutInflater)

        id_object = intent.getStringExtra("id")

        viewModel = ViewModelProvider(this).get(AddTaskViewModel::class.java)

        viewModel.error.observe(this, Observer {
            state.showModalError(this, it)
        })

        viewModel.info.observe(this, Observer {
            state.showInfo(this, it)
        })

        // A null bitmap restores the placeholder. Otherwise the preview targets half the screen
        // width: on a 1080 px wide screen w is 540, so the bitmap is scaled down with 540. Only
        // screens wider than 2048 px give w above 1024 and show the bitmap unscaled.
        viewModel.photo.observe(this, Observer {
            if (null == it) {
                binding.ivPhoto.setImageResource(R.drawable.placeholder)
            } else {
                val displaymetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displaymetrics)
                val w = displaymetrics.widthPixels / 2
                val bitmap = if (w > 1024) {
                    it
                } else {
                    Utils.scaleDown(it, w.toFloat())
                }
                binding.ivPhoto.setImageBitmap(bitmap)
            }
            // The photo path may have just been set or cleared, so the clear button's visibility
            // is refreshed on every emission.
            switchButtons()
        })

        viewModel.taskTypes.observe(this, Observer {
            // Each emission builds a new adapter and listener over the same list `it`, so a
            // spinner position always indexes the list that is on screen; an empty list leaves
            // id_tasktype at -1.
            val adapter = ArrayAdapter<SpinnerObject>(this, android.R.layout.simple_spinner_item, it)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            binding.spTypeTask.adapter = adapter
            binding.spTypeTask.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    id_tasktype = it[position].id
                    // A valid choice removes any error left by an earlier failed OK press.
                    binding.tvTypeTaskErr.error = null
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        })

        viewModel.users.observe(this, Observer {
            val adapter = ArrayAdapter<SpinnerObject>(this, android.R.layout.simple_spinner_item, it)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            binding.spDoer.adapter = adapter
            binding.spDoer.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    id_doer = it[position].id
                    binding.tvDoerErr.error = null
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        })

        binding.btnCancel.setOnClickListener {
            finish()
        }

        // Checks run in a fixed order (type, comment, doer), and only the first failure is flagged
        // and focused. isEmpty lets a comment made only of spaces through.
        binding.btnOk.setOnClickListener {
            val comment = binding.etDialogComment.text.toString()
            if (id_tasktype < 0) {
                binding.tvTypeTaskErr.error = "Выберите тип заявки"
                binding.tvTypeTaskErr.requestFocus()
            } else if (comment.isEmpty()) {
                binding.etDialogComment.error = "Введите текст заявки"
                binding.etDialogComment.requestFocus()
            } else if (id_doer < 0) {
                binding.tvDoerErr.error = "Выберите исполнителя"
                binding.tvDoerErr.requestFocus()
            } else {
                rfAddTask()
            }
        }

        binding.ivPhoto.setOnClickListener {
            takePhoto()
        }

        binding.btnClear.setOnClickListener {
            // Asks for confirmation first; only the positive button clears the photo, and the
            // negative handler is null.
            state.getQB(this,"Подтверждение","Удалить фото?",
                {
                        _, _ -> clearPhoto()

                }, null).show()
        }

        // Sets the clear button's first visibility before any photo emission arrives.
        switchButtons()

        setContentView(binding.root)
    }

    private fun switchButtons() {
        // The button is shown only while the view model holds a photo path.
        if (null == viewModel.currentPhotoPath) {
            binding.btnClear.visibility = View.GONE
        } else {
            binding.btnClear.visibility = View.VISIBLE
        }
    }

    private fun clearPhoto() {
        viewModel.clearPhoto()
    }

    fun takePhoto() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no app able to take pictures, nothing happens and the user gets no message.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                // If creating the file fails, an error is shown and photoFile stays null, so the
                // camera is not launched.
                photoFile = viewModel.createImageFile()
            } catch (ex: IOException) {
                state.showError("Ошибка при создании файла фотографии!")
            }
            if (photoFile != null) {
                // The authority string must match a FileProvider declared in the manifest, or
                // getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(state,
                        "com.torverio.fileprovider",
                        photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // The camera writes straight into photoURI; the reply comes back to
                // onActivityResult under REQUEST_TAKE_PHOTO.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The camera writes to the given output file, so its result usually carries no Intent.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            viewModel.currentPhotoPath?.let {
                val file = File(it)
                // A cancelled capture or a missing file changes nothing, so the earlier photo
                // state stays as it was.
                if (file.exists() && file.isFile) {
                    // Shrink the captured photo and overwrite the original file with it
                    val bmp = BitmapFactory.decodeFile(file.absolutePath)
                    // The photo file is overwritten with a version scaled to 1024 at JPEG quality
                    // 95. The view model gets the bitmap only if the write finished without an
                    // exception; otherwise the broken file is dropped and the user is told.
                    val scaledBitmap = Utils.scaleDown(bmp, Constants.MAX_RESOLUTION.toFloat())
                    // res turns true only after compress returns inside the open stream;
                    // compress's own Boolean result is not checked.
                    var res = false
                    try {
                        FileOutputStream(file).use { stream ->
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, Constants.JPG_QUALITY, stream)
                            res = true
                        }
                    } catch (e: Exception) {
                        Utils.l("Error writing JPG!")
                        e.printStackTrace()
                    }
                    if (res) {
                        viewModel.setPhoto(scaledBitmap)
                    } else {
                        viewModel.clearPhoto()
                        state.showError("Ошибка при сохранении фотографии!")
                    }
                }
            }
        }
    }

    // API RF
    private fun rfAddTask() {
        // The connectivity check runs first, and the form is read only once the network is known
        // to be up. The subscription goes into compositeDisposable along with the upload it
        // starts.
        compositeDisposable.add(
            state.hasInternetConnection().subscribe { isNetworkAvailable ->
                if (isNetworkAvailable) {
                    val comment = binding.etDialogComment.text.toString()
                    // The plan date is always today, formatted as day.month.year.
                    val date_plan = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(Date())

                    var complete_verify: String? = null
                    var memfailure_verify: String? = null
                    var file_param: MultipartBody.Part? = null

                    // The photo part and both verify fields are sent only when the photo file
                    // still exists. Otherwise all three stay null and the task is posted without a
                    // file.
                    viewModel.currentPhotoPath?.let {
                        val file = File(it)
                        if (file.exists() && file.isFile) {
                            val requestFile: RequestBody = file.asRequestBody("image/jpg".toMediaTypeOrNull())
                            file_param =
                                MultipartBody.Part.createFormData("file_0", viewModel.currentPhotoName, requestFile)
                            complete_verify = "1"
                            memfailure_verify = ""
                        }
                    }

                    // The wait dialog opens before the request and is dismissed in both onSuccess
                    // and onError, so it cannot stay up after a reply.
                    setWaitText("Отправка...")
                    waitDialog.show()
                    compositeDisposable.add(state.jsonApi
                        .postTaskCreate(
                            id_object, date_plan, id_tasktype, 0, id_doer, comment, complete_verify, memfailure_verify, file_param
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<RFTaskAddResult>() {
                            override fun onSuccess(res: RFTaskAddResult) {
                                waitDialog.dismiss()
                                // Only an answer equal to "done", ignoring case, counts as
                                // success. Any other answer is shown to the user and the screen
                                // stays open so the task can be sent again.
                                if ("done".equals(res.getAnswer(), ignoreCase = true)) {
                                    state.showInfo("Заявка отправлена!")
                                    finish()
                                } else {
                                    state.showError("Ошибка: " + res.getAnswer())
                                }
                            }

                            override fun onError(error: Throwable) {
                                waitDialog.dismiss()
                                state.showError("Ошибка: " + error.message)
                            }
                        }))
                } else {
                    // When offline, the snackbar stays until it is dismissed, and its action calls
                    // rfAddTask again, which repeats the connectivity check.
                    val snackbar = Snackbar
                        .make(
                            binding.root, getString(R.string.no_network),
                            Snackbar.LENGTH_INDEFINITE
                        )
                        .setAction("Повторить") { rfAddTask() }
                    snackbar.show()
                }
            }
        )
    }

}
