/*
 * Robolectric tests for FeedBackActivity, in both feedback and report mode, against Backend. They
 * cover sending text with picked pictures and a video, a failed upload and its retry, the input
 * when logged out, history paging with copy and attachment preview, saving from the preview and
 * attaching the crash log. The helpers write real PNG files with ImageIO and a video file under a
 * "video" folder. They answer the picker's activity result with a ClipData of file uris and read
 * back what the server stored through api/feedback/list, using the token that logIn() saved. Each
 * preview activity opened is kept in a list so that the @After can shut it down. Waits use
 * Backend.waitFor, and idle() advances the main looper 500 ms at a time.
 */
package com.cylario.android.feedback

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.util.CrashHandler
import app.util.LogWriter
import app.util.SpUtil
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.FeedBackActivity
import com.cylario.android.activity.LoginActivity
import com.cylario.android.activity.VideoPlayActivity
import com.cylario.android.adapter.FeedBackSelectAdapter
import com.cylario.android.zoompreview.CustomPreviewActivity
import com.cylario.android.zoompreview.UserFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Feedback and report (FeedBackActivity) with pictures, videos and the crash log, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FeedBackTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by logIn() and used by stored() to read the server's records as this user.
     */
    private var token = ""

    @Before
    fun setUp() {
        // Only Backend is reset here; the preferences keep the login of an earlier test unless a
        // test clears them, as loggedOutTapOnTheInputOpensLogin does.
        Backend.reset()
    }

    /**
     * 500 ms of looper time is enough for the adapter updates and dialog posts these tests wait
     * on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun logIn() {
        // The token is read after Backend.login so that it belongs to the current server state;
        // Backend.reset drops it.
        Backend.login(app)
        token = UserManager.getToken(app)
    }

    /**
     * The isReport extra selects report mode, which changes the title, the description shown and
     * the type sent.
     */
    private fun open(report: Boolean = false): FeedBackActivity = Robolectric.buildActivity(FeedBackActivity::class.java,
        Intent(app, FeedBackActivity::class.java).putExtra("isReport", report)).setup().get()

    /**
     * Writes an RGB PNG [width] pixels wide and 30 high into the cache dir; the widths are later
     * checked to see which pictures were scaled on upload.
     */
    private fun png(name: String, width: Int) =
        File(app.cacheDir, name).also { ImageIO.write(BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", it) }

    /** The screen tells a video by "/video/" in the picked uri (as in MediaStore's video uris). */
    private fun video() = File(app.cacheDir, "video/clip.mp4").also { it.parentFile!!.mkdirs(); it.writeBytes(ByteArray(2048) { 7 }) }

    /**
     * Generic findViewById so that a call states the view type it expects.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /**
     * Throws if the position is not laid out, which tells a missing row apart from a wrong one.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun history(activity: Activity) = activity.view<RecyclerView>(R.id.recyclerView)

    private fun tiles(activity: Activity) = activity.view<RecyclerView>(R.id.recycler_pic)

    /** Taps the add tile and answers the system picker the photo-picker opened with [files]. */
    private fun pick(activity: Activity, vararg files: File) {
        // The add tile is the last tile in the list, so it sits at itemCount - 1.
        tiles(activity).row(tiles(activity).adapter!!.itemCount - 1).findViewById<View>(R.id.card_add).performClick()
        idle()
        // The add tile launched the picker with startActivityForResult; the shadow returns that
        // intent so it can be answered.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        // The first uri creates the ClipData and the rest are added as items, the way a
        // multi-select picker returns them.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = clip })
        idle()
    }

    private fun send(activity: Activity, text: String) {
        activity.view<EditText>(R.id.et_feedback_info).setText(text)
        // No idle here: callers wait for the server round trip or check a toast themselves.
        activity.view<View>(R.id.btn_confirm).performClick()
    }

    /** Page 1 of the user's feedback (type "1") or reports ("2") as the server keeps them. */
    private fun stored(type: String) = Backend.post("api/feedback/list", mapOf("page" to "1", "type" to type), token)
        .getAsJsonObject("data").getAsJsonArray("items").map { it.asJsonObject }

    /**
     * Each preview is kept so that closePreviews() can destroy it at the end of the test.
     */
    private val previews = mutableListOf<ActivityController<CustomPreviewActivity>>()

    /** Its pages stay on the (static) EventBus until the screen goes. */
    @After
    fun closePreviews() {
        // Pausing and stopping before destroy runs the same lifecycle steps as leaving the screen,
        // so the pages come off EventBus.
        previews.forEach { it.pause().stop().destroy() }
    }

    private fun preview(intent: Intent): CustomPreviewActivity =
        Robolectric.buildActivity(CustomPreviewActivity::class.java, intent).setup().also { previews += it }.get().also { idle() }

    /**
     * The pager's pages are the UserFragments that the preview's fragment manager holds.
     */
    private fun CustomPreviewActivity.pages() = supportFragmentManager.fragments.filterIsInstance<UserFragment>()

    @Test
    fun sendsTextWithPicturesAndVideo() {
        logIn()
        val activity = open()
        // The server starts with one feedback item, so one row means the history has loaded.
        Backend.waitFor { history(activity).adapter!!.itemCount == 1 }
        val clip = video()
        pick(activity, png("big.png", 3840), png("small.png", 40), clip)
        assertEquals(3, tiles(activity).adapter!!.itemCount) // all slots taken: no add tile
        send(activity, "图片打不开")
        // A second row means the upload and the post both finished and the history was reloaded.
        Backend.waitFor { history(activity).adapter!!.itemCount == 2 }

        val sent = stored("1")[0]
        assertEquals("图片打不开", sent["content"].asString)
        val files = sent["files"].asJsonArray.map { it.asString }
        // The video goes up unchanged, byte for byte.
        assertArrayEquals(clip.readBytes(), URL(files.single { it.endsWith(".mp4") }).readBytes())
        // the pictures as uploaded: the big one scaled into 1920x1920
        assertEquals(listOf(40, 1920), files.filter { it.endsWith(".png") }.map { ImageIO.read(URL(it)).width }.sorted())
        // After the send, the new item is at the top with its attachment link visible, the input
        // is empty and only the add tile is left.
        idle()
        val top = history(activity).row(0)
        assertEquals("图片打不开", top.findViewById<TextView>(R.id.tv_feedback_content).text.toString())
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.lin_watch_extra).visibility)
        assertEquals("", activity.view<EditText>(R.id.et_feedback_info).text.toString())
        assertEquals(1, tiles(activity).adapter!!.itemCount)
    }

    @Test
    fun failedUploadStopsTheSendAndARetryStartsAfresh() {
        logIn()
        val activity = open()
        Backend.waitFor { history(activity).adapter!!.itemCount == 1 }
        pick(activity, png("shot.png", 40))
        Backend.reset() // the server no longer knows the stored login
        send(activity, "再试一次")
        // The stored login is unknown after the reset, so the upload fails and the toast reports
        // the token error.
        Backend.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("token获取失败") == true }
        // The failed send leaves the history unchanged.
        assertEquals(1, history(activity).adapter!!.itemCount)
        logIn()
        // The same tap again after logging in; the picture is still picked.
        activity.view<View>(R.id.btn_confirm).performClick()
        Backend.waitFor { history(activity).adapter!!.itemCount == 2 }
        // The stored item has a single file, so nothing from the failed attempt was added to the
        // retry.
        assertEquals(1, stored("1")[0]["files"].asJsonArray.size())
    }

    @Test
    fun loggedOutTapOnTheInputOpensLogin() {
        SpUtil.initAndGet(app)!!.put("userId", "") // the preferences outlive a test here
        val controller = Robolectric.buildActivity(FeedBackActivity::class.java).setup()
        val activity = controller.get()
        val input = activity.view<EditText>(R.id.et_feedback_info)
        // Logged out, the input does not take focus; a tap sends the user to login instead.
        assertFalse(input.isFocusableInTouchMode)
        input.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // back from the login screen logged in: the history loads and the input takes text
        logIn()
        // Coming back to the screen lets it see the login, load the history and make the input
        // editable.
        controller.pause().stop().restart().start().resume()
        Backend.waitFor { history(activity).adapter!!.itemCount == 1 }
        assertTrue(input.isFocusableInTouchMode)
    }

    @Test
    fun reportSendsType2AndShowsTheConfiguredText() {
        logIn()
        // The report description comes from the server's config.
        val des = Backend.get("api/config").getAsJsonObject("data")["report_des"].asString
        SpUtil.initAndGet(app)!!.put("report_des", des) // as the home screen stores the config
        // An older report seeded for this user; the list below must show it and not the feedback
        // item.
        Backend.post("api/feedback", mapOf("content" to "旧举报", "type" to "2"), token)
        val activity = open(report = true)
        assertEquals("举报", activity.view<TextView>(R.id.tv_title).text.toString())
        assertEquals(des, activity.view<TextView>(R.id.tv_report_des).text.toString())
        Backend.waitFor { history(activity).adapter!!.itemCount == 1 } // reports only, not the seed's feedback

        // An empty report is refused with a toast before anything is sent.
        send(activity, "")
        assertEquals("举报内容不能为空", ShadowToast.getTextOfLatestToast())
        send(activity, "内容违规")
        Backend.waitFor { history(activity).adapter!!.itemCount == 2 }
        // The server lists reports newest first.
        assertEquals(listOf("内容违规", "旧举报"), stored("2").map { it["content"].asString })
    }

    @Test
    fun historyPagesCopiesAndOpensAttachments() {
        logIn()
        // With the server's own item, the ten added here and the one with a file below, the
        // history holds 12 items, which the screen fetches as a page of 10 and then a page of 2.
        repeat(10) { Backend.post("api/feedback", mapOf("content" to "反馈$it", "type" to "1"), token) }
        val picture = Backend.URL + "media/color/264653.png"
        Backend.post("api/feedback", mapOf("content" to "带附件", "type" to "1", "files" to "[\"$picture\"]"), token)
        val activity = open()
        val list = history(activity)
        Backend.waitFor { list.adapter!!.itemCount == 10 }
        val refresh = activity.view<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoLoadMore()
        Backend.waitFor { list.adapter!!.itemCount == 12 }
        idle()
        refresh.autoLoadMore()
        // A third load has nothing left and says so in a toast, leaving 12 rows.
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "已加载全部内容" }
        idle()
        assertEquals(12, list.adapter!!.itemCount)
        // The oldest row, from the server's seed, carries a reply; row 0, which has none, shows
        // the waiting text instead.
        assertEquals("客服：收到，下周会上新。", list.row(11).findViewById<TextView>(R.id.tv_feedback_reply).text.toString())
        assertEquals("请等待回复", list.row(0).findViewById<TextView>(R.id.tv_feedback_reply).text.toString())
        // A row without files hides the link to its attachments.
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.lin_watch_extra).visibility)

        // A long press on the content copies it to the clipboard and confirms with a toast.
        list.row(0).findViewById<View>(R.id.tv_feedback_content).performLongClick()
        assertEquals("带附件", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
        list.row(0).findViewById<View>(R.id.lin_watch_extra).performClick()
        // The attachment link opens the preview, whose only page is the stored picture.
        assertEquals(listOf(picture), preview(shadowOf(activity).nextStartedActivity).pages().map { it.beanViewInfo.url })
    }

    @Test
    fun previewSavesTheShownPictureAndOpensTheVideo() {
        logIn()
        val activity = open()
        // Four files against three slots: the fourth is dropped, so the tiles hold the first three
        // in order.
        val shots = listOf(png("one.png", 40), png("two.png", 50), video(), png("four.png", 60))
        pick(activity, *shots.toTypedArray())
        val picked = shots.take(3).map { it.path }
        assertEquals(picked, (tiles(activity).adapter as FeedBackSelectAdapter).dataList.map { it.url }) // 3 slots
        tiles(activity).row(0).findViewById<View>(R.id.img_select).performClick()
        val preview = preview(shadowOf(activity).nextStartedActivity)
        // The pager has created pages only for the tapped picture and its neighbour.
        assertEquals(picked.take(2), preview.pages().map { it.beanViewInfo.url }) // the tapped one and its neighbour

        val saved = ByteArrayOutputStream()
        // Gives the insert into MediaStore images an output stream at the uri with id 1, so that
        // the saved bytes can be read.
        shadowOf(app.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved)
        preview.view<View>(R.id.lin_save_to_phone).performClick()
        Backend.waitFor { saved.size() > 0 }
        // The save writes off the main thread; the wall-clock sleep and the idle let it finish
        // before the insert count is checked.
        Thread.sleep(500)
        idle()
        assertEquals(1, shadowOf(app.contentResolver).insertStatements.size) // the page shown only
        // Bytes 1 to 3 of a PNG file spell PNG, so the shown picture was saved as a PNG.
        assertEquals("PNG", String(saved.toByteArray(), 1, 3))

        // Page 2 is the video, which offers a play button instead of a picture.
        preview.view<ViewPager>(R.id.viewpager).currentItem = 2
        idle()
        val videoPage = preview.pages().single { it.beanViewInfo.videoUrl != null }
        videoPage.requireView().findViewById<View>(R.id.btnVideo).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        // The video opens in VideoPlayActivity with the picked file's path as its url.
        assertEquals(shots[2].path, play.getStringExtra("url"))
        // deleting a tile frees a slot: the add tile is back
        tiles(activity).row(0).findViewById<View>(R.id.btn_del).performClick()
        idle()
        // The two remaining paths are followed by the add tile's entry in dataList.
        assertEquals(picked.drop(1) + "", (tiles(activity).adapter as FeedBackSelectAdapter).dataList.map { it.url })
    }

    @Test
    fun crashLogIsAttachedAfterConsent() {
        logIn()
        val activity = open(report = true)
        // the app installed the handler at its start; put it in front of one that ends the
        // process the way the system's does, and sees what was written by then
        val log = File(LogWriter.getLogFilePath())
        var written = ""
        // Stands in for the system's handler, which ends the process: it records what the log file
        // held when the crash reached it.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> written = log.readText() }
        CrashHandler.getInstance().init()
        // join waits for the crash to be handled before the log is checked.
        Thread { throw IllegalStateException("feedback test crash") }.apply { start(); join() }
        assertTrue("feedback test crash" in written)

        val box = activity.view<CheckBox>(R.id.checkbox)
        // The consent dialog is a DialogFragment added under the tag "warm".
        fun consent() = (activity.supportFragmentManager.findFragmentByTag("warm") as DialogFragment).requireView()
        box.performClick()
        idle()
        consent().findViewById<View>(R.id.img_close).performClick()
        idle()
        // Closing the dialog without agreeing leaves the box unticked, so no log is attached.
        assertFalse(box.isChecked) // closed without consent: no log
        box.performClick()
        idle()
        consent().findViewById<View>(R.id.btn_know).performClick()
        idle()
        // Agreeing ticks the box, so the log goes with the next report.
        assertTrue(box.isChecked)
        send(activity, "闪退了")
        Backend.waitFor { history(activity).adapter!!.itemCount == 1 }
        // The report stores a log_file url whose contents include the crash's message.
        assertTrue("feedback test crash" in String(URL(stored("2")[0]["log_file"].asString).readBytes()))
    }
}
