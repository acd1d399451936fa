/*
 * Turns incoming cloud messages into a system notification, and stores each new registration token
 * and sends it to a web server. A data payload whose "code" matches a string resource named
 * fcm_msg_<code> takes precedence; otherwise the notification payload's title and body are used.
 * For a new token, the service subscribes to the app's topic. Once that succeeds, it posts the
 * upload on a Handler; 2000 ms later the upload runs an HTTP GET on a thread of its own. Every
 * notification is posted with id 1, so each new one replaces the previous one.
 */
package net.gallatia.ozlotto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("ALL")
public class FCMMessagingService extends FirebaseMessagingService {
	/**
	 * The delayed upload reads this field when it runs, not when it is posted, so it sends
	 * whatever token was stored last.
	 */
	private String token;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Set when the data payload produced a notification, so the notification payload does not
		// post a second one.
		boolean isNotify = false;
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Resources res= getResources();
			String fcmCode = remoteMessage.getData().get("code");
			if (fcmCode != null) {
				// Example: code "5" looks up the string resource fcm_msg_5 in this package.
				String resKey = "fcm_msg_" + fcmCode;
				int resId = res.getIdentifier(resKey, "string", getPackageName());
				// A code without its string (resId 0) leaves the message to the notification payload.
				if (resId != 0) {
					sendNotification(res.getString(resId), res.getString(R.string.fcm_title));
					isNotify = true;
				}
			}
		}
		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			if(!isNotify) sendNotification(remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getTitle());
		}
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		// The token is kept in a field and in AppSettings. Registration with the server happens
		// only when task.isSuccessful() is true, 2000 ms later.
		this.token = token;
		AppSettings.getInstance().setTokenId(token);
		FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic)).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if(!task.isSuccessful()) {}
				else {
					Runnable regTokenToServer = new Runnable() {
						@Override
						public void run() {
							sendRegistrationToServer(FCMMessagingService.this.token);
						}
					};

					// new Handler() binds to the looper of the calling thread; Task listeners
					// added without an executor run on the main thread, so the upload is posted
					// there.
					Handler handler = new Handler();
					handler.postDelayed(regTokenToServer, 2000);

				}
			}
		});
	}

	/**
	 * Tapping opens MainActivity, clearing any activities above an existing instance. On API 26+
	 * the channel is created again with the message body as its description, and the colour is
	 * set. Older versions set the sound on the builder instead.
	 */
	private void sendNotification(String messageBody, String title) {
		long millis = System.currentTimeMillis();
		String CHANNEL_ID= getResources().getString(R.string.default_notification_channel_id);
		Uri sound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Android's pattern reads wait 100 ms, vibrate 100 ms, pause 200 ms.
		long[] vibratePattern= {100, 100, 200};
		Intent intent= new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// From Android 12 on, a target of 31 or more must say whether the intent is mutable.
		PendingIntent pendingIntent= PendingIntent.getActivity(this,
				0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder notificationBuilder= null;
		NotificationManager notificationManager= (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
		// Nothing is posted if the notification service is unavailable.
		if(notificationManager != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelName= getResources().getString(R.string.fcm_channel_name);
				NotificationChannel channel= new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
				channel.enableVibration(true);
				channel.setVibrationPattern(vibratePattern);
				channel.setShowBadge(true);
				channel.canShowBadge();
				channel.setDescription(messageBody);
				notificationManager.createNotificationChannel(channel);
				notificationBuilder= new Notification.Builder(this, CHANNEL_ID)
						.setAutoCancel(true)
						.setContentTitle(title)
						.setChannelId(CHANNEL_ID)
						.setContentText(messageBody)
						.setContentIntent(pendingIntent)
						.setColor(ContextCompat.getColor(getApplicationContext(), R.color.fcm_color))
						.setSmallIcon(getNotificationIcon())
						.setWhen(millis);

			} else {
				notificationBuilder= new Notification.Builder(this)
						.setAutoCancel(true)
						.setContentTitle(title)
						.setContentText(messageBody)
						.setContentIntent(pendingIntent)
						.setSmallIcon(getNotificationIcon())
						.setWhen(millis)
						.setSound(sound);
			}
			// The fixed id 1 makes each notification replace the last rather than stack.
			notificationManager.notify(1, notificationBuilder.build());
		}
	}

	/**
	 * The token and MyApp's language and topic are joined into the query string. The request runs
	 * on a new thread because network I/O is not allowed on the main thread.
	 */
	private void sendRegistrationToServer(final String token) {
		final String url= "https://lotto-server.example/android/ozlotto/admin/regAndroid.php?regid="
				+ token + "&lang=" + ((MyApp) this.getApplication()).getLanguage() + "&user=" + ((MyApp) this.getApplication()).getTopic();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				StringBuilder sbuilder = new StringBuilder();
				DefaultHttpClient client= new DefaultHttpClient();
				HttpGet httpGet= new HttpGet(url);
				try {
					// Runs the request through the client while recording it for Firebase
					// Performance Monitoring.
					HttpResponse response= FirebasePerfHttpClient.execute(client, httpGet);
					StatusLine statusLine= response.getStatusLine();
					int status= statusLine.getStatusCode();
					// Only a 200 response body is read; its lines are joined with no separators.
					if(status == HttpURLConnection.HTTP_OK) {
						HttpEntity entity= response.getEntity();
						InputStream content= entity.getContent();
						BufferedReader reader= new BufferedReader(new InputStreamReader(content));
						String line= null;
						while((line= reader.readLine()) != null) {
							sbuilder.append(line);
						}
					}else {
						// Other status codes are only logged.
						Log.e("HttpGet", "Failed to reach " + url + " error code:"+statusLine.toString());
					}
				} catch(ClientProtocolException e) {
					e.printStackTrace();
				} catch(IOException e) {
					e.printStackTrace();
				} finally {
					// Closes the connection and with it the response stream that the reader wraps.
					client.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
	}

	private int getNotificationIcon() {
		// From API 21 the small icon is the drawable; earlier versions use the launcher mipmap.
		boolean useWhiteIcon= (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.ic_fcm_icon : R.mipmap.ic_launcher;
	}
}
