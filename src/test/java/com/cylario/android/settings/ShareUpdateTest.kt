/*
 * Drives the settings screen's share sheet and version row under Robolectric, and also runs the
 * updater service directly against a local HTTP server. Each test starts from Backend.reset().
 * openRow clicks a child of lin_menu and returns the dialog of the DialogFragment it finds under
 * the given tag. The share tests catch the saved picture by registering an output stream for the
 * first media-store image URI, then compare its width with the poster or the bundled picture. The
 * update tests either pump the main looper task by task or wait on started activities and toasts,
 * to check download progress, the install intent and failures.
 */
package com.cylario.android.settings

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import app.util.SpUtil
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.SettingActivity
import com.cylario.android.clickSlowly
import com.dravatec.appupdater.updater.UpdateService
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The settings rows "share" and "version": the share sheet and the app updater. */
@RunWith(RobolectricTestRunner::class)
class ShareUpdateTest {
    /**
     * This is a getter, so each access reads the application Robolectric created for the current
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
    }

    /**
     * Moves the main looper's clock ahead one second and runs everything that falls due by then.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * row is the child index inside lin_menu; callers use 3 for share and 6 for version. The
     * fragment is looked up again after idle() because its dialog exists only once the fragment
     * has run its lifecycle. The !! fails the test if there is still none.
     */
    private fun SettingActivity.openRow(row: Int, tag: String): android.app.Dialog {
        findViewById<LinearLayout>(R.id.lin_menu).getChildAt(row).performClick()
        Backend.waitFor { supportFragmentManager.findFragmentByTag(tag) != null }
        idle()
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
    }

    @Test
    fun shareSheetLoadsPosterSavesItAndShares() {
        // Points the poster at a PNG served under Backend.URL, so loading succeeds, unlike the
        // next test.
        SpUtil.initAndGet(app)!!.put("share_poster", Backend.URL + "media/color/2a9d8f.png")
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val sheet = activity.openRow(3, "Share2FriendView")
        // the poster arrives cropped to the card (the fallback picture is not)
        val poster = sheet.findViewById<ImageView>(R.id.img_share)
        // The cast assumes the ImageView holds a BitmapDrawable throughout, fallback included. The
        // wait ends only when the bitmap is as wide as the view.
        Backend.waitFor { (poster.drawable as BitmapDrawable).bitmap.width == poster.width }

        // saving waits for the storage permission: the first tap only asks for it
        val save = sheet.findViewById<View>(R.id.lin_save_to_phone)
        val resolver = shadowOf(activity.contentResolver)
        clickSlowly(save)
        // 107 is the request code the sheet asks with, and no insert is recorded yet.
        assertEquals(107, shadowOf(activity).lastRequestedPermission.requestCode)
        assertTrue(resolver.insertStatements.isEmpty())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Robolectric's media provider numbers the first picture 1; its own files need
        // --add-opens java.base/java.io on Java 17, so the picture is caught on its way there
        val gallery = ByteArrayOutputStream()
        // withAppendedId builds the URI of row 1 under EXTERNAL_CONTENT_URI, so the bytes written
        // for the first inserted picture land in gallery.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery)
        clickSlowly(save)
        // saved: the sheet closes
        Backend.waitFor { idle(); !sheet.isShowing }
        // single() also asserts that exactly one picture was inserted across both taps.
        val image = resolver.insertStatements.single().contentValues
        assertEquals("image/png", image.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // Decoding the caught bytes with ImageIO proves a whole PNG was written. Matching the view
        // width shows the cropped poster was saved.
        assertEquals(poster.width, ImageIO.read(gallery.toByteArray().inputStream()).width)

        // A fresh sheet is needed because saving closed the first one.
        val again = activity.openRow(3, "Share2FriendView")
        clickSlowly(again.findViewById(R.id.lin_wechat))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isShowing)
    }

    @Test
    fun unreachablePosterFallsBackToTheBundledPicture() {
        // nothing stores "share_poster": the built-in address, which can't be reached here
        SpUtil.initAndGet(app)!!.remove("share_poster")
        // Granted up front, so the first save tap saves at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val sheet = activity.openRow(3, "Share2FriendView")
        // The save below must wait until the load has failed, which the sheet logs under the
        // shareimg tag.
        Backend.waitFor { ShadowLog.getLogsForTag("shareimg").any { it.msg == "图片加载失败..." } }
        val gallery = ByteArrayOutputStream()
        shadowOf(activity.contentResolver)
            .registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery)
        clickSlowly(sheet.findViewById(R.id.lin_save_to_phone))
        Backend.waitFor { idle(); !sheet.isShowing }
        val bundled = BitmapFactory.decodeResource(activity.resources, R.mipmap.share_pic2)
        // The saved PNG must be as wide as R.mipmap.share_pic2 decoded by BitmapFactory, i.e. the
        // bundled picture uncropped.
        assertEquals(bundled.width, ImageIO.read(gallery.toByteArray().inputStream()).width)
    }

    @Test
    fun versionRowDownloadsTheUpdateAndOffersTheInstall() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val dialog = activity.openRow(6, "updateView")
        assertEquals("V1.2.0", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
        // Robolectric binds no service by itself: hand it the updater's service
        val service = Robolectric.buildService(UpdateService::class.java).create().get()
        // Maps the UpdateService component to this service's binder, so the app's bindService
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UpdateService::class.java), service.onBind(null))
        clickSlowly(dialog.findViewById(R.id.btn_to_update))

        // one task at a time, to see the progress notification before it is taken down
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val looper = shadowOf(Looper.getMainLooper())
        var progress = -1
        val end = System.currentTimeMillis() + 10_000
        // Ends when an activity is started or after 10 s of wall clock. When the looper is idle,
        // the 20 ms sleep gives the download thread time to post more work. Running single tasks
        // lets notification 23 be read between them.
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(20) else looper.runOneTask()
            notifications.getNotification(23)?.let { progress = it.extras.getInt(Notification.EXTRA_PROGRESS) }
        }
        // The last progress read must be 100; afterwards the notification is gone and the
        // foreground is stopped.
        assertEquals(100, progress)
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(shadowOf(service).isForegroundStopped)

        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install URI names app-1.2.0.apk in cacheDir through the fileprovider authority's
        // cache root.
        assertEquals("content://com.cylario.android.fileprovider/cache/app-1.2.0.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val apk = File(app.cacheDir, "app-1.2.0.apk").readBytes()
        // A fresh download of the same URL must match the saved file byte for byte.
        assertTrue(apk.contentEquals(URL(Backend.URL + "download/app-1.2.0.apk").readBytes()))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateFromAServerWithoutLengthOrRangesIsWholeAndAnErrorStatusFails() {
        val body = "the whole update package".toByteArray()
        // chunked replies (no length) that ignore the range; 404 for anything but app.apk
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") {
                it.sendResponseHeaders(if (it.requestURI.path == "/app.apk") 200 else 404, 0)
                it.responseBody.use { out -> out.write(body) }
            }
            start()
        }
        val url = "http://127.0.0.1:${server.address.port}/"
        // FileProvider keeps the roots of the JVM's first test, whose cache dir was another
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val service = Robolectric.buildService(UpdateService::class.java).create().get()
        // Five leftover bytes: if they were kept, the file would be 5 bytes plus the body, and the
        // check below requires exactly the body.
        File(app.cacheDir, "app.apk").writeBytes(ByteArray(5)) // a download broken off earlier
        service.startDownload(url + "app.apk", "update", 23)
        Backend.waitFor { shadowOf(app).nextStartedActivity != null }
        assertArrayEquals(body, File(app.cacheDir, "app.apk").readBytes())

        // gone.apk gets a 404, so this download must end in a toast and start no activity.
        service.startDownload(url + "gone.apk", "update", 23)
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "下载失败" }
        assertNull(shadowOf(app).nextStartedActivity)
        server.stop(0)
    }
}
