// Stand-in for the JPush SDK's local notification bean.
package cn.jpush.android.data;

public class JPushLocalNotification {

    public void setBuilderId(long builderId) {
    }

    public void setNotificationId(long notificationId) {
    }

    public void setTitle(String title) {
    }

    public void setContent(String content) {
    }

    public void setBroadcastTime(long broadcastTime) {
    }
}
