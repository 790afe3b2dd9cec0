/*
 * Holds one int value and a kind fixed by the constructor, and kind chooses what the interface
 * methods do. a_7 passes value to one method of the target picked by kind, c returns value, b
 * always returns 0, and toFlags maps value through a fixed table. p_3 builds a HandlerThread whose
 * name prefix depends on kind.
 */
package app.compat;

import android.content.Context;
import android.os.HandlerThread;

import M2.c_2;

import com.google.android.gms.internal.ads.nh;
import com.google.android.gms.internal.ads.pD;
import com.google.android.gms.internal.ads.so;
import com.google.android.gms.internal.ads.ss;
import com.google.android.gms.internal.ads.ue;
import com.google.android.gms.internal.ads.vC;
import com.google.android.gms.internal.ads.wC;

public final class CodecTaskAdapter implements c_2, nh, so, ss {
   public final int kind;
   /**
    * Stays 0 when built with only a kind. The copy constructor takes it from the other instance.
    */
   public int value;

   public CodecTaskAdapter(CodecTaskAdapter other) {
      this.kind = 8;
      this.value = other.value;
   }

   public CodecTaskAdapter(vC source, int value) {
      this.kind = 10;
      this.value = value;
   }

   public CodecTaskAdapter(vC source, int value, long time) {
      this.kind = 9;
      this.value = value;
   }

   public CodecTaskAdapter(vC source, int value, ue first, ue second) {
      this.kind = 11;
      this.value = value;
   }

   public CodecTaskAdapter(int value, int kind) {
      this.kind = kind;
      this.value = value;
   }

   public CodecTaskAdapter(int kind) {
      this.kind = kind;
   }

   @Override
   public void a_7(Object target) {
      // Kind 6 casts the target to e_2 and calls C1; kinds 9 and 10 call P and p0 on a wC. Every
      // other kind, such as 8 or 11, calls n on a wC, so its target must be a wC.
      switch(this.kind) {
      case 6:
         ((com.google.android.gms.ads.internal.overlay.e_2)target).C1(this.value);
         return;
      case 9:
         ((wC)target).P(this.value);
         return;
      case 10:
         ((wC)target).p0(this.value);
         return;
      default:
         ((wC)target).n(this.value);
      }
   }

   @Override
   public int b(Context context, String name, boolean flag) {
      return 0;
   }

   @Override
   public int c(Context context, String name) {
      return this.value;
   }

   public int toFlags() {
      int flags;
      // For example, value 29 gives 12 and 42 gives 16. Any value not listed, including the
      // default 0, gives 0.
      switch(this.value) {
      case 2:
         flags = 10;
         break;
      case 5:
         flags = 11;
         break;
      case 29:
         flags = 12;
         break;
      case 42:
         flags = 16;
         break;
      case 22:
         flags = 1073741824;
         break;
      case 23:
         flags = 15;
         break;
      default:
         flags = 0;
      }

      return flags;
   }

   @Override
   public Object p_3() {
      // Only kind 12 gets the async-adapter prefix. The thread is named with what pD.f returns for
      // value and prefix, and it is returned unstarted, so the caller must start it.
      switch(this.kind) {
      case 12:
         return new HandlerThread(pD.f(this.value, "ExoPlayer:MediaCodecAsyncAdapter:"));
      default:
         return new HandlerThread(pD.f(this.value, "ExoPlayer:MediaCodecQueueingThread:"));
      }
   }
}
