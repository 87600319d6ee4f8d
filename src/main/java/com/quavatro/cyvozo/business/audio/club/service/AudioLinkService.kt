/*
 * Hosts the audio link engines for a room in a service that is both started and bound: an
 * AudioLinkReceiverController for incoming links and an AudioLinkSenderController for the outgoing
 * stream. Clients call through the LinkBinder, which forwards to the controllers and passes
 * volume, SID and keep-alive events back to one registered AudioLinkCallback. The companion
 * start() starts the service with a LiveModel and then binds it; onBind builds fresh controllers
 * and onUnbind releases them, so engine calls made outside a binding do nothing. The foreground
 * notification appears only when a client asks for it.
 */
package com.quavatro.cyvozo.business.audio.club.service

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.Parcelable

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.GlobalContext
import com.quavatro.cyvozo.business.audio.club.AudioLinkReceiverController
import com.quavatro.cyvozo.business.audio.club.AudioLinkSenderController
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import com.quavatro.cyvozo.logger.IKLog

class AudioLinkService : Service() {
    /**
     * Set from the start intent in onStartCommand and used only for the notification title; stays
     * null until a start command carries one.
     */
    private var liveModel: LiveModel? = null
    private val binder = LinkBinder()

    /**
     * Both controllers are null outside a binding, and every binder method uses safe calls, so
     * calls then are silently dropped or return defaults.
     */
    private var audioClubManager: AudioLinkReceiverController? = null
    private var audioEngine: AudioLinkSenderController? = null

    /**
     * A single instance serves both as the stub handed to clients and as the listener given to the
     * sender controller, so controllers rebuilt in setupEngines are wired to the same object.
     */
    private inner class LinkBinder : ClubService.ClubServiceStub(), AudioLinkSenderController.AudioLinkUserCallBack,
        AudioLinkSenderController.LinkCallBack, AudioLinkSenderController.SidGetCallback {
        /**
         * Holds one remote listener only; a new registration replaces the previous one.
         */
        private var callback: AudioLinkCallback? = null

        override fun updateLinks(links: List<AudioLinkInfo>?, tsNs: Long) {
            IKLog.debug("AudioLinkService.updateClubAudioLinkDisSlt()")
            audioClubManager?.updateLinks(links, tsNs)
        }

        override fun addReceivers(links: List<AudioLinkInfo>?, liveModel: LiveModel?) {
            IKLog.debug("AudioLinkService.updateReceiverStream()")
            audioClubManager?.addReceivers(links, liveModel)
        }

        override fun setLinkMode(linkMode: Boolean) {
            IKLog.debug("AudioLinkService.setLinkMode()")
            audioClubManager?.setLinkMode(linkMode)
        }

        override fun switchUrls(audioLinkMode: Boolean) {
            IKLog.debug("AudioLinkService.switchUrl()")
            audioClubManager?.switchUrls(audioLinkMode)
        }

        override fun setVolume(volume: Float) {
            audioClubManager?.setVolume(volume)
        }

        override fun startSend(uid: String?, url: String?, accumulateMode: Int): Boolean {
            // Returns false when no sender controller exists.
            return audioEngine?.startSend(uid, url, accumulateMode) ?: false
        }

        override fun isMute(): Boolean {
            // Reports muted when no sender controller exists.
            return audioEngine?.isMute() ?: true
        }

        override fun setMute(mute: Boolean) {
            // Forwards only on a change. With no engine isMute() is true, so setMute(true) is
            // skipped and setMute(false) reaches a null engine and does nothing.
            if (isMute() != mute) {
                audioEngine?.setMute(mute)
            }
        }

        override fun setMusicGain(imusicgain: Int) {
            audioEngine?.setMusicGain(imusicgain)
        }

        override fun setMusicTone(toneup: Int) {
            audioEngine?.setMusicTone(toneup)
        }

        override fun setVoiceGain(ivoicegain: Int) {
            audioEngine?.setVoiceGain(ivoicegain)
        }

        override fun setVoiceEnvironment(env: Int) {
            audioEngine?.setVoiceEnvironment(env)
        }

        override fun setAudioEffectParams(params: String?) {
            audioEngine?.setAudioEffectParams(params)
        }

        override fun playMusic(path: String?) {
            audioEngine?.playMusic(path)
        }

        override fun resumeMusic(path: String?) {
            audioEngine?.resumeMusic(path)
        }

        override fun pauseMusic() {
            audioEngine?.pauseMusic()
        }

        override fun stopMusic() {
            audioEngine?.stopMusic2()
        }

        override fun stopSendingIfNeeded() {
            // Comparing with true treats a missing engine as not sending.
            if (audioEngine?.isSending() == true) {
                audioEngine?.stopSendingNow()
            }
        }

        override fun registerCallback(callback: AudioLinkCallback?) {
            IKLog.debug("AudioLinkService.registerCallback()")
            this.callback = callback
            // Only listen to the engines while a remote callback is registered
            if (this.callback != null) {
                // User callbacks go only to the controllers present now; controllers rebuilt by a
                // later bind stay unattached until registerCallback runs again.
                audioClubManager?.setUserCallBack(this)
                audioEngine?.setLinkUserCallBack(this)
            } else {
                audioClubManager?.setUserCallBack(null)
                audioEngine?.setLinkUserCallBack(null)
            }
        }

        override fun showNotification() {
            showForegroundNotification(liveModel)
        }

        override fun stopForegroundService() {
            stopForegroundCompat()
        }

        /**
         * Engine events reach the client only while a callback is registered; otherwise they are
         * dropped.
         */
        override fun onVoicePower(linkInfo: AudioLinkInfo?, volume: Int) {
            callback?.onLinkVolume(linkInfo, volume)
        }

        override fun onSidGet(sid: Int) {
            IKLog.debug("AudioLinkService.onLinkSenderSidGet()")
            callback?.onSidGet(sid)
        }

        /**
         * The sender's expiry event is delivered to the client as onAudioSendKeepAlive.
         */
        override fun onLinkExpired() {
            IKLog.debug("AudioLinkService.onAudioSendKeepAlive()")
            callback?.onAudioSendKeepAlive()
        }

    }

    override fun onCreate() {
        IKLog.debug("AudioLinkService.onCreate()")
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        IKLog.debug("AudioLinkService.onStartCommand()")
        // Each start command replaces the stored model; a null intent clears it, and the title
        // then falls back to the generic text.
        liveModel = intent?.getParcelableExtra("data")
        return super.onStartCommand(intent, flags, startId)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun showForegroundNotification(liveModel: LiveModel?) {
        val title = if (liveModel != null) "正在:${liveModel.name}" else "音泡服务"
        val notificationBuilder = Notification.Builder(this)
            .setContentTitle(title)
            .setContentText("点击返回")
            .setContentIntent(createContentIntent())
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_launcher)
            .setOngoing(true)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // On Android O and later a channel is required before posting; this one has sound,
        // vibration, lights and badge turned off, so the ongoing notification stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "AudioLinkService",
                "音泡推拉流服务",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.setShowBadge(false)
            notificationChannel.setSound(null, null)
            notificationChannel.enableVibration(false)
            notificationChannel.enableLights(false)
            notificationChannel.description = "音泡推拉流服务, 请勿关闭, 以防房间服务不正常"
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder.setChannelId("AudioLinkService")
        }
        // The fixed id makes repeated showNotification calls update one notification instead of
        // adding more.
        startForeground(7377812, notificationBuilder.build())
    }

    private fun createContentIntent(): PendingIntent {
        // Tapping the notification opens DispatcherActivity, which chooses between the main screen
        // and the room.
        val intent = Intent(this, DispatcherActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun stopForegroundCompat() {
        // Passing true also removes the notification.
        stopForeground(true)
    }

    override fun onDestroy() {
        IKLog.debug("AudioLinkService.onDestroy()")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForegroundCompat()
        }
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        IKLog.debug("AudioLinkService.onBind()")
        setupEngines()
        return binder
    }

    private fun setupEngines() {
        // Releasing first ensures a repeated bind never leaves an older pair of controllers
        // running alongside the new ones.
        releaseEngines()
        audioClubManager = AudioLinkReceiverController()
        audioEngine = AudioLinkSenderController()
        // Link and SID callbacks are attached at once; user callbacks wait for registerCallback.
        audioEngine?.setLinkCallBack(binder)
        audioEngine?.setSidGetCallback(binder)
    }

    private fun releaseEngines() {
        audioClubManager?.releaseAll()
        audioClubManager = null
        audioEngine?.destroy()
        audioEngine = null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        IKLog.debug("AudioLinkService.onUnbind()")
        // After this, binder calls find null controllers and become no-ops.
        releaseEngines()
        return super.onUnbind(intent)
    }

    companion object {
        @JvmStatic
        fun start(conn: ServiceConnection, liveModel: LiveModel) {
            val context = GlobalContext.getAppContext()
            val startIntent = Intent(context, AudioLinkService::class.java)
            // The cast selects the Parcelable overload of putExtra.
            startIntent.putExtra("data", liveModel as Parcelable)
            // Starting before binding keeps the service alive apart from the binding and delivers
            // the LiveModel to onStartCommand.
            context.startService(startIntent)
            context.bindService(startIntent, conn, Context.BIND_IMPORTANT)
        }

        @JvmStatic
        fun stop(conn: ServiceConnection) {
            val context = GlobalContext.getAppContext()
            val stopIntent = Intent(context, AudioLinkService::class.java)
            // A bound service is not destroyed by stopService alone; the unbind that follows lets
            // it go.
            context.stopService(stopIntent)
            context.unbindService(conn)
            // unbindService does not deliver onServiceDisconnected, so it is called directly and
            // the caller's disconnect handling runs on an explicit stop.
            conn.onServiceDisconnected(stopIntent.component)
        }
    }
}
