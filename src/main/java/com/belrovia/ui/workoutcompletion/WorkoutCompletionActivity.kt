/*
 * Shows the screen after a workout: it reports the finished workout through the presenter, marks
 * past workout days on a month calendar, and offers sharing, app rating and a way home. onCreate
 * builds the presenter with the stored work id and wires the buttons, and the presenter answers
 * through updateUI, showMessage and the progress methods of WorkoutCompletionView. Photo sharing
 * runs in a fixed order: a camera permission check, then createImageFile stores the photo path in
 * mCurrentPhotoPath, then the camera writes into that file, then onActivityResult reads the same
 * path and picks the target from the isFacebook flag set by the tapped icon. An interstitial ad is
 * loaded at start and, for free users, shown before moving on to the next screen.
 */
package com.belrovia.ui.workoutcompletion

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider

import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareButton
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.helper.DateHelper
import com.belrovia.helper.DisableDaysDecorator
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.apprater.AppRater
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.plan.ChoosePlanTypeActivity
import com.belrovia.ui.workoutcompletion.presenter.WorkoutCompletionPresenter
import com.belrovia.ui.workoutcompletion.presenter.WorkoutCompletionPresenterImpl
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * State shared between callbacks lives in the fields below: the loaded ad, the pending photo path
 * and the share target flag.
 */
class WorkoutCompletionActivity : BaseActivity(), WorkoutCompletionView {

    /**
     * Assigned in onCreate before any callback that uses it; being lateinit, any earlier access
     * throws.
     */
    private lateinit var presenter: WorkoutCompletionPresenter
    /**
     * Sent with the camera intent and matched in onActivityResult; only a result carrying 100
     * together with RESULT_OK is handled.
     */
    val CAMERA_REQUEST_CODE = 100
    /**
     * Empty until createImageFile runs; onActivityResult builds its file from this path, so it has
     * to be set before the camera returns.
     */
    private var mCurrentPhotoPath: String = ""
    /**
     * Filled asynchronously by the load callback in initAds and cleared when loading fails; while
     * it is null, showAd navigates without an ad.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * True between onStart and onStop, and public so other code can check whether this screen is
     * in the foreground.
     */
    var isRunning = false

    /**
     * Picks the share target when the camera returns: the Facebook icon sets it true, the
     * Instagram icon sets it false, and onActivityResult reads it.
     */
    private var isFacebook = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_workout_completion)
        initAds()
        // prefs is force-unwrapped, so a missing preferences object throws here; a null work id is
        // sent to the presenter as an empty string.
        val workid = Power20Application.prefs!!.workid
        presenter = WorkoutCompletionPresenterImpl(this@WorkoutCompletionActivity, applicationContext)
        // Starts the completion report at once; results come back through updateUI or showMessage.
        presenter.postWorkoutCompletion(workid?:"")

        beginnerInit()

        initCalendarView()

        findViewById<TextView>(R.id.btSharePower20)?.let {
            it.setOnClickListener {

                // Plain-text share of a fixed link through the system chooser, with no target
                // package set.
                ShareCompat.IntentBuilder.from(this@WorkoutCompletionActivity)
                        .setType("text/plain")
                        .setChooserTitle("Chooser title")
                        .setText("https://app.example/fullbodyworkout").startChooser()
            }
        }

        findViewById<ImageView>(R.id.iv_facebook).setOnClickListener {
            // The post dialog is offered only when the Facebook app package is found; otherwise
            // the install prompt appears.
            if (facebookInstalledOrNot()) {
                // Set before the dialog so that a photo taken from here goes to the Facebook
                // branch in onActivityResult.
                isFacebook = true
                val builder = AlertDialog.Builder(this)
                val view = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
                builder.setView(view)
                view.findViewById<TextView>(R.id.tv_alert_message).setText("Do you want to post?")
                val dialog = builder.create()
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_alert_title).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_alert_positive).text = "Post a picture"
                view.findViewById<TextView>(R.id.tv_alert_negative).text = "Post a Text"
                view.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
                    dialog.dismiss()
                    openCamera()
                }
                view.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
                    dialog.dismiss()
                    openFbTextShare()

                }
                dialog.show()
                // The window is resized after show so that the custom view spans the full screen
                // width.
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }else{
                showFaceBookAlert()
            }
        }

        // Goes straight to the permission check and camera with the Instagram target, with no
        // confirmation dialog and no install check.
        findViewById<ImageView>(R.id.iv_instagram).setOnClickListener {
            isFacebook = false
            checkPermissionandOpenCamera()
        }

        findViewById<LinearLayout>(R.id.go_home).setOnClickListener {
            // True when planType equals "free": those users go to the plan chooser, and every
            // other plan type goes to the dashboard.
            val isPaidUser = Power20Application.prefs?.planType == "free"
            if( isPaidUser){
                val intent = Intent(this, ChoosePlanTypeActivity::class.java)
                intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, true)
                intent.putExtra("IAM_FROM", "DASHBOARD_SCREEN")
                // Only users whose isFreeUser is true see the interstitial first; showAd then
                // launches the intent once the ad closes or fails.
                if (Power20Application.prefs?.isFreeUser==true)
                    showAd(intent)
                else
                    launchActivityAsNewTask(intent)

            }else{
                val intent = Intent(this, DashboardActivity::class.java)
                intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, true)
                intent.putExtra("IAM_FROM", "DASHBOARD_SCREEN")
                if (Power20Application.prefs?.isFreeUser==true)
                    showAd(intent)
                else
                    launchActivityAsNewTask(intent)
            }
        }

        // An empty VM policy lets file:// URIs be handed to other apps
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
    }

    /**
     * Loads one interstitial each time the activity is created; nothing is shown here, the ad is
     * only stored for showAd.
     */
    private fun initAds() {
        MobileAds.initialize(this@WorkoutCompletionActivity) {}
        InterstitialAd.load(
            this@WorkoutCompletionActivity,
            getString(R.string.interstial_ad),
            AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(p0: InterstitialAd) {
                    super.onAdLoaded(p0)
                    mInterstitialAd = p0
                }

                override fun onAdFailedToLoad(p0: LoadAdError) {
                    super.onAdFailedToLoad(p0)
                    Log.d("TAG", p0.toString())
                    mInterstitialAd = null
                }
            })
    }

    /**
     * The target intent is launched after the ad is dismissed, after it fails to show, or at once
     * when no ad has loaded.
     */
    private fun showAd(intent: Intent) {
        if (mInterstitialAd != null){
            // The callback is attached before show so that the dismissal and failure events reach
            // it.
            mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    launchActivityAsNewTask(intent)
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    super.onAdFailedToShowFullScreenContent(p0)
                    launchActivityAsNewTask(intent)

                }
            })
        }
        if (mInterstitialAd != null) {
            mInterstitialAd?.show(this)
        }else{
            launchActivityAsNewTask(intent)
        }
    }


    /**
     * Hides the share caption and share row and the finished text, and shows the medal.
     */
    private fun beginnerInit() {
        findViewById<TextView>(R.id.tv_share).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_share).visibility = View.GONE
        findViewById<ImageView>(R.id.ivMedal).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvFinished).visibility = View.GONE
    }

    /**
     * The decorator is added once per onCreate; what it disables is defined in
     * DisableDaysDecorator.
     */
    private fun initCalendarView() {
        findViewById<MaterialCalendarView>(R.id.calendarWidget)
            .addDecorator(DisableDaysDecorator())
    }

    override fun onResume() {
        super.onResume()

        val vto = findViewById<LinearLayout>(R.id.container).viewTreeObserver
        // The listener is added on every resume and removes itself on its first layout pass, so it
        // runs at most once per resume.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val finalParentWidth: Int
                val finalParentHeight: Int
                findViewById<LinearLayout>(R.id.container).viewTreeObserver.removeOnGlobalLayoutListener(this)
                finalParentWidth = findViewById<LinearLayout>(R.id.container).measuredWidth
                finalParentHeight = findViewById<LinearLayout>(R.id.container).measuredHeight
                // Tile height is one tenth of the container's measured height, e.g. a 1200 px
                // container gives 120 px tiles; the listener waits for layout so the measured
                // height is known.
                findViewById<MaterialCalendarView>(R.id.calendarWidget).tileHeight = finalParentHeight/10
            }
        })
    }





    /**
     * Does not call super: back opens the dashboard in a cleared task instead of returning to the
     * previous screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, DashboardActivity::class.java)
        intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)

    }

    /**
     * Camera access always goes through the permission check first.
     */
    private fun openCamera() {
        checkPermissionandOpenCamera()
    }

    private fun openFbTextShare() {

        // Shares a link tagged with the app's hashtag string; the content is set on the share
        // button and the share dialog is also opened directly.
        val hashtag = ShareHashtag.Builder()
            .setHashtag(getString(R.string.hashtag))
            .build()
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse("https://site.example/"))
            .setShareHashtag(hashtag)
            .build()

        findViewById<ShareButton>(R.id.fb_share_button).shareContent = content
        ShareDialog.show(this, content)

    }

    private fun checkPermissionandOpenCamera() {
        // Asks only for CAMERA; the photo file is created in the app-specific pictures folder.
        Dexter.withActivity(this)
            .withPermissions(
                android.Manifest.permission.CAMERA
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continues to the system prompt without showing a rationale; the token is
                    // force-unwrapped.
                    token!!.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    report?.let {
                        // When the permission is denied nothing else happens: no message and no
                        // camera.
                        if (it.areAllPermissionsGranted()) {
                            dispatchTakePictureIntent()
                        }
                    }
                }

            })
            .check()
    }

    /**
     * The timestamp plus the random part added by createTempFile keep names distinct, e.g.
     * JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg; an IOException is turned into null by the caller.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
        ).apply {
            // The camera flow depends on this side effect: onActivityResult reads back the path
            // saved here.
            mCurrentPhotoPath = absolutePath
        }
    }


    /**
     * Stops without feedback when no app resolves the capture intent or when the file cannot be
     * created.
     */
    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            takePictureIntent.resolveActivity(this.packageManager)?.also {
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                photoFile?.also {
                    photoFile.also {
                        photoFile.also {
                            // The authority string has to match a FileProvider declared for the
                            // app, or getUriForFile fails.
                            val photoURI: Uri = FileProvider.getUriForFile(
                                this,
                                resources.getString(R.string.file_provider),
                                it
                            )
                            // With EXTRA_OUTPUT the camera writes the full image into this file,
                            // and the returned intent may carry no image, so the result handler
                            // reads the stored path rather than data.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                            startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled captures and other request codes are ignored; the data intent is never read.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Built from the stored path because the capture was written to that file.
            val uri: Uri = Uri.fromFile(File(mCurrentPhotoPath))
            if (isFacebook) {
                // The photo is handed to the Facebook share dialog as a file URI and also set on
                // the share button.
                val photo = SharePhoto.Builder()
                    .setImageUrl(uri)
                    .build()
                val content = SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build()

                findViewById<ShareButton>(R.id.fb_share_button).shareContent = content
                ShareDialog.show(this, content)
            } else {
                val share = Intent(Intent.ACTION_SEND)
                // setPackage limits the send to the Instagram app, so the chooser lists only its
                // targets.
                share.setPackage("com.instagram.android")
                share.type = "image/*"
                // The photo is in this app's private folder, so it goes out through the FileProvider.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, resources.getString(R.string.file_provider), File(mCurrentPhotoPath)))
                // Grants the receiving app read access to the FileProvider URI for this request.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(share, "Share to"))

            }
        }

    }

    /**
     * Continue tries the store app first and falls back to the web store page when no app handles
     * the first intent; Cancel only closes the dialog.
     */
    private fun showFaceBookAlert() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        builder.setView(view)
        view.findViewById<TextView>(R.id.tv_alert_message).setText("This feature needs facebook app installed on your device. would you like to install it now ?")
        val dialog = builder.create()
        dialog.setCancelable(false)
        view.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_alert_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_alert_positive).text = getString(R.string.Continue)
        view.findViewById<TextView>(R.id.tv_alert_negative).text = getString(R.string.cancel)
        view.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            dialog.dismiss()
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.facebook.katana")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")
                    )
                )
            }
        }
        view.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun createInstagramIntent(type: String, mediaPath: String) {
        // Create the new Intent using the 'Send' action.
        val share = Intent(Intent.ACTION_SEND)
        share.setPackage("com.instagram.android")

        // Set the MIME type
        share.type = type

        // Create the URI from the media
        val uri = Uri.fromFile(File(mediaPath))

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri)

        // Show the chooser for the Intent.
        startActivity(Intent.createChooser(share, "Share to"))
    }

    /**
     * Inserts the bitmap into the shared MediaStore images under the title "Title" and parses the
     * URI string that the insert returns.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }
        /**
         * getPackageInfo throws NameNotFoundException when the package cannot be found, which is
         * mapped to false.
         */
        private fun facebookInstalledOrNot(): Boolean {
            val facebookPackage = "com.facebook.katana"
            val pm = packageManager
            return try {
                pm.getPackageInfo(facebookPackage, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

    /**
     * Reads the DATA column of the first row of the query; returns an empty string when the
     * resolver gives back no cursor.
     */
    fun getRealPathFromURI(uri: Uri): String {
        val cursor = contentResolver.query(
            uri, null, null, null, null
        )
        cursor?.moveToFirst()
        val index = cursor?.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
        return index?.let { cursor.getString(it) } ?: ""
    }


    /**
     * Each call logs an analytics event with the user's email and clears the pending workout flag
     * before anything is drawn.
     */
    override fun updateUI(workoutCount: Int, maxProgress: Int, workoutList: List<Pair<String, List<Date>>>) {
        val bundle = Bundle()
        bundle.putString("user_email", Power20Application.prefs?.getUserEmail())
        Power20Application.sThis?.mFirebaseAnalytics?.logEvent("Workout_session_completed", bundle)
        Power20Application.prefs!!.hasPendingWorkout = false
        // The rate link shows from five workouts up: a count of 4 hides it, 5 shows it.
        if(workoutCount>=5) {
            findViewById<TextView>(R.id.rate_app).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.rate_app).visibility = View.GONE
        }
        val msg = "You did $workoutCount workout(s) in the past 30 days."
        findViewById<TextView>(R.id.workout_text).setText(msg + " Aim to workout 16 times within 30 days")


        if(workoutList.isNotEmpty()){
            val dateFormatS = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            // Every date in every month group is marked selected on the calendar.
            workoutList.forEach { monthGroup->
                monthGroup.second.forEach {

                    // The Date is formatted in the device time zone and parsed back with the same
                    // pattern, so the marked day is the local calendar day; the quoted Z is a
                    // literal, not a zone.
                    val date = dateFormatS.format(it)
                    val localDate = LocalDate.parse(date,
                        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                    // monthValue runs from 1 to 12 while CalendarDay.from is called here with a
                    // zero-based month, so January's 1 becomes 0.
                    findViewById<MaterialCalendarView>(R.id.calendarWidget).setDateSelected(CalendarDay.from(localDate.year, localDate.monthValue - 1, localDate.dayOfMonth),true)
                }
            }
            // The first group's key is taken as the latest month and the last group's key as the
            // earliest, so the list is expected newest first.
            val maxData = workoutList[0].first
            val minData = workoutList[workoutList.size-1].first

            // Keys are split on dashes: part 0 is read as a one-based month and part 1 as a year,
            // so a first part of 3 sets Calendar.MONTH to 2.
            val maxValue =  maxData.split("-")
            val minValue =  minData.split("-")

            val minDate = Calendar.getInstance()
            val maxDate = Calendar.getInstance()
            maxDate.set(Calendar.MONTH,Integer.parseInt(maxValue[0]) - 1)
            maxDate.set(Calendar.YEAR,Integer.parseInt(maxValue[1]))

            minDate.set(Calendar.MONTH,Integer.parseInt(minValue[0]) - 1)
            minDate.set(Calendar.YEAR,Integer.parseInt(minValue[1]))

            // Number of days in the latest month, e.g. 28 or 29 for a February; it becomes the end
            // day of the calendar range.
            val lastDay: Int = maxDate.getActualMaximum(Calendar.DAY_OF_MONTH)
            val lastDayMin: Int = minDate.getActualMaximum(Calendar.DAY_OF_MONTH)

            // The range runs from day 1 of the earliest month to lastDay of the latest month, each
            // day passed to the DateHelper formatter that parses the key.
            val startDate = LocalDate.parse(minData, DateHelper.getLocalDateMonthFormatter(1))
            val endDate = LocalDate.parse(maxData, DateHelper.getLocalDateMonthFormatter(lastDay.toLong()))
            // Committing the minimum and maximum dates limits calendar navigation to the months
            // that hold workouts.
            findViewById<MaterialCalendarView>(R.id.calendarWidget).state().edit()
                .setMinimumDate(CalendarDay.from(startDate.year, startDate.monthValue - 1, startDate.dayOfMonth))
                .setMaximumDate(CalendarDay.from(endDate.year, endDate.monthValue - 1, endDate.dayOfMonth))
                .commit()

        }
        // Runs even when the workout list is empty.
        rateAndReviewDialog()
    }

    /**
     * Creates a new AppRater on every call; the rate_app click listener is set only here, so the
     * link does nothing before updateUI runs.
     */
    private fun rateAndReviewDialog() {
        val rater = AppRater()
        rater.checkAppVersion(this@WorkoutCompletionActivity)
        findViewById<TextView>(R.id.rate_app).setOnClickListener {
            rater.launchPlayStore(this@WorkoutCompletionActivity)
        }
    }

    override fun showMessage(message: String) {
        // When the alert's button is pressed, the user goes to the dashboard in a cleared task, as
        // in onBackPressed.
        finishingAlertWithCallback(message, object : FinishingAlert {
            override fun onClick() {
                val intent = Intent(this@WorkoutCompletionActivity, DashboardActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, true)
                startActivity(intent)
            }

        })
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE

    }

    override fun onStart() {
        super.onStart()
        isRunning = true
    }

    override fun onStop() {
        super.onStop()
        isRunning = false
    }

}
