/*
 * Runs the network steps that prepare a workout for download and reports each outcome to a
 * DownloadWorkoutView. getSoundLibraryList starts one chain: it fetches the sound library, starts
 * downloads of three named audio files, then reads the text library list, finds the ids of three
 * JSON files and fetches them one after another into internal storage. getTodaysWorkout,
 * getTodaysFreeWorkout and getWorkoutPreviewId fetch a workout and write it to today_workout.json.
 * They check its exercises against the stored master-exercises.json and, if they all match, hand
 * the view image and audio zip URLs. State passes between callbacks through fields, and every
 * subscription goes into one CompositeDisposable that clear() empties.
 */
package com.belrovia.ui.workoutloading.presenter

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.core.util.NetworkUtil
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.TodayWorkoutRequest
import com.belrovia.network.response.SoundLibraryResponse.SoundLibraryListResponse
import com.belrovia.network.response.TextLibraryListResponse.TextLibraryListResponse
import com.belrovia.network.response.TextLibraryListResponse.TextLibrarySpecificContentResponse
import com.belrovia.network.response.TodayWorkoutResponse.TodayWorkoutResponse
import com.belrovia.network.response.TodayWorkoutResponse.WorkoutListResponse
import com.belrovia.ui.workoutloading.DownloadWorkoutView
import com.belrovia.ui.workoutloading.audioDownloader.AudioDownloader
import com.belrovia.utils.FileAccess
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

class DownloadWorkoutPresenterImpl : DownloadWorkoutPresenter {

    /**
     * Target of all view callbacks. It is null until getSoundLibraryList succeeds in storing it,
     * so the safe calls and null checks below do nothing before then.
     */
    var downloadWorkoutView: DownloadWorkoutView? = null
    /**
     * Image names collected from master-exercises.json for the workout being handled. Each workout
     * handler creates a new list before filling it.
     */
    var mImageUrlList: ArrayList<String>? = null
    /**
     * Exercise keys in the workout that have no entry in master-exercises.json. Any entry here
     * stops the zip download.
     */
    var missingExercisesInMasterList: ArrayList<String>? = null;

    val applicationContext: Context
    /**
     * Every request made here is added to this container, so clear() can cancel all pending
     * callbacks at once.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    /**
     * Names of the three required JSON files that were absent from the latest text library list.
     * It is rebuilt on each handleTextLibrarySuccess call.
     */
    private var missingMasterFileList: ArrayList<String>? = null;
    /**
     * This id and the next two are text library ids of the three JSON files, and an empty string
     * means not found. They are never reset, so a later list that lacks a file keeps the id found
     * by an earlier call.
     */
    var masterExerciseId: String = ""
    var exerciseTitle: String = ""
    var exerciseInstruction: String = ""
    /**
     * s3Url taken from the master-exercises.json response.
     */
    var baseS3Url: String = ""
    /**
     * Id of the first workout in the today response. It names the zip files, as in workoutId +
     * ".zip".
     */
    var workoutId: String = ""
    /**
     * Kept at request time because the preview response builds its zip URLs from this id and not
     * from a field of the response.
     */
    private var previewWorkoutId: String? = null

    /**
     * The view passed here is not stored. downloadWorkoutView is first set in getSoundLibraryList, so
     * view callbacks made before that call do nothing.
     */
    constructor(downloadworkoutview: DownloadWorkoutView, applicationContext: Context) {
        this.applicationContext = applicationContext
    }

    /**
     * Entry point of the sound and text chain. When offline the view passed here is not stored, so
     * on a first call the network error reaches no view.
     */
    override fun getSoundLibraryList(downloadworkoutview: DownloadWorkoutView) {
        if (NetworkUtil.isNetworkAvailable(applicationContext!!)) {
            downloadWorkoutView = downloadworkoutview
            // subscribeOn puts the request on the io scheduler, and observeOn sends the handlers
            // to the main thread so they may call the view.
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(applicationContext!!)
                    .getSoundLibrariesList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response -> handleSoundLibrarySuccess(response) },
                        { error -> handleSoundLibraryError(error) }
                    )
            )
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext!!.getString(R.string.network_error))

        }
    }

    /**
     * Only go.mp3, button.mp3 and getready.mp3 are downloaded; other audio entries are skipped.
     * Each URL is s3Url followed by the file name, e.g. "base/" + "go.mp3" gives "base/go.mp3".
     * Downloads are started and not awaited. Whatever the response holds, the chain continues to
     * getTextLibraryList.
     */
    internal fun handleSoundLibrarySuccess(SoundLibraryList: SoundLibraryListResponse) {
        if (SoundLibraryList.sound_libraries != null) {
            if (SoundLibraryList.sound_libraries.audio != null && SoundLibraryList.sound_libraries.audio.size > 0) {
                var url: String? = null
                val s3Url: String = SoundLibraryList.sound_libraries.s3Url
                for (itemfile in SoundLibraryList.sound_libraries.audio) {
                    when (itemfile.file_name) {
                        "go.mp3" -> {
                            url = s3Url + itemfile.file_name
                            val downloader = AudioDownloader()
                            downloader.bindContext(applicationContext!!)
                            downloader.execute(url, itemfile.file_name)
                        }
                        "button.mp3" -> {
                            url = s3Url + itemfile.file_name
                            val downloader = AudioDownloader()
                            downloader.bindContext(applicationContext!!)
                            downloader.execute(url, itemfile.file_name)
                        }
                        "getready.mp3" -> {
                            url = s3Url + itemfile.file_name
                            val downloader = AudioDownloader()
                            downloader.bindContext(applicationContext!!)
                            downloader.execute(url, itemfile.file_name)
                        }
                    }

                }

            }
            getTextLibraryList()
        } else {
            getTextLibraryList()
        }
    }


    /**
     * A sound library failure is not reported to the view; the chain goes on to the text library
     * as it does on success.
     */
    internal fun handleSoundLibraryError(error: Throwable) {
        getTextLibraryList()
    }

    /**
     * Second step of the chain. Its success handler decides whether the JSON downloads start.
     */
    override fun getTextLibraryList() {
        if (NetworkUtil.isNetworkAvailable(applicationContext!!)) {
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(applicationContext!!)
                    .getTextLibrariesList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response -> handleTextLibrarySuccess(response) },
                        { error -> handleTextLibraryError(error) }
                    )
            )
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext!!.getString(R.string.network_error))

        }
    }

    /**
     * Picks out the ids of master-exercises.json, exercise_titles.json and
     * exercise_instructions.json from the list. A matching entry with a null id throws at the !!
     * call.
     */
    internal fun handleTextLibrarySuccess(TextLibraryList: TextLibraryListResponse) {
        missingMasterFileList = ArrayList()
        for (item in TextLibraryList.text_libraries.json) {
            if (item.file_name.equals("master-exercises.json")) {
                masterExerciseId = item.id!!
            }
            if (item.file_name.equals("exercise_titles.json")) {
                exerciseTitle = item.id!!
            }

            if (item.file_name.equals("exercise_instructions.json")) {
                exerciseInstruction = item.id!!
            }

        }

        // An id still empty after the scan marks its file as missing. For example, a list holding
        // only master-exercises.json and exercise_titles.json gives a missing list of
        // ["exercise_instructions.json"].
        if (masterExerciseId != null && masterExerciseId.length <= 0) {
            missingMasterFileList!!.add("master-exercises.json")
        }

        if (exerciseTitle != null && exerciseTitle.length <= 0) {
            missingMasterFileList!!.add("exercise_titles.json")
        }

        if (exerciseInstruction != null && exerciseInstruction.length <= 0) {
            missingMasterFileList!!.add("exercise_instructions.json")
        }

        // Admin users see a dialog naming the missing files. Other users get onAPIError. If
        // nothing is missing, both paths start the JSON chain with the master-exercises.json id
        // and report one progress step.
        if (Power20Application.prefs!!.isAdminUser) {
            if (missingMasterFileList != null && missingMasterFileList!!.size > 0) {
                if (downloadWorkoutView != null) {
                    downloadWorkoutView?.showAlertDialogueWithList(missingMasterFileList!!, applicationContext!!.getString(R.string.file_missing_alert))
                }
            } else if (masterExerciseId != null && masterExerciseId.length > 0) {
                getSpecificJsonContent(masterExerciseId)
                downloadWorkoutView?.onProgressUpdate()
            }
        } else {
            if (missingMasterFileList != null && missingMasterFileList!!.size > 0) {
                if (downloadWorkoutView != null && !Power20Application.prefs!!.isAdminUser) {
                    downloadWorkoutView!!.onAPIError()
                }

                Log.d(TAG + " ====>Masterfiles", "missed")
            } else if (masterExerciseId != null && masterExerciseId.length > 0) {

                getSpecificJsonContent(masterExerciseId)
                downloadWorkoutView?.onProgressUpdate()
            } else {
                if (downloadWorkoutView != null && !Power20Application.prefs!!.isAdminUser) {
                    downloadWorkoutView!!.onAPIError()
                }

                Log.d(TAG + " ====>Masterexcecise", "missed")
            }
        }


    }

    companion object {
        private val TAG = "DownloadWorkoutPresenterImpl"
    }

    /**
     * Ends the chain. Non-admin users get onAPIError and admins get onshowNetworkError;
     * ErrorParser.getError runs first, and its result is not used.
     */
    internal fun handleTextLibraryError(error: Throwable) {
        ErrorParser.getError(error)
        if (downloadWorkoutView != null) {
            if (!Power20Application.prefs!!.isAdminUser) {
                downloadWorkoutView!!.onAPIError()
            } else {
                downloadWorkoutView!!.onshowNetworkError()
            }
        }
    }


    /**
     * The id must be one captured by handleTextLibrarySuccess. The response's first file_name
     * decides which step of the chain runs next.
     */
    override fun getSpecificJsonContent(id: String) {
        if (NetworkUtil.isNetworkAvailable(applicationContext!!)) {
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(applicationContext!!)
                    .GetSpecificJsonContentFromTextLibraryList(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response -> handleSpecificContentSuccess(response) },
                        { error -> handleSpecificContentError(error) }
                    )
            )
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext!!.getString(R.string.network_error))

        }
    }

    /**
     * Each response is stored under its fixed file name, then the id of the next file is
     * requested, so the order is always master, titles, instructions. A null response or an empty
     * textLibrary does nothing, and the chain then stops with no callback. Progress is reported
     * after the master and instructions steps only.
     */
    internal fun handleSpecificContentSuccess(SpecificContent: TextLibrarySpecificContentResponse?) {

        if (SpecificContent != null && SpecificContent.textLibrary.size > 0) {

            when (SpecificContent!!.textLibrary.get(0).file_name) {

                "master-exercises.json" -> {
                    // The file is written before the next request goes out, so a later step can
                    // rely on the earlier file being on disk.
                    FileAccess.writeFileOnInternalStorage(applicationContext!!, "master-exercises.json", SpecificContent.jsonData)
                    baseS3Url = SpecificContent.s3Url
                    Log.d("====>MasterExcerise", SpecificContent.jsonData)
                    getSpecificJsonContent(exerciseTitle) // After completing master-exercise download exercise titles

                    downloadWorkoutView?.onProgressUpdate()
                }


                "exercise_titles.json" -> {
                    FileAccess.writeFileOnInternalStorage(applicationContext!!, "exercise_titles.json", SpecificContent.jsonData)
                    Log.d("====>Excerisetitle", SpecificContent.jsonData)
                    getSpecificJsonContent(exerciseInstruction) // After completing exercise titles download exercise instructions

                }

                "exercise_instructions.json" -> {
                    FileAccess.writeFileOnInternalStorage(applicationContext!!, "exercise_instructions.json", SpecificContent.jsonData)
                    Log.d("====>Exceriseinstru", SpecificContent.jsonData)
                    downloadWorkoutView?.onFilesDownloadComplete() //Complete downloading all three json file notifying UI
                    downloadWorkoutView?.onProgressUpdate()


                }
                else -> {
                    // A file name outside the three expected ones stops the chain. Only non-admin
                    // users are told; admins get no callback.
                    if (downloadWorkoutView != null && !Power20Application.prefs!!.isAdminUser) {
                        downloadWorkoutView!!.onAPIError()
                    }
                }
            }


        }

    }


    /**
     * Failure of any step in the JSON chain stops it there, with the same admin and non-admin
     * split as the text library error.
     */
    internal fun handleSpecificContentError(error: Throwable) {
        ErrorParser.getError(error)
        if (downloadWorkoutView != null) {
            if (!Power20Application.prefs!!.isAdminUser) {
                downloadWorkoutView!!.onAPIError()
            } else {
                downloadWorkoutView!!.onshowNetworkError()
            }
        }

    }

    /**
     * This and getTodaysWorkout differ only in the endpoint called; both feed the same success and
     * error handlers.
     */
    override fun getTodaysFreeWorkout(todayWorkoutRequest: TodayWorkoutRequest) {
        if (NetworkUtil.isNetworkAvailable(applicationContext!!)) {
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(applicationContext!!)
                    .GetTodaysFreeWorkout(todayWorkoutRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response -> handleTodayWorkoutSuccess(response) },
                        { error -> handleTodayWorkoutError(error) }
                    )
            )
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext!!.getString(R.string.network_error))

        }
    }

    override fun getTodaysWorkout(todayWorkoutRequest: TodayWorkoutRequest) {
        if (NetworkUtil.isNetworkAvailable(applicationContext!!)) {
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(applicationContext!!)
                    .GetTodaysWorkout(todayWorkoutRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response -> handleTodayWorkoutSuccess(response) },
                        { error -> handleTodayWorkoutError(error) }
                    )
            )
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext!!.getString(R.string.network_error))

        }
    }

    /**
     * Only the first workout in todayWorkout is used, and an empty list throws at get(0). Its
     * json_content is written to today_workout.json, and master-exercises.json is then read back
     * from storage. That file must have been written by the JSON chain first. The response s3Url
     * is also stored in prefs when prefs exists.
     */
    internal fun handleTodayWorkoutSuccess(workoutResponse: TodayWorkoutResponse) {
        mImageUrlList = ArrayList()
        missingExercisesInMasterList = ArrayList()
        val imageZipUrl: String
        val audioUrl: String
        val todayWorkouts = workoutResponse.todayWorkout
        workoutId = todayWorkouts!!.get(0).id!!
        FileAccess.writeFileOnInternalStorage(applicationContext!!, "today_workout.json", Gson().toJson(workoutResponse.todayWorkout.get(0).json_content))
        val masterJson = FileAccess.ReadTodayFileOnInternalStorage(applicationContext!!, "master-exercises.json")
        val jobj = JSONObject(masterJson)


        if (null != Power20Application.prefs) {
            Power20Application.prefs!!.s3Url = workoutResponse.s3Url
        }
        // For each exercise key found in the master JSON, the preparation, demonstration and
        // completion image arrays are appended in that order, and any array may be absent. Keys
        // not found are recorded as missing instead.
        for (item in workoutResponse.todayWorkout.get(0).json_content.exercises) {
            if (jobj.has(item.exercise)) {
                if (jobj.getJSONObject(item.exercise).has("preparationImages")) {

                    val exercise1 = jobj.getJSONObject(item.exercise).getJSONArray("preparationImages")
                    addtoImagesList(exercise1)
                }

                if (jobj.getJSONObject(item.exercise).has("demonstrationImages")) {
                    val exercise1 = jobj.getJSONObject(item.exercise).getJSONArray("demonstrationImages")
                    addtoImagesList(exercise1)
                }

                if (jobj.getJSONObject(item.exercise).has("completionImages")) {
                    val exercise1 = jobj.getJSONObject(item.exercise).getJSONArray("completionImages")
                    addtoImagesList(exercise1)
                }
            } else {
                missingExercisesInMasterList!!.add(item.exercise)
            }

        }

        // With no images, or with any missing exercise, non-admin users get onAPIError and admins
        // get no callback. Otherwise, given s3Url "base/" and workoutId "42", the image zip is
        // "base/42.zip" and the audio zip is s3AudioUrl + "42_en.zip". An empty s3Url gives
        // onAPIError.
        if (mImageUrlList != null && mImageUrlList!!.size > 0) {
            if (missingExercisesInMasterList != null && missingExercisesInMasterList!!.size > 0) {
                if (downloadWorkoutView != null && !Power20Application.prefs!!.isAdminUser) {
                    downloadWorkoutView!!.onAPIError()
                    Log.d("====>Masterexercise", "not matched")
                }
            } else {
                if (downloadWorkoutView != null) {


                    if (workoutResponse != null && workoutResponse.s3Url != null && workoutResponse.s3Url.length > 0) {
                        imageZipUrl = workoutResponse.s3Url + workoutId + ".zip"
                        audioUrl = workoutResponse.s3AudioUrl + workoutId + "_en.zip"

                        downloadWorkoutView?.onStartDownloadImage(imageZipUrl, audioUrl)
                    } else {
                        downloadWorkoutView!!.onAPIError()

                    }
                }

            }


        } else {
            if (downloadWorkoutView != null && !Power20Application.prefs!!.isAdminUser) {
                downloadWorkoutView!!.onAPIError()
                Log.d("====>Masterexercise", "not matched")
            }
        }
    }

    /**
     * Appends each string of the array in index order; an empty array gives the empty range 0..-1
     * and adds nothing. mImageUrlList must already be set, which both workout handlers do before
     * calling this.
     */
    private fun addtoImagesList(exerciseListJson: JSONArray) {
        for (i in 0..exerciseListJson.length() - 1) {
            val image = exerciseListJson.getString(i)
            mImageUrlList!!.add(image)
            Log.d(TAG, image)
        }
    }

    /**
     * Same error handling as the text library: non-admin users get onAPIError and admins get
     * onshowNetworkError.
     */
    internal fun handleTodayWorkoutError(error: Throwable) {
        ErrorParser.getError(error)
        if (downloadWorkoutView != null) {
            if (!Power20Application.prefs!!.isAdminUser) {
                downloadWorkoutView!!.onAPIError()
            } else {
                downloadWorkoutView!!.onshowNetworkError()
            }
        }


    }

    /**
     * The id is recorded only when the request is actually sent, so the success handler builds
     * URLs from the id of the request now in flight.
     */
    override fun getWorkoutPreviewId(id: String) {
        if (NetworkUtil.isNetworkAvailable(applicationContext!!)) {
            previewWorkoutId = id
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(applicationContext!!)
                    .getAdminPreviewWorkoutById(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { response -> handleAdminPreviewSuccess(response) },
                        { error -> handlePreviewLibraryError(error) }
                    )
            )
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext!!.getString(R.string.network_error))

        }
    }

    /**
     * Same matching as handleTodayWorkoutSuccess, but for one workout object and with no admin
     * check on outcomes. Missing exercises are shown in a dialog to any user. Zip names use
     * previewWorkoutId, e.g. id "7" gives s3Url + "7.zip".
     */
    internal fun handleAdminPreviewSuccess(WorkoutPreviewResult: WorkoutListResponse) {
        val imageZipUrl: String
        val audioUrl: String

        Log.d("===>workoutresponse", WorkoutPreviewResult.toString())

        mImageUrlList = ArrayList()
        missingExercisesInMasterList = ArrayList()
        if (null != Power20Application.prefs) {
            Power20Application.prefs!!.s3Url = WorkoutPreviewResult.s3Url
        }


        FileAccess.writeFileOnInternalStorage(applicationContext!!, "today_workout.json", Gson().toJson(WorkoutPreviewResult.json_content))
        val masterJson = FileAccess.ReadTodayFileOnInternalStorage(applicationContext!!, "master-exercises.json")
        val jobj = JSONObject(masterJson)

        for (item in WorkoutPreviewResult.json_content.exercises) {
            if (jobj.has(item.exercise)) {
                if (jobj.getJSONObject(item.exercise).has("preparationImages")) {

                    val exercise1 = jobj.getJSONObject(item.exercise).getJSONArray("preparationImages")
                    addtoImagesList(exercise1)
                }

                if (jobj.getJSONObject(item.exercise).has("demonstrationImages")) {
                    val exercise1 = jobj.getJSONObject(item.exercise).getJSONArray("demonstrationImages")
                    addtoImagesList(exercise1)
                }

                if (jobj.getJSONObject(item.exercise).has("completionImages")) {
                    val exercise1 = jobj.getJSONObject(item.exercise).getJSONArray("completionImages")
                    addtoImagesList(exercise1)
                }
            } else {
                missingExercisesInMasterList!!.add(item.exercise)
            }

        }

        if (mImageUrlList != null && mImageUrlList!!.size > 0) {
            if (missingExercisesInMasterList != null && missingExercisesInMasterList!!.size > 0) {
                if (downloadWorkoutView != null) {

                    downloadWorkoutView?.showAlertDialogueWithList(missingExercisesInMasterList!!, applicationContext!!.getString(R.string.exercise_missing_alert))
                }


            } else {
                if (WorkoutPreviewResult != null && WorkoutPreviewResult.s3Url != null && WorkoutPreviewResult.s3Url.length > 0) {
                    imageZipUrl = WorkoutPreviewResult.s3Url + previewWorkoutId + ".zip"
                    audioUrl = WorkoutPreviewResult.s3AudioUrl + previewWorkoutId + "_en.zip"

                    downloadWorkoutView!!.onStartDownloadImage(imageZipUrl, audioUrl)
                } else {
                    // An empty s3Url is reported through the internet error callback, carrying the
                    // preview_workout_cannot_be_downloaded message.
                    downloadWorkoutView!!.onShowInternetError(applicationContext!!.getString(R.string.preview_workout_cannot_be_downloaded))
                }
            }

        } else {

            // Reached when no images were collected. The dialog lists the missing exercises, and
            // that list is empty when every exercise matched but none had images.
            downloadWorkoutView?.showAlertDialogueWithList(missingExercisesInMasterList!!, applicationContext!!.getString(R.string.exercise_missing_alert))

        }
    }

    /**
     * Preview failures always go to onshowNetworkError, whatever the user's admin status.
     */
    internal fun handlePreviewLibraryError(error: Throwable) {
        ErrorParser.getError(error)
        downloadWorkoutView?.onshowNetworkError()
    }

    /**
     * CompositeDisposable.clear disposes the pending requests but leaves the container usable, so
     * later calls to this presenter can still add requests.
     */
    override fun clear() {
        compositeDisposable?.clear()
    }
}
