package model;

/**
 * One item of the server's notificationList: the message text and its date
 */

public class MessageData {

    public String Message;
    public String NotificationDate;
}
