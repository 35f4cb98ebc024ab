/*
 * Sends plain-text report emails over SMTP with JavaMail and exposes the outcome as an RxJava
 * Observable<Boolean>. The constructor builds one Session from RemoteConfig values: server, port,
 * sender address and password. The session uses an SSL socket factory on the configured port with
 * no fallback. A message is built and sent only when the returned Observable is subscribed. The
 * recipient list also comes from RemoteConfig. Transport listeners turn the delivery event into
 * true or false followed by completion, while any exception ends the stream with onError. A static
 * block registers a JSSEProvider with java.security.Security when the class loads.
 */
package com.web.browser.utils;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.network.models.RemoteConfig;

import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import rx.Observable;
import rx.Subscriber;

public class EmailSender {

	RemoteConfig config;
	Session session;


	public EmailSender(RemoteConfig remoteConfig) {
		config = remoteConfig;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		// Missing config keys become empty strings, so a missing server or port only shows up when
		// connecting.
		props.setProperty("mail.host", remoteConfig.getString("settings/reportSmtpServer", ""));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", remoteConfig.getString("settings/reportSmtpPort", ""));
		props.put("mail.smtp.socketFactory.port", remoteConfig.getString("settings/reportSmtpPort", ""));
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");
		// With quitwait off, closing the transport does not wait for the server's reply to QUIT.
		props.setProperty("mail.smtp.quitwait", "false");

		session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// Credentials are read from RemoteConfig each time the session asks for
				// authentication, not once at construction.
				return new PasswordAuthentication(remoteConfig.getString("settings/reportSenderEmail", ""),
						remoteConfig.getString("settings/reportSenderPwd", ""));
			}
		});
	}

	public final synchronized Observable<Boolean> sendEmail(String subject, final String text) {

		// Observable.create is lazy: nothing is sent until subscription, each new subscription
		// sends another email on the subscribing thread, and synchronized covers only building the
		// Observable.
		return Observable.create(subscriber -> sendMessage(text, subject, subscriber));
	}

	// delivery result is reported to the subscriber by the transport listener
	private void sendMessage(String text, String subject, Subscriber<? super Boolean> subscriber) {
		Transport transport = null;
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(config.getString("settings/reportSenderEmail", ""));
			DataHandler handler = new DataHandler(new ByteArrayDataSource(text.getBytes(), "text/plain"));
			message.setSender(new InternetAddress(config.getString("settings/reportSenderEmail", "")));
			message.setSubject(subject);
			message.setDataHandler(handler);
			String to = config.getString("settings/reportRecepientEmail", "");
			// A comma after the first character means a list, parsed into several addresses;
			// otherwise the whole string is one address, including one that starts with a comma.
			if (to.indexOf(',') > 0) {
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			} else {
				message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
			}
			transport = session.getTransport("smtp");
			// saveChanges updates the MIME headers from the content set above before sending.
			message.saveChanges();
			transport.addTransportListener(new TransportListener() {
				@Override
				public void messageDelivered(TransportEvent event) {
					Logger.debug("Email delivered, size=" + getMessageSize(event.getMessage()), "REPORT");
					subscriber.onNext(true);
					subscriber.onCompleted();
				}

				@Override
				public void messageNotDelivered(TransportEvent event) {
					Logger.debug("Email not delivered, size=" + getMessageSize(event.getMessage()), "REPORT");
					subscriber.onNext(false);
					subscriber.onCompleted();
				}

				@Override
				public void messagePartiallyDelivered(TransportEvent event) {
					Logger.debug("Email partially delivered, size=" + getMessageSize(event.getMessage()), "REPORT");
					// Partial delivery is reported as failure, the same as no delivery.
					subscriber.onNext(false);
					subscriber.onCompleted();
				}
			});
			transport.addConnectionListener(new ConnectionListener() {
				@Override
				public void opened(ConnectionEvent event) {
					Logger.debug("Transport connection opened", "REPORT");
				}

				@Override
				public void disconnected(ConnectionEvent event) {
					Logger.debug("Transport disconnected", "REPORT");
				}

				@Override
				public void closed(ConnectionEvent event) {
					Logger.debug("Transport connection closed", "REPORT");
				}
			});
			transport.connect();
			transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
			transport.close();
		} catch (Exception e) {
			// Errors from building, connecting or sending reach the subscriber as onError instead
			// of a false value.
			subscriber.onError(e);
		} finally {
			if (transport != null) {
				try {
					// Runs on both the success and the error path, so the connection is released
					// even when sending throws.
					transport.close();
				} catch (MessagingException e) {
					Logger.error(new LogException("Error transport close()", e), "REPORT");
				}
			}
		}
	}

	static {
		Security.addProvider(new JSSEProvider());
	}

	static String getMessageSize(Message message){
		try {
			// A null message or a failure to read the size both give "UNDEFINED", so the log calls
			// never throw.
			return message == null ? "UNDEFINED" : String.valueOf(message.getSize());
		} catch (MessagingException e) {
			return "UNDEFINED";
		}
	}

}
