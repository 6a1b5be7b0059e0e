package com.motorola.audiomonitor.actions.utils.notification;

/* package */class NotificationStub {
}
