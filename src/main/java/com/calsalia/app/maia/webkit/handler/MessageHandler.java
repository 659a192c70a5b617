/*
 * Turns three bridge routes into system intents. "/sms" opens a text composer for "receivers" with
 * "message" as the body, "/tel" opens the dialer with "phone", and "/email" opens a mail composer
 * with receivers, subject and content. Query values are used as read, and when no app handles the
 * intent the user sees a toast and the page gets no callback. The three known paths return true
 * and all others return false.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;

/**
 *  <pre>
 *     desc   : 短信、拨号、邮件路由
 *  </pre>
 */
public class MessageHandler implements IBridgehandler {

    /**
     * 消息
     */
    public final static String HANDLER_NAME = "message";
    /**
     * 发送短信
     */
    private final static String SMS = "/sms";
    /**
     * 拨号
     */
    private final static String TEL = "/tel";
    /**
     * 邮箱
     */
    private final static String EMAIL = "/email";

    /**
     * Used both to start each activity and to show the toasts.
     */
    private Context context;

    public MessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean handler(Message message) {
        switch (message.getPath()) {
            case SMS: {
                //发送短信
                Uri sms = Uri.parse("smsto:"+message.getQueryMap().get("receivers")); //创建一个URI
                Intent smsIntent = new Intent();                                      //创建Intent对象
                smsIntent.setAction(Intent.ACTION_SENDTO);                            //设置Action
                smsIntent.putExtra("sms_body",message.getQueryMap().get("message"));  //将要发送的短信内容加入到intent当中
                smsIntent.setType("vnd.android-dir/mms-sms");                            //设置类型为短信格式

                // Intent.setData clears any type set before it, so this intent resolves by the
                // smsto: URI alone; swapping these two calls would change that.
                smsIntent.setData(sms);                                              //设置数据

                try {
                    context.startActivity(smsIntent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show(context, "找不到发送短信的应用");
                }
            }
            break;
            case TEL: {
                //打开拨号界面
                Intent intent2 = new Intent(Intent.ACTION_DIAL);
                // A missing "phone" value is concatenated as the text "null", which gives
                // "tel:null".
                intent2.setData(Uri.parse("tel:" + message.getQueryMap().get("phone")));
                try {
                    context.startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show(context, "找不到拨号的应用");
                }
            }
            break;
            case EMAIL: {
                //发送邮箱
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"+message.getQueryMap().get("receivers")));
                intent.putExtra(Intent.EXTRA_SUBJECT, message.getQueryMap().get("subject"));
                intent.putExtra(Intent.EXTRA_TEXT, message.getQueryMap().get("content"));
                // Unlike the other two routes, which catch ActivityNotFoundException, this one
                // checks for a handling activity before starting.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    ToastUtils.show(context, "找不到打开邮件的应用");
                }
            }
            break;
            default:
                return false;
        }
        return true;
    }
}
