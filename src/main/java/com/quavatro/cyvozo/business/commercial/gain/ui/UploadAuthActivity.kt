/*
 * Drives the ID card certification screen. The user supplies an image for the facade side and one
 * for the obverse side, each image is uploaded on its own, and the two returned URLs are submitted
 * together. Tapping a side container records currentSide and opens ChooseImageDialog, whose album
 * or camera option sets pickSource. The camera path checks permissions and starts RecCardManager
 * recognition, which calls back into onImageDetected. That callback saves the bitmap off the main
 * thread and uploads it; UploadResultCallback then stores the returned URL in imageUrls by side
 * and updates the per-side flags that enable the commit button. The presenter loads the existing
 * certification status on create and reports the submit result through showUploadResult.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.util.SparseArray
import android.view.View
import android.widget.Toast

import com.facebook.imagepipeline.request.ImageRequest
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils
import com.quavatro.cyvozo.base.utils.AppContexts
import com.quavatro.cyvozo.base.utils.android.ClickFilter
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.business.commercial.gain.entity.CertificationDataDetailModel
import com.quavatro.cyvozo.business.commercial.gain.model.Result
import com.quavatro.cyvozo.business.commercial.gain.presenter.CertificationPresenter
import com.quavatro.cyvozo.business.commercial.gain.ui.view.CertificationView
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.storage.CacheDirs
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.dialog.pickimage.PickLocalImageDialog
import com.quavatro.cyvozo.logger.IKLog
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher
import com.quavatro.cyvozo.mechanism.event.MessageListener
import com.quavatro.cyvozo.mechanism.http.FileUploader
import com.quavatro.cyvozo.mechanism.http.ImageUploader
import com.quavatro.cyvozo.mechanism.image.ImageLoader
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder
import com.quavatro.cyvozo.mechanism.image.PortraitLoader
import com.quavatro.cyvozo.mechanism.permission.NetworkState
import com.quavatro.cyvozo.network.http.response.BeanResponse

import de.greenrobot.event.EventBus

import dalravex.cardrec.RecCardManager
import dalravex.cardrec.Status
import dalravex.core.CardRecognitionListener
import dalravex.core.EngineHelper

import java.io.File

import kotlinx.android.synthetic.main.activity_upload_auth.*

import org.json.JSONException
import org.json.JSONObject

import rx.Observable

class UploadAuthActivity : CyvoZoBaseActivity(), InkePermission.PermissionCallbacks,
    CertificationView, CardRecognitionListener {

    /**
     * Per-side flags that updateCommitButtonBackground reads to enable the commit button.
     * onImageDetected sets them as soon as a bitmap arrives, and UploadResultCallback sets them on
     * success and clears them on failure.
     */
    private var obverseUploaded = false
    private var facadeUploaded = false

    /**
     * Side the next image belongs to, CARD_FACADE or CARD_OBVERSE. The container clicks set it
     * before the chooser opens, and it is read when a scanned image or a saved-file message
     * arrives.
     */
    private var currentSide = 0
    private var presenter: CertificationPresenter? = null
    private var chooseImageDialog: ChooseImageDialog? = null
    /**
     * Image source sent with the submission: 0 until chosen, 1 after the album option, 2 after the
     * camera option. The last choice made applies to both sides.
     */
    private var pickSource = 0
    /**
     * Returned upload URLs keyed by side constant, so key 0 is the facade and key 1 the obverse.
     * The commit click requires both keys to be present, which means size 2.
     */
    private val imageUrls = SparseArray<String>()

    companion object {
        private const val TAG = "UploadAuthActivity"

        // The side constants double as imageUrls keys, so their values must stay 0 and 1 to match
        // the imageUrls[0] and imageUrls[1] lookups on commit.
        private const val CARD_FACADE = 0
        private const val CARD_OBVERSE = 1

        // Indent in dp applied to every line after the first in each tips paragraph.
        private const val DEFAULT_TIPS_TEXT_SPACE = 20

        // Request code for the camera permission request that comes before card recognition
        // starts.
        private const val START_CARD_RECOGNITION = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_auth)

        // The recognition engine is initialised here and released in onDestroy, which ties its
        // lifetime to this activity.
        EngineHelper.getInstance().init(this)
        RecCardManager.getInstance().setPackageName(packageName)


        mTitleBar.title.text = resources.getString(R.string.str_upload_auth_title)
        mTitleBar.setOnClick { finish() }

        presenter = CertificationPresenter(this)

        chooseImageDialog = ChooseImageDialog(this)
        chooseImageDialog?.setOnPhotoAlbumClickListener {
            chooseImageDialog?.dismiss()
            // picked from the album
            pickSource = 1
            val pickLocalImageDialog = PickLocalImageDialog(this)
            pickLocalImageDialog.setRequestCode(12)
            pickLocalImageDialog.show()
        }
        chooseImageDialog?.setOnTakePhotoClickListener {
            chooseImageDialog?.dismiss()
            // taken with the camera
            pickSource = 2

            // The camera option goes through the permission check; scanning starts at once only if
            // all camera permissions are already held.
            checkCameraPermission()
        }

        mFacadeContainer.setOnClickListener {
            // Fast repeated taps are dropped so the chooser does not open twice.
            if (ClickFilter.isFastClick(it)) {
                return@setOnClickListener
            }

            // The side is recorded before the chooser opens so that the image arriving later is
            // attached to the right card face.
            currentSide = CARD_FACADE
            showChooseImageDialog()
        }
        mObverseContainer.setOnClickListener {
            if (ClickFilter.isFastClick(it)) {
                return@setOnClickListener
            }

            currentSide = CARD_OBVERSE
            showChooseImageDialog()
        }

        mCommitBtn.setOnClickListener {
            IKLog.info(TAG, "mCommitBtn setOnClickListener size: ${imageUrls.size()}")
            // Both sides must have a stored URL; with one or none, the click does nothing. After
            // submitting, the button switches to the under-review label and becomes unclickable
            // until showUploadResult runs.
            if (imageUrls.size() == 2) {
                presenter?.uploadCertification(imageUrls[0], imageUrls[1], pickSource)
                // under review
                updateCommitButtonState(3)
            }
        }

        // The stored status comes back in showCertificationDetail, which restyles the button and
        // images according to that status.
        presenter?.loadCertificationDetail()

        // With both flags still false, the button starts in its disabled grey style.
        updateCommitButtonBackground()
        showDefaultImages()
        setupTipsText()

        // message carrying the path of a saved ID card image
        MessageDispatcher.getInstance().addListener(2098, savedImageHandler)
    }

    private fun showDefaultImages() {
        mDefaultFacadeImageView.visibility = View.VISIBLE
        mDefaultObverseImageView.visibility = View.VISIBLE
    }

    private fun showChooseImageDialog() {
        chooseImageDialog?.show()
    }

    /**
     * Scans right away when every camera permission is held. Otherwise it asks only for the denied
     * ones under START_CARD_RECOGNITION, and the answer returns through onRequestPermissionsResult
     * to onPermissionsGranted or onPermissionsDenied. If the denied list is empty, nothing
     * happens.
     */
    private fun checkCameraPermission() {
        if (InkePermission.hasPermissions(*NetworkState.CAMERA_PERMISSIONS)) {
            startIdCardScan()
        } else {
            val list = NetworkState.getDeniedPermissions(this, *NetworkState.CAMERA_PERMISSIONS)
            if (list.size != 0) {
                InkePermission.requestPermissions(
                    this,
                    AppContexts.getString(R.string.apply_for_permission),
                    START_CARD_RECOGNITION,
                    *list
                )
            }
        }
    }

    private fun startIdCardScan() {
        // Recognition results come back to this activity through the CardRecognitionListener
        // callbacks, with the image arriving in onImageDetected.
        RecCardManager.getInstance().setShowLogo(false)
        RecCardManager.getInstance()
            .startRecognition(this, this, RecCardManager.cardType.DALRAVEXCardTypeIDCARD)
    }

    /**
     * Shows the settings dialog only when the camera permission is among the denied ones; a null
     * list is treated as no camera denial.
     */
    override fun onPermissionsDenied(requestCode: Int, list: MutableList<String>?) {
        IKLog.info(TAG, "onPermissionsDenied: ")
        val flag = list?.contains(Manifest.permission.CAMERA)
        if (flag != null && flag) {
            val settingName: String = NetworkState.getCameraDeniedTip(this)
            NetworkState.showPermissionSettingDialog(this, settingName, "\u53d6\u6d88", false)
        }
    }

    /**
     * A grant that includes the camera permission may not cover the whole set, so all camera
     * permissions are checked again before scanning.
     */
    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>?) {
        IKLog.info(TAG, "onPermissionsGranted: ")
        val flag = list?.contains(Manifest.permission.CAMERA)
        if (flag != null && flag) {
            if (InkePermission.hasPermissions(*NetworkState.CAMERA_PERMISSIONS)) {
                startIdCardScan()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Handles a recognised card image for currentSide. It shows the bitmap in the placeholder
     * view, hides the description and remote image, then saves the image under a
     * millisecond-timestamped name in the new image directory and uploads it. The side flag is set
     * at once, before the upload finishes, and a failed upload clears it again. A null bitmap, or
     * a currentSide that matches neither constant, changes no views or flags.
     */
    override fun onImageDetected(bitmap: Bitmap?) {
        IKLog.info(TAG, "onCardDetected: ")
        val directory = CacheDirs.getNewImageDir()

        if (bitmap == null) {
            return
        }

        if (currentSide == CARD_FACADE) {
            mFacadeDescTextView.visibility = View.GONE
            mFacadeImageView.visibility = View.GONE
            mDefaultFacadeImageView.visibility = View.VISIBLE
            mDefaultFacadeImageView.setImageBitmap(bitmap)

            // The name is appended directly to the directory string; a timestamp of 1234, for
            // example, gives Id_card_facade_1234.png.
            val fileName = "Id_card_facade_" + System.currentTimeMillis() + ".png"
            saveBitmapAndUpload((directory + fileName), bitmap)

            facadeUploaded = true
        } else {
            if (currentSide == CARD_OBVERSE) {
                mObverseDescTextView.visibility = View.GONE
                mObverseImageView.visibility = View.GONE
                mDefaultObverseImageView.visibility = View.VISIBLE
                mDefaultObverseImageView.setImageBitmap(bitmap)

                val fileName = "Id_card_obverse_" + System.currentTimeMillis() + ".png"
                saveBitmapAndUpload((directory + fileName), bitmap)

                obverseUploaded = true
            }
        }
    }

    private fun saveBitmapAndUpload(fileName: String, bitmap: Bitmap) {
        // The side is copied now so the callback attaches the URL to the side this image was taken
        // for, even if currentSide changes while saving or uploading.
        val side = currentSide
        // Saving runs on the IO scheduler and the result is observed on the main thread, where the
        // emitted path is handed to FileUploader with no progress reporting.
        Observable
            .create(SaveBitmapOnSubscribe(fileName, bitmap))
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                val result = it as String
                IKLog.info(TAG, "saveBitmap2: $result")

                FileUploader.uploadFile(result, UploadResultCallback(side), SilentProgressListener)
            }
    }

    override fun onStatusChanged(status: Status?) {
        IKLog.info(TAG, "onCardDetectedNative: ")
    }

    override fun onCameraUnavailable() {
        IKLog.info(TAG, "onCameraDenied: ")
    }

    /**
     * Every result is first broadcast as a Result event. Success closes the screen. Failure shows
     * the fail label, disables the button and toasts the server message; the button stays disabled
     * until a later upload callback re-evaluates the side flags.
     */
    override fun showUploadResult(beanResponse: BeanResponse<BaseModel>) {
        EventBus.getDefault().post(Result(beanResponse.errorCode, beanResponse.errorMessage))

        if (beanResponse.success) {
            finish()
        } else {
            mCommitBtn.text = resources.getString(R.string.str_upload_auth_commit_fail)
            mCommitBtn.background =
                resources.getDrawable(R.drawable.shape_bg_buttom_normal)
            mCommitBtn.setTextColor(Color.parseColor("#BBBBBB"))
            mCommitBtn.isClickable = false

            ToastUtil.show(this, beanResponse.errorMessage, Toast.LENGTH_LONG)
        }
    }

    /**
     * Applies the stored certification status. The chooser gets the model data,
     * updateCommitButtonState styles statuses 2 and 3, and the example image is loaded before the
     * branches below adjust the layout. Status values other than 0 to 3 leave the layout as it is.
     */
    override fun showCertificationDetail(model: CertificationDataDetailModel) {
        chooseImageDialog?.bindData(model)

        updateCommitButtonState(model.status)
        loadExampleImage(model.example_card_img)

        when (model.status) {
            // not submitted yet
            0 -> {
                mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_commit)
                mCommitBtn.background =
                    resources.getDrawable(R.drawable.shape_bg_buttom_normal)
                mCommitBtn.setTextColor(Color.parseColor("#BBBBBB"))
                mCommitBtn.isClickable = false
            }
            // certified
            1 -> {
                // The whole form is hidden and only the success container remains.
                mScrollView.visibility = View.GONE
                mAuthSuccessContainer.visibility = View.VISIBLE
            }
            // rejected
            2 -> {
                mErrorTextView.text = resources.getString(R.string.str_auth_commit_fail) + model.reason
                mErrorTextView.visibility = View.VISIBLE

                mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_fail)
                mCommitBtn.background =
                    resources.getDrawable(R.drawable.shape_bg_buttom_normal)
                mCommitBtn.setTextColor(Color.parseColor("#BBBBBB"))
                mCommitBtn.isClickable = false

                // Rejected cards show the previously uploaded images and keep both containers
                // clickable so replacements can be picked, with the not-passed overlays marking
                // them.
                loadCardImages(model.card_img_url_f, model.card_img_url_b)

                mFacadeContainer.isClickable = true
                mObverseContainer.isClickable = true
                mFacadeContainer_no_pass.visibility = View.VISIBLE
                mObverseContainer_no_pass.visibility = View.VISIBLE
            }
            // under review
            3 -> {
                mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_review)
                mCommitBtn.background =
                    resources.getDrawable(R.drawable.shape_bg_buttom_normal)
                mCommitBtn.setTextColor(Color.parseColor("#BBBBBB"))
                mCommitBtn.isClickable = false

                loadCardImages(model.card_img_url_f, model.card_img_url_b)

                // Under review, the images are read-only: the containers stop responding and the
                // not-passed overlays are hidden.
                mFacadeContainer.isClickable = false
                mObverseContainer.isClickable = false
                mFacadeContainer_no_pass.visibility = View.GONE
                mObverseContainer_no_pass.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Restyles the button only for status 2 or 3, each time to a disabled grey label; other
     * statuses leave it untouched. It is called both for the stored status and right after a
     * submit, where 3 is passed.
     */
    private fun updateCommitButtonState(status: Int) {
        when (status) {
            // rejected
            2 -> {
                mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_fail)
                mCommitBtn.background =
                    resources.getDrawable(R.drawable.shape_bg_buttom_normal)
                mCommitBtn.setTextColor(Color.parseColor("#BBBBBB"))
                mCommitBtn.isClickable = false
            }
            // under review
            3 -> {
                mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_review)
                mCommitBtn.background =
                    resources.getDrawable(R.drawable.shape_bg_buttom_normal)
                mCommitBtn.setTextColor(Color.parseColor("#BBBBBB"))
                mCommitBtn.isClickable = false
            }
            else -> {}
        }
    }

    /**
     * Sizes the example to half the screen width with a 1.647 width-to-height ratio. On a
     * 1080-pixel-wide screen, that gives 540 by 327 after truncation.
     */
    private fun loadExampleImage(exampleImageUrl: String) {
        val width1 = DensityUtils.getScreenWidth(this) / 2
        val height1 = (width1 * 1.0f / 1.647f).toInt()
        PortraitLoader.loadPicWithSize(
            exampleImageUrl,
            mAuthExampleImageView,
            R.drawable.default_head2,
            width1,
            height1
        )
    }

    /**
     * Swaps both placeholders and descriptions for the remote image views and loads the two URLs.
     * It does not touch imageUrls or the uploaded flags, so commit still waits for fresh uploads
     * of both sides.
     */
    private fun loadCardImages(facadeImageUrl: String, obverseImageUrl: String) {
        mDefaultFacadeImageView.visibility = View.GONE
        mFacadeDescTextView.visibility = View.GONE
        mFacadeImageView.visibility = View.VISIBLE
        ImageLoader.loadImage(
            mFacadeImageView,
            facadeImageUrl,
            ImageRequest.CacheChoice.DEFAULT
        )

        mDefaultObverseImageView.visibility = View.GONE
        mObverseDescTextView.visibility = View.GONE
        mObverseImageView.visibility = View.VISIBLE
        ImageLoader.loadImage(
            mObverseImageView,
            obverseImageUrl,
            ImageRequest.CacheChoice.DEFAULT
        )
    }

    /**
     * Enables the commit button only when both side flags are true and greys it out otherwise. It
     * does not check imageUrls, which the commit click checks separately.
     */
    private fun updateCommitButtonBackground() {
        IKLog.info(TAG, "refreshCommitButtonBg: ")

        if (facadeUploaded && obverseUploaded) {
            mCommitBtn.background =
                resources.getDrawable(R.drawable.shape_bg_buttom_clickable)
            mCommitBtn.setTextColor(resources.getColor(android.R.color.white))
            mCommitBtn.isClickable = true
        } else {
            mCommitBtn.background =
                resources.getDrawable(R.drawable.shape_bg_buttom_normal)
            mCommitBtn.setTextColor(Color.parseColor("#BBBBBB"))
            mCommitBtn.isClickable = false
        }
    }

    override fun onDestroy() {
        // Releases the engine set up in onCreate and unregisters the message listener with the
        // same id used to add it, so this activity stops receiving that message.
        EngineHelper.getInstance().release()
        MessageDispatcher.getInstance().removeListener(2098, savedImageHandler)
        super.onDestroy()
    }

    /**
     * Takes a file path as the message object and uploads it for the side selected when the
     * message arrives, not when the image was picked. A missing file only shows a toast, and an
     * object that is not a String makes the cast throw.
     */
    private val savedImageHandler = MessageListener { what, arg1, arg2, dataObj ->
        val fileName = dataObj as String
        val file = File(fileName)
        if (!file.exists()) {
            ToastUtil.show(AppContexts.getString(R.string.userhome_pic_noexsists))
        } else {
            FileUploader.uploadFile(fileName, UploadResultCallback(currentSide), NoOpProgressListener)
        }
    }

    /**
     * Handles the upload response for one fixed side. The body must be JSON whose dm_error is 0.
     * Because optInt returns 0 for a missing key, a JSON body without dm_error also counts as
     * success, while unparsable text takes the failure path. On success, the raw url is stored for
     * submission and its absolute form is shown in that side's image view.
     */
    inner class UploadResultCallback(private val position: Int) : ImageUploader.UploadCallback {
        override fun onSuccess2(statusCode: Int, responseString: String) {
            var json: JSONObject? = null
            try {
                json = JSONObject(responseString)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (json != null && json.optInt("dm_error") == 0) {
                val url = json.optString("url")
                imageUrls.put(position, url)

                val imageUrl = ImageUrlBuilder.toAbsoluteUrl(url)

                when (position) {
                    CARD_FACADE -> {
                        ImageLoader.loadImage(
                            mFacadeImageView,
                            imageUrl,
                            ImageRequest.CacheChoice.DEFAULT
                        )
                        facadeUploaded = true

                        mFacadeImageView.visibility = View.VISIBLE
                        mFacadeDescTextView.visibility = View.GONE
                        mDefaultFacadeImageView.visibility = View.GONE
                        mFacadeContainer_no_pass.visibility = View.GONE
                    }
                    CARD_OBVERSE -> {
                        obverseUploaded = true

                        ImageLoader.loadImage(
                            mObverseImageView,
                            imageUrl,
                            ImageRequest.CacheChoice.DEFAULT
                        )

                        mObverseImageView.visibility = View.VISIBLE
                        mObverseDescTextView.visibility = View.GONE
                        mDefaultObverseImageView.visibility = View.GONE
                        mObverseContainer_no_pass.visibility = View.GONE
                    }
                }
            } else {
                // Failure drops any URL kept for this side from an earlier upload, so commit
                // cannot submit an image that was replaced.
                imageUrls.remove(position)
                clearUploadedFlag()
                ToastUtil.show(AppContexts.getString(R.string.business_ft_uploadodcard_fail))
            }

            // Runs after either branch so the button reflects the flags just changed.
            updateCommitButtonBackground()
        }

        override fun onFailure(statusCode: Int, responseString: String, throwable: Throwable) {
            // Clears the slot and this side's flag, refreshes the button and shows a toast.
            imageUrls.remove(position)
            clearUploadedFlag()
            updateCommitButtonBackground()
            ToastUtil.show(AppContexts.getString(R.string.business_ft_uploadodcard_fail))
        }

        /**
         * Clears only the flag of this callback's side; any other position leaves both flags as
         * they are.
         */
        private fun clearUploadedFlag() {
            when (position) {
                CARD_FACADE -> facadeUploaded = false
                CARD_OBVERSE -> obverseUploaded = false
            }
        }
    }

    /**
     * Builds each of the four tips with a hanging indent. The first line starts at the margin, and
     * every wrapped line is indented by DEFAULT_TIPS_TEXT_SPACE dp converted to pixels, with the
     * span covering the whole string.
     */
    private fun setupTipsText() {
        var tipsText = resources.getString(R.string.str_upload_auth_tips1)
        var spanString = SpannableString(tipsText)
        val span1 = LeadingMarginSpan.Standard(0, DensityUtils.dip2px(baseContext, DEFAULT_TIPS_TEXT_SPACE.toFloat()))
        spanString.setSpan(span1, 0, spanString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mTipsDescTextView1.text = spanString

        tipsText = resources.getString(R.string.str_upload_auth_tips2)
        spanString = SpannableString(tipsText)
        val span2 = LeadingMarginSpan.Standard(0, DensityUtils.dip2px(baseContext, DEFAULT_TIPS_TEXT_SPACE.toFloat()))
        spanString.setSpan(span2, 0, spanString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mTipsDescTextView2.text = spanString

        tipsText = resources.getString(R.string.str_upload_auth_tips3)
        spanString = SpannableString(tipsText)
        val span3 = LeadingMarginSpan.Standard(0, DensityUtils.dip2px(baseContext, DEFAULT_TIPS_TEXT_SPACE.toFloat()))
        spanString.setSpan(span3, 0, spanString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mTipsDescTextView3.text = spanString

        tipsText = resources.getString(R.string.str_upload_auth_tips4)
        spanString = SpannableString(tipsText)
        val span4 = LeadingMarginSpan.Standard(0, DensityUtils.dip2px(baseContext, DEFAULT_TIPS_TEXT_SPACE.toFloat()))
        spanString.setSpan(span4, 0, spanString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mTipsDescTextView4.text = spanString
    }
}
