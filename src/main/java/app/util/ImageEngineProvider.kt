/*
 * Supplies the photo picker's ImageEngine, a Glide-backed loader built on the first request and
 * shared afterwards. Its three load methods hand each ImageView to Glide, which loads
 * asynchronously and ties the request to the given context's lifecycle. getCacheBitmap instead
 * waits for the decoded bitmap.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The picture loader the photo picker draws its thumbnails and previews with, backed by Glide.
 */
object ImageEngineProvider {
    /**
     * The default lazy is synchronized, so concurrent first calls still create one engine.
     */
    private val engine: ImageEngine by lazy { GlideEngine() }

    fun getImageEngine(): ImageEngine {
        return engine
    }

    private class GlideEngine : ImageEngine {
        override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
            Glide.with(context).load(uri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
        }

        override fun loadGifAsBitmap(context: Context, gifUri: Uri, imageView: ImageView) {
            // asBitmap decodes a GIF as a still image of its first frame, so no animation plays.
            Glide.with(context).asBitmap().load(gifUri).into(imageView)
        }

        override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView) {
            Glide.with(context).asGif().load(gifUri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
        }

        override fun getCacheBitmap(context: Context, uri: Uri, width: Int, height: Int): Bitmap {
            // submit(width, height).get() blocks until Glide finishes and throws if the load
            // fails. Glide refuses this wait on the main thread.
            return Glide.with(context).asBitmap().load(uri).submit(width, height).get()
        }
    }
}
