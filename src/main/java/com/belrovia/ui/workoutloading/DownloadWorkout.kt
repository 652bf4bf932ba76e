/*
 * Runs the daily download of workout files, then hands off to AdsActivity. onFilesDownloadComplete
 * asks the presenter for today's workout, or for an admin's preview. onStartDownloadImage then
 * fetches an image zip and an audio zip into a folder named for today's date and unzips both. For
 * non-admins it checks the images against the presenter's image list. On success the date folder
 * replaces the "Main" folder and the user moves on. Any failure deletes the date folder and shows
 * an error dialog. Navigation that arrives while the activity is paused is held in a pending
 * intent and replayed in onResume.
 */
package com.belrovia.ui.workoutloading

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.core.ui.activity.AdsActivity
import com.belrovia.network.request.TodayWorkoutRequest
import com.belrovia.network.response.workout.Workouts
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.admin.dialog.DialogList
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.workoutloading.presenter.DownloadWorkoutPresenterImpl
import com.belrovia.ui.workoutloading.zipdownloader.Decompress
import com.belrovia.ui.workoutloading.zipdownloader.DownloadZipAsync
import com.belrovia.utils.DateUtil
import java.io.File
import java.util.ArrayList
import org.apache.commons.io.FileUtils

class DownloadWorkout : BaseActivity(), DownloadWorkoutView, DialogList.DialogListener{
    private lateinit var presenter: DownloadWorkoutPresenterImpl
    lateinit var titleArr: Array<String>
    lateinit var subTitleArr: Array<String>
    /**
     * Set only for admin users, from the intent extras; while it stays null, the admin branch of
     * onFilesDownloadComplete requests nothing.
     */
    private var previewWorkoutObject : Workouts?=null
    private var downloadZipAsync: DownloadZipAsync? = null
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Intents held back because they arrived while paused; onResume starts them and clears them.
     */
    private var pendingActivityToResume: Intent? = null
    private var pendingAdToResume: Intent? = null
    private var isPaused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activiity_workout_download)
        presenter = DownloadWorkoutPresenterImpl(this, applicationContext)
        presenter.getSoundLibraryList(this)

        //--------------------------Get WorkoutPreviewObject------------------------------------------
        if (Power20Application.prefs!!.isAdminUser) {
            // The nullable cast lets a missing extra give null instead of throwing.
            previewWorkoutObject = intent.extras?.getSerializable(IntentConstants.WORKOUT_PREVIEW_OBJECT)as Workouts?
        }
        val bundle = Bundle()
        FirebaseAnalytics.getInstance(this).logEvent("Workout_session_started", bundle)

        initFbw()
        initArray()
    }

    private fun initArray(){
        // Both arrays hold ten entries, so index i of titleArr pairs with index i of subTitleArr.
        titleArr = arrayOf("Daily 20-minute workouts can sharpen your memory",
            "Daily 20-minute workouts can slow signs of aging",
            "Daily 20-minute workouts can boost your productivity",
            "Daily 20-minute workouts improve the look of your skin",
            "Daily 20-minute workouts can improve your sleep",
            "Exercise boosts self-confidence",
            "Think faster with daily 20-minute workouts",
            "Working out sharpens your memory",
            "Daily 20-minute workouts keep away the cold and flu",
            "20-minute workouts make you happier")
        subTitleArr = arrayOf("Exercising increases the production of cells that are responsible for learning and memory",
            "",
            "Exercise triggers a release endorphins, leading to greater productivity at work.",
            "Sweat releases dirt through your pores, which reduces acne and breakouts. Workouts improve the overall look of your skin.",
            "If you are someone who has trouble sleeping or staying asleep, then working out is your answer. Exercise helps to clear your head and helps you feel relaxed.",
            "Exercising can help ease your mind and rejuvenate your body. Working out will make you feel great and boost your confidence.",
            "Cardiovascular exercise helps create new brain cells. This enhances brainpower and brain activity.",
            "Exercising increases the production of cells that are responsible for learning and memory.",
            "Exercising regularly helps boost your immune system. This means you’ll get sick less often than people who don’t exercise.",
            "When we exercise, the body releases endorphins and to make us feel happy")
    }




    private fun initFbw() {
        val btnBack= findViewById<ImageView>(R.id.btnBack)
        btnBack?.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Finishing right after starting keeps this loading screen out of the back stack.
     */
    private fun showAd(intent: Intent) {
        intent.putExtra("ShowAd", true)
        startActivity(intent)
        finish()
    }

    /**
     * If getCurrentDate returns null, no request is made and the screen stays as it is.
     */
    override fun onFilesDownloadComplete() {
        if (Power20Application.prefs!!.isAdminUser){
            if(previewWorkoutObject!=null)
                presenter.getWorkoutPreviewId(previewWorkoutObject!!.id)
        }else{
            if (DateUtil.getCurrentDate()!=null){
                Log.d("===>StageId",Power20Application.prefs!!.workoutstageId!!)
                // workoutstageId!! throws if the stage id was never stored.
                var request = TodayWorkoutRequest(DateUtil.getCurrentDate()!!,Power20Application.prefs!!.workoutstageId!!)
                // equals on a nullable String returns false when planType is null, so a missing
                // plan type takes the paid branch.
                if(Power20Application.prefs?.planType.equals("free")){
                    presenter.getTodaysFreeWorkout(request)
                }else{
                    presenter.getTodaysWorkout(request)

                }

            }
        }

    }

    /**
     * Everything for today lives under filesDir/Power20Prenatal/<date dir>/: today.zip,
     * todayaudio.zip, images/ and audios/. On success onImageDownloaded renames this whole date
     * folder to Main.
     */
    override fun onStartDownloadImage(zipUrl: String,audioZipUrl: String) {

        val filesPath = this.filesDir.absolutePath
        val zipPath = filesPath + "/Power20Prenatal/" +DateUtil.getCurrentDateFileDirectory()+ "/today.zip"
        val unzip_dest = this.filesDir.absolutePath + "/Power20Prenatal/" + DateUtil.getCurrentDateFileDirectory()+ "/images"

        val audiounzip_dest = this.filesDir.absolutePath + "/Power20Prenatal/" + DateUtil.getCurrentDateFileDirectory()+ "/audios"

        val audioZipPath = filesPath + "/Power20Prenatal/" +DateUtil.getCurrentDateFileDirectory()+ "/todayaudio.zip"
        val audiodirect = File(audiounzip_dest)
        val direct = File(unzip_dest)

        // mkdirs on the nested folders also creates the date folder, which the two zip paths need
        // as their parent.
        if (!direct.exists()) {
            direct.mkdirs()
        }
        if (!audiodirect.exists()) {
            audiodirect.mkdirs()
        }

        downloadZipAsync = DownloadZipAsync(zipPath,audioZipPath,this, object :
            DownloadZipAsync.PostDownload {
            override fun downloadDone(file: File?,audiofile: File?) {
                if (file != null && file.exists()) {
                    // Both the image and the audio unzip must succeed.
                    val unzip = Decompress(this@DownloadWorkout, file, direct.absolutePath).unzip()
                    // The bar jumps to 100 only after the image zip unpacks; audio is unpacked
                    // next.
                    if (unzip){
                        findViewById<ProgressBar>(R.id.progress_download).progress = 100
                        // An audio unzip failure aborts before the image check, so a half-filled
                        // date folder is never promoted to Main.
                        if (!Decompress(this@DownloadWorkout, audiofile, audiodirect.absolutePath).unzip()) {
                            DeleteCurrentFile()
                            HandleErrorCase()
                            return
                        }

                        // Admin previews skip the check against the expected image list.
                        if (Power20Application.prefs!!.isAdminUser){
                            onImageDownloaded(unzip)
                        }else {
                            if (checkTodayImageWithMaster()) {
                                onImageDownloaded(unzip)
                            } else {
                                DeleteCurrentFile()
                                HandleErrorCase()
                            }
                        }
                    }else{
                        DeleteCurrentFile()
                        HandleErrorCase()
                    }
                } else {
                    DeleteCurrentFile()
                    HandleErrorCase()
                }
            }

            override fun progressUpdate(percent: String?) {
                // Progress is the base offset plus the reported percent, e.g. "40" gives 9 + 40 =
                // 49. A null or non-numeric percent throws.
                findViewById<ProgressBar>(R.id.progress_download).progress = currentProgress.toInt().plus(percent!!.toInt())
            }

        })
        downloadZipAsync!!.execute(zipUrl,audioZipUrl)
    }

    override fun onProgressUpdate() {
        // Each call adds 3 to whatever the bar currently shows.
        findViewById<ProgressBar>(R.id.progress_download).progress = findViewById<ProgressBar>(R.id.progress_download).progress.plus(3)
    }

    /**
     * Base offset added to every percent reported by the zip download.
     */
    var currentProgress = 9f
    var incrementProgress = 0f
    var distinctlist: List<String>?=null

    // Every expected image must have been unzipped as "<name>.png"
    private fun checkTodayImageWithMaster(): Boolean{
        // If the folder is missing, list() returns null and fileList!! throws once the expected
        // list has any entry. An empty expected list returns true.
        val unzip_dest = this.filesDir.absolutePath + "/Power20Prenatal/" + DateUtil.getCurrentDateFileDirectory()+ "/images"
        val folder = File(unzip_dest)
        val fileList: Array<out String>? = folder.list()
        val imageList = presenter.mImageUrlList
        // Duplicates are removed first, so [a, a, b] needs only a.png and b.png.
        distinctlist = imageList!!.distinct()

        for (i in distinctlist!!){
            if (!fileList!!.contains(i+".png")){
                return false
            }
        }
        return true
    }
    /**
     * Deletes the old Main first so the rename has no existing folder to collide with. Then it
     * stores the workout id and the pending flag before leaving. Free plans go through showAd;
     * other plans start AdsActivity after a 20 ms delay.
     */
    private fun onImageDownloaded(status: Boolean) {
        if (status){
            DeleteMainFile()
            val folder = File(this.filesDir, "Power20Prenatal/" + DateUtil.getCurrentDateFileDirectory())
            val newFolder = File(this.filesDir, "Power20Prenatal/Main")

            // If the rename fails, the date folder is deleted and Main, already removed, is not
            // restored.
            if (folder.renameTo(newFolder)) {
                Power20Application.prefs!!.workid = presenter.workoutId
                Power20Application.prefs!!.hasPendingWorkout = true
                val intentNext = Intent(this, AdsActivity::class.java)
                if (Power20Application.prefs!!.isAdminUser){
                    intentNext.putExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT, previewWorkoutObject)
                }
                if(Power20Application.prefs?.planType.equals("free")){
                    // While paused, the intent is parked for onResume instead of being started
                    // now.
                    if (isPaused) {
                        pendingAdToResume = intentNext
                    } else
                        runOnUiThread { showAd(intentNext) }
                }else {
                    if (isPaused)
                        pendingActivityToResume = intentNext
                    else
                        Handler().postDelayed(Runnable {
                            startActivity(intentNext)
                            finish()
                        }, 20)

                }

            }else{
                DeleteCurrentFile()
                HandleErrorCase()
            }

        }else{
            DeleteCurrentFile()
            HandleErrorCase()
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // showAd finishes the activity, but the pending-activity check below still runs in the
        // same call.
        if (pendingAdToResume != null) {
            showAd(pendingAdToResume!!)
            pendingAdToResume = null
        }
        // Copied to a local first because the field is cleared below, before the delayed runnable
        // reads it.
        val pendingActivity = pendingActivityToResume
        if (pendingActivity != null) {
            Handler().postDelayed(Runnable {
                startActivity(pendingActivity)
                finish()
            }, 20)

            pendingActivityToResume = null
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * A non-free user who still has a Main folder from an earlier download is offered that last
     * workout. Everyone else gets a dialog that leads home.
     */
    private fun HandleErrorCase(){
        val folder = File(this.filesDir, "Power20Prenatal/Main")
        if (folder.exists() && !Power20Application.prefs!!.isFreeUser){
            var msg = getString(R.string.next_day_workout_download_error)
            LastWorkoutAlert(msg)
        }else{
            var msg = getString(R.string.very_first_time_download_error)
            finishingAlert(msg,this@DownloadWorkout,"Go Home")
        }
    }

    /**
     * Removes today's date folder and everything in it; deleteDirectory also clears nested folders
     * such as images and audios.
     */
    private fun DeleteCurrentFile(){
        val folder = File(this.filesDir, "Power20Prenatal/" + DateUtil.getCurrentDateFileDirectory())
        if (folder.isDirectory) {
            val children = folder.list()
            val sizeOfFiles = children!!.size
            for (i in 0 until sizeOfFiles) {
                val oldFile = File(folder, children[i])
                oldFile.delete()
            }
            FileUtils.deleteDirectory(folder)
        }
    }

    /**
     * Same removal for the Main folder, which holds the last successfully promoted workout.
     */
    private fun DeleteMainFile(){
        val folder = File(this.filesDir, "Power20Prenatal/Main")
        if (folder.isDirectory) {
            val children = folder.list()
            val sizeOfFiles = children!!.size
            for (i in 0 until sizeOfFiles) {
                val oldFile = File(folder, children[i])
                oldFile.delete()
            }
            FileUtils.deleteDirectory(folder)
        }
    }

    /**
     * Any running zip download is cancelled when the user leaves this way.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (downloadZipAsync!=null) {
            downloadZipAsync!!.cancel(true)
        }
    }

    override fun onAPIError() {
        HandleErrorCase()
    }

    /**
     * Continue opens AdsActivity on the existing Main content. Go to Home clears the task and goes
     * to WorkoutStagesActivity for admins or DashboardActivity otherwise. The dialog cannot be
     * cancelled, so one of the two buttons must be chosen.
     */
    fun LastWorkoutAlert(message:String){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Continue") { dialog, which ->
            startActivity(Intent(this,AdsActivity::class.java))
            finish()
        }
        alertDialog.setNegativeButton("Go to Home") { dialog, which ->
            if (Power20Application.prefs!!.isAdminUser){
                val intent = Intent(this, WorkoutStagesActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }else {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
        val alert = alertDialog.create()
        alert.setCancelable(false)
        alert.show()
        changeAlertSize(alert)
    }

    override fun onNegativeClick() {

    }

    override fun onMasterMismatch() {
        alert("Master data did not matched")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view and disposes the pending requests so presenter callbacks after destroy
        // do not reach this activity.
        presenter.downloadWorkoutView = null
        presenter.clear()
    }


    var dialogFragment: DialogList? = null

    /**
     * dialogFragment!! assumes showAlertDialogueWithList has already shown the dialog.
     */
    override fun onPositiveClick() {
        dialogFragment!!.dismiss()
        finish()
    }

    override fun showAlertDialogueWithList(list: ArrayList<String>, heading: String) {
        dialogFragment =
            DialogList.newInstance(getString(R.string.go_back), list, heading)
        dialogFragment!!.show(supportFragmentManager, "dialog")
    }

    /**
     * Uses the same message as a failed first download but no button label, unlike
     * HandleErrorCase.
     */
    override fun onshowNetworkError() {
        var msg = getString(R.string.very_first_time_download_error)
        finishingAlert(msg,this@DownloadWorkout)
    }

    override fun onShowInternetError(message: String) {
        finishingAlert(message,this@DownloadWorkout)
    }

}
