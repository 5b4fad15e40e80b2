/*
 * On each broadcast, removes the incoming-call observer left by the previous broadcast from
 * AVChatManager and registers a new one, so repeated broadcasts leave only the latest observer
 * active. When a call arrives while the phone's call state is not IDLE, the observer sends a
 * control command for that chat and shows nothing. Otherwise it shows a dialog whose reject button
 * hangs up through VideoChatActivity and whose accept button opens VideoChatActivity with the call
 * data.
 */
package com.bradetro.caibian.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.bradetro.caibian.im.VideoChatActivity;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.rentelin.living.receiver.PhoneCallStateObserver;

public class InComingCallReceiver extends BroadcastReceiver {
    // the observer registered last; a later broadcast replaces it
    private static Observer<AVChatData> observer;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The field is static, so it outlives each receiver instance; unregistering it first keeps
        // every broadcast from adding another observer that would raise its own dialog.
        if (observer != null) {
            AVChatManager.getInstance().observeIncomingCall(observer, false);
        }
        // The assignment keeps the new observer so the next broadcast can remove it.
        AVChatManager.getInstance().observeIncomingCall(observer = new Observer<AVChatData>() {

            @Override
            public void onEvent(final AVChatData data) {

                if (PhoneCallStateObserver.getInstance().getPhoneCallState()!= PhoneCallStateObserver.PhoneCallStateEnum.IDLE) {
                    // 有电话正在呼入或通话中，不能接听网络通话
                    AVChatManager.getInstance().sendControlCommand(data.getChatId(), (byte) 9, null);
                } else {
                    //显示来电提醒
                    Log.w("77777", "" + data.getPushSound());

                    // The dialog uses the Context from the broadcast that registered this
                    // observer, captured by the anonymous class.
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);

                    builder.setTitle("收到来电");
                    builder.setMessage(data.getAccount()+"邀请您加入聊天？");

                    builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VideoChatActivity.hangUP(data);
                        }
                    });
                    builder.setPositiveButton("接听", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent=new Intent(context, VideoChatActivity.class);
                            // This putExtra overload only accepts Parcelable or Serializable
                            // values, so AVChatData travels to the activity as one of those.
                            intent.putExtra("data",data);
                            context.startActivity(intent);
                        }
                    });
                    builder.show();

                }

            }
        }, true);
    }
}
