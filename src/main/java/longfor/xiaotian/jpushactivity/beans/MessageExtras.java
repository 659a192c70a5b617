/*
 * Plain holder with public fields for a push notification's id, title, content, extras and
 * platform.
 */
package longfor.xiaotian.jpushactivity.beans;

public class MessageExtras {

	public String notificationMsgId;
	public String notificationTitle;
	public String notificationContent;
	public String notificationExtras;
	public int platform;
	
}
