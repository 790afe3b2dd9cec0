/*
 * Implements several unrelated callbacks for media, maps, encoding, digests and service lookup on
 * one class. Of its methods, only createDigest reads kind. Most methods forward straight to an
 * Android or app API and keep no state. The companion holds a nullable instance slot and a default
 * instance of kind 17, built when the companion is first initialized.
 */
package app.util

import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.util.Base64
import app.callback.Callback
import app.callbacks.UpdateListener
import app.codec.ProfileCallbackAdapter
import app.compass.CompassStateHandler
import app.context.ContextHolder
import app.credential.ResponseResult
import app.digest.DigestContainer
import app.encoding.Encoder
import app.events.LocationEventBus
import app.grs.GrsUrlResolver
import app.logging.SecureLog
import app.map.MapViewDelegate
import app.pool.ResultListener
import app.resource.ResourceHandler
import app.theme.CompassTheme
import app.video.MediaInitializer
import com.huawei.wisesecurity.ucs.credential.outer.GrsCapability
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import ru.pelraro.maps.sdk.views.CompassView

class MultiPurposeHelper(@JvmField val kind: Int) :
  ResultListener,
  CompassStateHandler,
  GrsCapability,
  Encoder,
  MediaInitializer,
  UpdateListener,
  ResourceHandler {

  /**
   * The adapter argument is not used; this constructor always creates a helper of kind 7.
   */
  constructor(adapter: ProfileCallbackAdapter) : this(7)

  /**
   * Reads only the asset's byte range of the shared file descriptor: length bytes starting at
   * startOffset. o must be an AssetFileDescriptor, or the cast throws.
   */
  override fun setDataSourceFromDescriptor(extractor: MediaExtractor, o: Any) {
    val descriptor = o as AssetFileDescriptor
    extractor.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
  }
  override fun applyCompassState(
    view: CompassView?,
    viewDelegate: MapViewDelegate?,
    eventBus: LocationEventBus?,
    callback: Callback?
  ) {
    if (view != null) {
      view.setState(CompassTheme.Blue)
      view.e.c(0f)
    }
    // Bearing following is turned on whenever a delegate is given, even when view is null.
    // eventBus and callback are not used.
    viewDelegate?.followBearing(true)
  }
  /**
   * Flag 2 is Base64.NO_WRAP, so the result is a single line with no line breaks.
   */
  override fun encode(bytes: ByteArray?): String? =
    Base64.encodeToString(bytes, 2)
  /**
   * Kind 0 gives a PooledObject. Every other kind wraps a SHA-256 MessageDigest, and the checked
   * NoSuchAlgorithmException is rethrown unchecked, since every Java platform must provide
   * SHA-256.
   */
  override fun createDigest(): Any = when (kind) {
    0 -> PooledObject()
    else -> try {
      DigestContainer(MessageDigest.getInstance("SHA-256"))
    } catch (e: NoSuchAlgorithmException) {
      throw RuntimeException(e)
    }
  }
  override fun setRetrieverDataSource(retriever: MediaMetadataRetriever, o: Any) {
    val assetFd = o as AssetFileDescriptor
    retriever.setDataSource(assetFd.fileDescriptor, assetFd.startOffset, assetFd.length)
  }
  /**
   * Resolves through the process-wide ContextHolder context, passing service and level through
   * unchanged.
   */
  override fun synGetGrsUrl(service: String, level: String): String {
      SecureLog.debug()
      return GrsUrlResolver.resolve(
          ContextHolder.getContext(),
          service,
          level
      )
  }
  override fun onPurchasesUpdated(result: ResponseResult, list: List<*>?) {
  }
  companion object {
    @JvmField
    var instance: MultiPurposeHelper? = null
    @JvmField
    val defaultInstance: MultiPurposeHelper = MultiPurposeHelper(17)
  }
}
