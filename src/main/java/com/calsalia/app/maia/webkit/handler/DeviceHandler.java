/*
 * Handles the "device" bridge message /audioOutput, which switches call audio between loudspeaker
 * and earpiece and then answers the page callback with status 0. The AudioManager is fetched on
 * first use and reused after that.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DeviceHandler implements IBridgehandler {
   public static final String HANDLER_NAME = "device";

   private static final String AUDIO_OUTPUT="/audioOutput";


   /**
    * Weakly held; handler returns false once the WebView has been collected.
    */
   private final WeakReference<IMaiaWebView> webViewReference;
   private Context context;

   /**
    * Kept for the QuickJs flag passed along with the reply.
    */
   private Message mMessage;

   private AudioManager audioManager;

   public DeviceHandler( Context context,IMaiaWebView webViewReference) {
      this.context =context;
      this.webViewReference = new WeakReference<>(webViewReference);
   }

   /**
    * Returns false for a null message, a null query map, a collected WebView or an unknown path.
    */
   @Override
   public boolean handler(Message message) {
      if (null == message) {
         return false;
      }
      mMessage = message;
      Map<String, String> queryMap = message.getQueryMap();
      if (null == queryMap) return false;
      IMaiaWebView maiaWebView = webViewReference.get();
      if (maiaWebView == null) return false;

      String path = message.getPath();
      switch (path) {
         case AUDIO_OUTPUT:
            String mode = queryMap.get("mode");
            String callback = queryMap.get("callback");
            // Only mode "1" selects the speaker; any other value, including a missing one, selects
            // the earpiece.
            setSpeakerphoneOn("1".equals(mode));
            // The reply always reports success, and the callback name is passed on as given.
            BridgeUtil.requestJsMethod(maiaWebView, callback, null, 0, "成功",
                    mMessage.isInvokeFromQuickJs());
            return true;
         default:
            break;
      }
      return false;
   }

   /**
    * 切换听筒和扬声器模式
    * @param speaker 是否走扬声器，false为听筒，true为扬声器
    */
   private void setSpeakerphoneOn(boolean speaker) {
      if (audioManager==null){
         audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      }
      if (speaker) {
         audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
         audioManager.setSpeakerphoneOn(true);
      } else {
         // The earpiece uses MODE_IN_COMMUNICATION from Lollipop on and MODE_IN_CALL below it.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
         } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
         }
         audioManager.setSpeakerphoneOn(false);
      }
      // Sets the voice-call stream to its current volume with flags 0, so the level stays the same
      // and no volume UI is shown.
      audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
   }
}
