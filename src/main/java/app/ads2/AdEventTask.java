/*
 * Relays full-screen ad callbacks to one of two receivers chosen by kind. Kinds 0 and 1 report the
 * fullscreen or the rewarded unit of a shared AdvertisingManagerImpl to native code through its
 * static methods, and every other kind forwards opened and closed events to a j_2 listener. For
 * the manager kinds each callback reads the unit id and native handle from the manager. On
 * dismissal or show failure it also sets that unit's ad field to null before the native calls, so
 * after a close the manager holds no ad for that unit.
 */
package app.ads2;

import com.google.android.gms.common.internal.Preconditions;

import android.os.RemoteException;

import com.e1c.mobile.ads.google.AdvertisingManagerImpl;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.internal.ads.P9_2;
import com.google.android.gms.internal.ads.sa_2;
import com.google.android.gms.internal.ads.xp;

import p2.j_2;

public final class AdEventTask extends FullScreenContentCallback {
   /**
    * Chooses the branch in every callback: 0 and 1 take the manager branches and any other value
    * takes the adapter branch. The adapter constructor always sets 2.
    */
   public final int kind;
   /**
    * Holds either an AdvertisingManagerImpl or a j_2. Each callback casts it according to kind, so
    * a kind that does not match the stored type makes the cast throw ClassCastException.
    */
   public final Object target;

   public AdEventTask(AbstractAdViewAdapter adapter, j_2 listener) {
      this.kind = 2;
      this.target = listener;
   }

   /**
    * kind must be 0 or 1 here, because any other value routes callbacks to the adapter branch,
    * which casts the manager to j_2.
    */
   public AdEventTask(AdvertisingManagerImpl manager, int kind) {
      this.kind = kind;
      this.target = manager;
   }

   @Override
   public final void onAdDismissedFullScreenContent() {
      switch (this.kind) {
         case 0:
            AdvertisingManagerImpl manager = (AdvertisingManagerImpl)this.target;
            // The fullscreen ad is dropped first, then status 0 and a close with amount 0 are
            // reported for the same banner id and handle.
            manager.fullscreenAd = null;
            String bannerId = manager.fullscreenBannerId;
            long handle = manager.nativeHandle;
            AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(handle, bannerId, 0);
            AdvertisingManagerImpl.NativeOnAdUnitClosed(handle, manager.fullscreenBannerId, 0, "");
            break;
         case 1:
            manager = (AdvertisingManagerImpl)this.target;
            manager.rewardedAd = null;
            String videoId = manager.rewardedVideoId;
            long rewardHandle = manager.nativeHandle;
            AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(rewardHandle, videoId, 0);
            // With a reward, the close carries its amount and type.
            RewardItem reward = manager.rewardedListener;
            rewardHandle = manager.nativeHandle;
            if(reward != null) {
               String closedVideoId = manager.rewardedVideoId;
               int amount = reward.getAmount();

               String type = manager.rewardedListener.getType();

               AdvertisingManagerImpl.NativeOnAdUnitClosed(rewardHandle, closedVideoId, amount, type);
               // Clearing the reward means a later dismissal with no new reward takes the else
               // branch. For example, a stored reward of amount 10 is reported once with 10 and
               // its type, and the next close reports 0.
               manager.rewardedListener = null;
            } else {
               AdvertisingManagerImpl.NativeOnAdUnitClosed(rewardHandle, manager.rewardedVideoId, 0, "");
            }
            break;
         default:
            // getClass() throws NullPointerException on a null target before the thread check
            // runs. The target must be a j_2 that is also an xp.
            xp adapterListener = (xp)((j_2)this.target);
            adapterListener.getClass();
            // Throws unless called on the main thread, so the SDK must deliver this callback
            // there.
            Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
            sa_2.m("Adapter called onAdClosed.");

            try {
               ((P9_2)adapterListener.b).a0();
            } catch (RemoteException e) {
               // A failed remote call is handed to sa_2.u with this message and not rethrown, so
               // the callback still returns normally.
               sa_2.u("#007 Could not call remote method.", e);
            }
      }

   }

   @Override
   public void onAdFailedToShowFullScreenContent(AdError error) {
      // This differs from the dismissal in never reporting a reward and in doing nothing for the adapter kind.
      switch (this.kind) {
         case 0:
            AdvertisingManagerImpl manager = (AdvertisingManagerImpl)this.target;
            manager.fullscreenAd = null;
            String unitId = manager.fullscreenBannerId;
            long handle = manager.nativeHandle;
            AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(handle, unitId, 0);
            AdvertisingManagerImpl.NativeOnAdUnitClosed(handle, manager.fullscreenBannerId, 0, "");
            break;
         case 1:
            manager = (AdvertisingManagerImpl)this.target;
            manager.rewardedAd = null;
            unitId = manager.rewardedVideoId;
            handle = manager.nativeHandle;
            AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(handle, unitId, 0);
            AdvertisingManagerImpl.NativeOnAdUnitClosed(handle, manager.rewardedVideoId, 0, "");
      }

   }

   @Override
   public final void onAdShowedFullScreenContent() {
      switch (this.kind) {
         case 0:
            AdvertisingManagerImpl manager = (AdvertisingManagerImpl)this.target;
            // Reports status 3 for the shown unit. Unlike dismissal, nothing in the manager is
            // cleared.
            AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.fullscreenBannerId, 3);
            break;
         case 1:
            manager = (AdvertisingManagerImpl)this.target;
            AdvertisingManagerImpl.NativeOnAdUnitChangedStatus(manager.nativeHandle, manager.rewardedVideoId, 3);
            break;
         default:
            xp adapterListener = (xp)((j_2)this.target);
            // Same null check, main-thread check and RemoteException handling as the dismissal
            // path, but this path calls j0 instead of a0.
            adapterListener.getClass();
            Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
            sa_2.m("Adapter called onAdOpened.");

            try {
               ((P9_2)adapterListener.b).j0();
            } catch (RemoteException e) {
               sa_2.u("#007 Could not call remote method.", e);
            }
      }

   }
}
