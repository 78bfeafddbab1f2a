package com.lornedex.yanglao.publics.event;

/**
 * Posted on the EventBus when the password has been reset, so the login screen can ask for the new one.
 */
public class PasswordResetEvent {
}
