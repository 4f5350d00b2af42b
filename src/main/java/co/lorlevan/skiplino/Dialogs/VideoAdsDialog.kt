/*
 * Builds a full-screen, translucent, non-cancelable dialog and requests a native ad for the given
 * ad unit as soon as it is constructed. When the ad loads, its "video" extra is read as a URL. The
 * video is cached under cacheDir/AdVideo and is downloaded through the Retrofit service only when
 * no cached file exists yet. Once the file is on disk, the rendered ad view gets its VideoView
 * pointed at the file and is added to videoLayout, and the listener's onVideoDownloadFinish is
 * called. A failed ad load, a missing or empty extra, a non-successful response, a write error or
 * a network failure calls onError instead. The constructor never shows the dialog; callers do that
 * through the public dialog field.
 */
package co.lorlevan.skiplino.Dialogs

import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.VideoView

import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.R

import com.mopub.nativeads.AdapterHelper
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.StaticNativeAd
import com.mopub.nativeads.ViewBinder

import java.io.File
import java.io.IOException

import okhttp3.ResponseBody

import okio.BufferedSink
import okio.buffer
import okio.sink

import retrofit2.Call
import retrofit2.Callback

class VideoAdsDialog(activity: Activity, AdUnitId: String, loadingListener: MoPubtListener) {
    var dialog: Dialog
    /**
     * Assigned only on the success paths below, so reading it before onVideoDownloadFinish has
     * fired throws UninitializedPropertyAccessException.
     */
    lateinit var ad_video: VideoView

    init {
        dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_video_ads)
        val windows = dialog.window
        val wlp = windows!!.attributes
        dialog.setCancelable(false)
        wlp.gravity = Gravity.CENTER
        // Clears only the blur-behind bit by AND-ing with its inverted mask, leaving every other
        // window flag as it was.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        windows.attributes = wlp
        // Runs after the attributes are written back, so the window fills the screen in both
        // directions.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )


        val videoLayout = dialog.findViewById<LinearLayout>(R.id.videoLayout)

        val adapterHelper = AdapterHelper(activity, 0, 2)
        // Has empty bodies, so impressions and clicks are delivered but nothing is done with them.
        val eventListener: NativeAd.MoPubNativeEventListener = object : NativeAd.MoPubNativeEventListener {
            override fun onImpression(view: View) {}
            override fun onClick(view: View) {}
        }


        val moPubNativeNetworkListener = object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(nativeAd: NativeAd) {
                // The loaded ad must be a StaticNativeAd: another type fails the cast, and a null
                // base ad fails the !! on the next line.
                val staticNativeAd = nativeAd.baseNativeAd as StaticNativeAd?
                val videoUrl = staticNativeAd!!.getExtra("video")
                if (videoUrl != null) {
                    val VideoURL: String = (staticNativeAd.getExtra("video")).toString()
                    if (VideoURL != null && !VideoURL.isEmpty()) {
                        val VideoDestinationFolder = File("${activity.cacheDir}/AdVideo")
                        if (!VideoDestinationFolder.exists())
                            VideoDestinationFolder.mkdirs()
                        // cached under the last path segment of the video URL
                        val VideoFileName =
                            VideoURL.substring(VideoURL.lastIndexOf("/") + 1)
                        // The file name is the text after the last slash, so a URL ending in
                        // "a/b/promo.mp4" maps to AdVideo/promo.mp4, and a string with no slash is
                        // used whole because lastIndexOf returns -1. Two URLs with the same last
                        // segment share one cache file.
                        val file = File(
                            "${activity.cacheDir}/AdVideo",
                            VideoFileName
                        );
                        // A cache hit skips the network entirely and builds the ad view straight
                        // away.
                        if (file.exists()) {

                            // There is no view to recycle, so null is passed as the convert view,
                            // and the dialog's decor view is used as the parent.
                            val mAdView = adapterHelper.getAdView(
                                null,
                                dialog.window!!.decorView as ViewGroup?,
                                nativeAd, ViewBinder.Builder(0).build()
                            )

                            ad_video = mAdView.findViewById(R.id.ad_video)


                            ad_video.setVideoPath(
                                file.path
                            )

                            nativeAd.setMoPubNativeEventListener(eventListener)
                            videoLayout.addView(mAdView)

                            // Fires only after the view has been added, so the listener can rely
                            // on ad_video being set.
                            loadingListener.onVideoDownloadFinish();
                            Log.i("videoAdd", "onVideoDownloadFinish")
                        } else {
                            // The request is enqueued asynchronously, and Retrofit on Android
                            // delivers its callbacks on the main thread, which is why the views
                            // can be touched inside them.
                            val call =
                                ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
                                    .downloadFile(VideoURL)
                            call.enqueue(object : Callback<ResponseBody?> {
                                override fun onResponse(
                                    call: Call<ResponseBody?>,
                                    response: retrofit2.Response<ResponseBody?>
                                ) {
                                    if (response.isSuccessful) {
                                        try { //Create a file and write content body into it.
                                            // Opening the sink truncates any existing file, and
                                            // writeAll streams the whole response body into it.
                                            val sink: BufferedSink =
                                                file.sink().buffer() as BufferedSink
                                            // The nested use blocks close both the file sink and
                                            // the response body, even when the copy throws.
                                            sink.use { s ->
                                                response.body()!!.use { s.writeAll(it.source()) }
                                            }

                                            val mAdView = adapterHelper.getAdView(
                                                null,
                                                dialog.window!!.decorView as ViewGroup?,
                                                nativeAd, ViewBinder.Builder(0).build()
                                            )

                                            ad_video = mAdView.findViewById(R.id.ad_video)


                                            ad_video.setVideoPath(
                                                file.path
                                            )

                                            nativeAd.setMoPubNativeEventListener(eventListener)
                                            videoLayout.addView(mAdView)

                                            loadingListener.onVideoDownloadFinish();
                                            Log.i("videoAdd", "onVideoDownloadFinish")
                                        } catch (e: IOException) {
                                            // Removes the partial file, so the next load does not
                                            // mistake it for a complete cached video at the
                                            // existence check above.
                                            file.delete()
                                            loadingListener.onError()
                                            e.printStackTrace()
                                        }
                                    } else {
                                        loadingListener.onError()
                                    }
                                }

                                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                                    loadingListener.onError()
                                    t.printStackTrace()
                                }
                            })
                        }
                    } else {
                        loadingListener.onError()
                    }
                } else {
                    loadingListener.onError()
                }
            }

            override fun onNativeFail(errorCode: NativeErrorCode) {
                errorCode.intCode
                errorCode.toString()
                // Every native load failure is reported the same way, whatever the error code.
                loadingListener.onError()

            }
        }

        val moPubNative = MoPubNative(activity, AdUnitId, moPubNativeNetworkListener)
        val adRendererBuilder = ViewBinder.Builder(R.layout.cell_ads_video)
        val moPubStaticNativeAdRenderer = MoPubStaticNativeAdRenderer(adRendererBuilder.build())
        // The renderer has to be registered before makeRequest, or the loaded ad has no renderer
        // to build its view.
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer)

        val requestParameters = RequestParameters.Builder()
        // Sends the request with empty parameters from inside the constructor, so the listener
        // passed in must be ready for callbacks as soon as the dialog is created.
        moPubNative.makeRequest(requestParameters.build())

    }


    /**
     * Each load path above that completes ends in exactly one call to one of these two methods.
     */
    interface MoPubtListener {
        fun onVideoDownloadFinish()
        fun onError()
    }
}
