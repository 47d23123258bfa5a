// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
// which is not available here. Holds a message's data map and optional notification part; the
// constructors let a caller (the push service's replacement, or a test) build a message.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data;
	private final Notification notification;

	/**
	 * @param data the message's key/value data, copied; null gives an empty map
	 * @param notification the notification part, or null for a data-only message
	 */
	public RemoteMessage(Map<String, String> data, Notification notification) {
		this.data = Collections.unmodifiableMap(data == null ? new HashMap<String, String>() : new HashMap<String, String>(data));
		this.notification = notification;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String title;
		private final String body;
		private final String titleLocalizationKey;
		private final String[] titleLocalizationArgs;
		private final String bodyLocalizationKey;
		private final String[] bodyLocalizationArgs;
		private final String clickAction;
		private final String color;
		private final String icon;
		private final String sound;
		private final String tag;

		public Notification(String title, String body) {
			this(title, body, null, null, null, null, null, null, null, null, null);
		}

		public Notification(String title, String body, String titleLocalizationKey, String[] titleLocalizationArgs,
				String bodyLocalizationKey, String[] bodyLocalizationArgs, String clickAction, String color,
				String icon, String sound, String tag) {
			this.title = title;
			this.body = body;
			this.titleLocalizationKey = titleLocalizationKey;
			this.titleLocalizationArgs = titleLocalizationArgs;
			this.bodyLocalizationKey = bodyLocalizationKey;
			this.bodyLocalizationArgs = bodyLocalizationArgs;
			this.clickAction = clickAction;
			this.color = color;
			this.icon = icon;
			this.sound = sound;
			this.tag = tag;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}

		public String getTitleLocalizationKey() {
			return titleLocalizationKey;
		}

		public String[] getTitleLocalizationArgs() {
			return titleLocalizationArgs;
		}

		public String getBodyLocalizationKey() {
			return bodyLocalizationKey;
		}

		public String[] getBodyLocalizationArgs() {
			return bodyLocalizationArgs;
		}

		public String getClickAction() {
			return clickAction;
		}

		public String getColor() {
			return color;
		}

		public String getIcon() {
			return icon;
		}

		public String getSound() {
			return sound;
		}

		public String getTag() {
			return tag;
		}
	}
}
