/*
 * Serializes client requests into binary packets on one shared DataOutputStream and sends them to
 * the server. The constructor starts a private looper thread and waits until its Handler exists.
 * The send methods then post a Runnable to that Handler, so packets are written on that one thread
 * in the order the methods were called, and callers never block on I/O. Each Runnable locks the
 * stream, writes the 16713 short, a packet code short and the packet's fields, then flushes; any
 * exception is caught and the packet dropped. onBackground is the exception and writes directly,
 * while run is a separate keep-alive loop that queues requestTime every 60 seconds until shutdown.
 */
package de.jaltavik.mobile.android.base.eden;

import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Receipt;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.billing.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Klasse die ausgehende Pakete an den Server sendet. <br/><br/>
 * <p>
 * Prinzipiell läuft jede Operation in einem Handlerthread ab, der Queue abgearbeitet wird.
 */
public class PacketSender implements ConnectionClient, Runnable {

	/**
	 * Tag zur Nutzung im Log (Klassenname)
	 */
	static final String logTag = PacketSender.class.getName();
	/**
	 * Handler zum senden von Requests, werden hintereinander abgesendet
	 */
	Handler handler;
	/**
	 * Flag, ob der Keep-alive-Thread (Anfrage alle 60s) weiterlaufen soll
	 */
	volatile boolean running = true;
	/**
	 * Ausgangs Stream
	 */
	volatile DataOutputStream output = null;
	/**
	 * Eigener Ping thread <br/> (Wobei der Name etwas verwirrend ist)
	 */
	Thread thread = null;
	
	/**
	 * Konstruktor, startet Handlerthread
	 */
	public PacketSender() {
		// The latch lets the constructor wait for the looper thread, because handler is assigned
		// on that thread; without the wait, a send call made right after construction could find
		// handler still null.
		final CountDownLatch ready = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public final void run() {
				try {
					// Looper.prepare must run before new Handler(), since a Handler created
					// without arguments binds to the current thread's looper; every task posted to
					// handler therefore runs on this thread, one at a time.
					Looper.prepare();
					handler = new Handler();
					// Counted down before Looper.loop, because loop does not return while the
					// looper is running; counting down after it would leave the constructor
					// waiting indefinitely.
					ready.countDown();
					Looper.loop();
				} catch (Throwable e) {
					// TODO: log error
					ready.countDown();
				}
			}
		}).start();
		// await can be interrupted before the latch opens, so the loop keeps waiting and only
		// records the interruption; returning early could leave handler unset for the first send
		// call.
		boolean interrupted = false;
		while (true) {
			try {
				ready.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		// The catch above cleared the thread's interrupt flag, so it is set again here for code
		// further up the caller's stack to see.
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Returns true exactly when an output stream reference is set; shutdown sets it back to null,
	 * after which this returns false. Only the reference is checked, not whether the peer can
	 * still be reached.
	 */
	@Override
	public final boolean isConnected() {
		return output != null;
	}
	
	/**
	 * Nur thread zum Serverping. Macht nichts weiter als 60s zu warten und den Server anzuFunken
	 */
	@Override
	public void run() {
		// running is volatile, so a shutdown called on another thread is seen by this loop no
		// later than its next pass.
		while (this.running) {
			try {
				Thread.sleep(60000);
				// Checked again after the sleep, so a shutdown during the 60-second wait does not
				// queue one more time request.
				if (running) {
					requestTime();
				}
				continue;
			} 
			catch (Exception err) {
				// Any exception, including InterruptedException from the sleep, just restarts the
				// wait; an interrupt alone does not end this loop, only running becoming false
				// does.
				continue;
			}
		}
		// Reached only after running turned false; the field is cleared so it no longer refers to
		// this finished loop.
		thread = null;
	}
	
	/**
	 * Shuts down PacketSender. Sets running to false, output to nil.
	 */
	public final void shutdown() {
		// Set before output is cleared, so the keep-alive loop stops queueing requests at its next
		// check.
		running = false;
		if (output != null) {
			// Locking the current stream first makes shutdown wait until a packet already being
			// written has finished. Tasks that run later read null, and their synchronized
			// statement throws a NullPointerException that their catch swallows, so those queued
			// packets are dropped without being sent.
			synchronized (output) {
				output = null;
			}
		}
	}
	
	/**
	 * Nach dem Wiederverbinden einer geparkten Verbindung: sendet das Paket 10087
	 */
	public final void onBackground() {
		// Runs the task at once on the caller's thread instead of posting it, so this packet can
		// go out ahead of tasks still queued on the handler; the lock inside the task keeps it
		// from interleaving with a packet being written at the same time.
		new FlushPacketTask(this).run();
	}
	
	/*
	 *  Ungeordnet ab hier...
	 */
	@Override
	public final void sendPreferredLanguage(final String language) {
		// Packet 10011 carries the language as its only field, written with writeUTF as a two-byte
		// length followed by modified UTF-8 bytes.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {

						// Every packet in this class starts with this same 16713 short, followed
						// by its own code short; DataOutputStream writes both big-endian, two
						// bytes each.
						output.writeShort(16713);
						output.writeShort(10011);
						output.writeUTF(language);
						output.flush();					
						StringBuilder i = new StringBuilder("preferred language is ");i.append(language);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	/**
	 * Packet 10004 carries the URL as a single writeUTF string; writeUTF throws for strings whose
	 * encoding exceeds 65535 bytes, and the catch below then drops the packet.
	 */
	@Override
	public final void sendFromUrl(final String url) {
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {

						output.writeShort(16713);
						output.writeShort(10004);
						output.writeUTF(url);
						output.flush();
						StringBuilder i = new StringBuilder("from url is ");i.append(url);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	/**
	 * Packet 10054 holds the fixed ints 959 and 3, seven strings and a trailing int 0. The
	 * language is split inside the task, before the lock is taken, so the lock is held only while
	 * writing.
	 */
	@Override
	public final void sendEventMask(String version, String language, String marketNumber, final String packageName) {
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					String subLang = "";
					String maskLang = language;
					// Strings of up to two characters go out whole as maskLang, with subLang
					// empty. Longer ones are cut at length/2: "deDE" gives maskLang "de" and
					// subLang "DE", and the five-character "en-US" gives "en" and "-US".
					if (maskLang.length() > 2) {
						subLang = maskLang.substring(maskLang.length() / 2);
						maskLang = maskLang.substring(0, maskLang.length() / 2);
					}
					synchronized (output) {

						output.writeShort(16713);
						output.writeShort(10054);
						output.writeInt(959);
						output.writeInt(3);
						output.writeUTF(version);
						// subLang goes out before maskLang, with the fixed "uli" between them; the
						// fields carry no tags, so this write order is itself the packet format.
						output.writeUTF(subLang);
						output.writeUTF("uli");
						output.writeUTF(maskLang);
						output.writeUTF("Eden");
						output.writeUTF(packageName);
						output.writeUTF(marketNumber);
						output.writeInt(0);
						output.flush();
						StringBuilder i = new StringBuilder("sended setEventMask8 with version ");i.append(version);
						i.append(", hash: (");i.append(marketNumber);i.append("), appTyp: ");i.append(packageName);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
		
	/**
	 * Queues packet 30001, the same request the keep-alive loop sends every 60 seconds; except for
	 * one value, every field is a fixed zero or the empty string.
	 */
	@Override
	public final void requestTime() {
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(30001);
						output.writeInt(0);
						// notifyLevel is read when the task runs on the handler thread, not when
						// requestTime is called, so the packet holds the value current at send
						// time.
						output.writeInt(DataManager.getInstance().notifyLevel);
						output.writeInt(0);
						output.writeInt(0);
						output.writeUTF("");
						output.writeInt(0);
						output.writeInt(0);
						output.flush();
						StringBuilder i = new StringBuilder("requesting time, keepAliveServerCounter: ");i.append(DataManager.getInstance().notifyLevel);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	/**
	 * Fordert Pakete an; die Anzahl wird um die seit time vergangenen Zehntelsekunden erhöht (höchstens 100).
	 */
	@Override
	public final void sendPolling(final int numberOfPackets,final long time, final int requestIndex, final int value1, final int value2, final int value3) {
		
		// Packet 11200 holds the adjusted packet count, then requestIndex and the three values,
		// each as a four-byte int.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						// The count grows by the tenths of a second elapsed since time, capped at
						// 100, measured when the task runs, so time spent in the queue counts too.
						// With numberOfPackets 10 and time 2.5 s ago, 2500/100 gives 25 and 35 is
						// sent; 30 s ago gives 300, capped to 100, so 110 is sent.
						int offset = Math.min(100, (int) ((System.currentTimeMillis() - time) / 100L));
						output.writeShort(16713);
						output.writeShort(11200);
						output.writeInt(numberOfPackets + offset);
						output.writeInt(requestIndex);
						output.writeInt(value1);
						output.writeInt(value2);
						output.writeInt(value3);
						output.flush();
						StringBuilder i = new StringBuilder("polling ");i.append(numberOfPackets + offset);i.append(" packets, offset is ");i.append(offset);
						i.append(" , requestIndex: ");i.append(requestIndex);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	/**
	 * Packet 10050 holds a single short 0 as its only field.
	 */
	@Override
	public final void sendEmptyRequest() {
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10050);
						output.writeShort(0);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	/**
	 * Packet 10000 holds username, password and language as writeUTF strings, then the computed
	 * status int and the fixed ints 0 and 1.
	 */
	@Override
	public final void sendLogon(String username, String logonPassword, String language, boolean cleanMailboxFlag, int runMode) {
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					int logonStatus = runMode;
					// A false cleanMailboxFlag sets bit 0 on top of runMode, so runMode 4 becomes
					// 5 (0x5). A true flag sends runMode unchanged, and a runMode that already has
					// bit 0 set gives the same value either way.
					if (cleanMailboxFlag == false) {
						logonStatus |= 0x01;
					}
					synchronized (output) {

						output.writeShort(16713);
						output.writeShort(10000);
						output.writeUTF(username);
						output.writeUTF(logonPassword);
						output.writeUTF(language);
						output.writeInt(logonStatus);
						output.writeInt(0);
						output.writeInt(1);
						output.flush();
						StringBuilder i = new StringBuilder("sended logon data for user(");i.append(username);i.append(") relogon(");i.append(cleanMailboxFlag);i.append(") flogonFlags(0x");i.append(Integer.toHexString(logonStatus));i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	/**
	 * Für ein Signal an den Server
	 */
	@Override
	public final void sendSignal() {
		// Packet 23380 has no fields beyond the marker and code, and a failure to write it is
		// dropped.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23380);
						output.flush();
					}
				} catch (Exception err) {
				}
			}
		});		
	}

	@Override
	public final void sendLogoff() {
		// Packet 11030 has no fields; the stream stays open and is not touched afterwards.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(11030);
						output.flush();
					}
				} catch (Exception err) {
				}
			}
		});		
	}

	@Override
	public final void sendRefresh() {
		// Packet 31100 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(31100);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	@Override
	public final void requestLastMailBefore(int mailId) {
		// Packet 17004 holds the mail id followed by a fixed int 0.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(17004);
						output.writeInt(mailId);
						output.writeInt(0);
						output.flush();
						StringBuilder i = new StringBuilder("requested last mail message before id ");i.append(mailId);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	

	@Override
	public final void requestExtendedCard(User u) {
		// Packet 12063 names the user; u.name is read on the handler thread when the task runs,
		// not when the method is called.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(12063);
						output.writeUTF(u.name);
						output.flush();
						StringBuilder i = new StringBuilder("requested readExtendedCardOffline for user ");i.append(u.name);i.append(", color: ");i.append(u.state);
					}
				} catch (Exception err) {
					// TODO: log error
					try {
						// If the request could not be written, the user's listeners are still
						// notified, so they hear back even though nothing was sent; a failure
						// there has its own catch and cannot escape the handler thread.
						u.notifyListeners();
					} catch (Exception err2) {
						// TODO: log error
					}
				}
			}
		});		
	}



	@Override
	public final void sendGameInvitation(User u, String message, int messageId, int messageType) {
		// Uses packet code 13005, shared with sendMessageToAll and sendMessage. Here the recipient
		// id and name are followed by the fixed 5, -1 and -1, the text as a writeUTF string, then
		// messageId and messageType.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(13005);
						output.writeInt(u.id);
						output.writeUTF(u.name);
						output.writeInt(5);
						output.writeInt(-1);
						output.writeInt(-1);
						output.writeUTF(message);
						output.writeInt(messageId);
						output.writeInt(messageType);
						output.flush();
						StringBuilder i = new StringBuilder("requested sendGameInvitationMessage to user ");i.append(u.name);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	@Override
	public final void sendDisconnectNotice() {
		// Packet 23205 has no fields. Unlike sendDisconnect, it leaves the connection open
		// afterwards.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23205);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void sendPartyMessage(String message, int b) {
		// Encodes the text to standard UTF-8 before taking the lock, so the lock is held only
		// while writing. The text goes out as a short length plus raw bytes rather than through
		// writeUTF, whose modified UTF-8 encodes NUL and characters outside the Basic Multilingual
		// Plane differently.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					byte[] theByteArray = message.getBytes("UTF-8");
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23203);
						output.writeInt(4);
						// writeShort keeps only the low 16 bits of the length, so this field can
						// hold byte counts of up to 65535.
						output.writeShort(theByteArray.length);
						output.write(theByteArray, 0, theByteArray.length); 
						output.writeInt(b);
						output.flush();
						StringBuilder i = new StringBuilder("sendPartyMesage text: ");i.append(message);i.append(", status: ");i.append(b);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	@Override
	public final void sendPartyRequest() {
		// Packet 23201 holds the same leading int 4 as sendPartyMessage, followed by an empty
		// string.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23201);
						output.writeInt(4);
						output.writeUTF("");
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	@Override
	public final void sendMessageToAll(String message, int roomNumber) {
		// Packet 13005 with no single recipient: id -1 and an empty name, then the fixed 15,
		// roomNumber and -1, and the text as a short length plus UTF-8 bytes, as in
		// sendPartyMessage.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					byte[] theByteArray = message.getBytes("UTF-8");
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(13005);
						output.writeInt(-1);
						output.writeUTF("");
						output.writeInt(15);
						output.writeInt(roomNumber);
						output.writeInt(-1);
						output.writeShort(theByteArray.length);
						output.write(theByteArray, 0, theByteArray.length); 
						output.flush();
						StringBuilder i = new StringBuilder("sendMessageToAll with receiver ");i.append(roomNumber);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}


	@Override
	public final void sendVkProfile(User u) {
		// Packet 12004 is built from fields of u read when the task runs. Most numbers go out as
		// two-byte shorts but endY as a four-byte int, so every field must keep its exact width
		// and position.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(12004);
						output.writeUTF(u.getStatus());
						output.writeInt(u.ranking);
						output.writeInt(u.previousRanking);
						output.writeInt(0);
						output.writeUTF(u.getStatusText());
						output.writeShort(u.badgeCount);
						output.writeUTF(u.getCountryCode());
						output.writeShort(u.weight);
						output.writeShort(u.depth);
						output.writeShort(u.offset);
						output.writeShort(u.friendCount);
						output.writeShort(u.startX);
						output.writeShort(u.startY);
						output.writeShort(u.endX);
						output.writeInt(u.endY);
						output.flush();
						StringBuilder i = new StringBuilder("sendVK for user(");i.append(u.name);i.append(") with location(");i.append(u.getStatusText());i.append(") and mode(");i.append(u.badgeCount);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	@Override
	public final void deletePictureInGallery(int pictureId) {
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(12100);
						// writeShort sends only the low 16 bits of pictureId.
						output.writeShort(pictureId);
						output.flush();
						StringBuilder i = new StringBuilder("deletePictureInGallery (");i.append(pictureId);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	/**
	 * Locationsender
	 */
	@Override
	public final void setMobileLocation(boolean gpsDetected, double mLat, double mLong, String country, String location) {
		// Packet 10950 holds a GPS flag int, both coordinates in millionths of a degree, then the
		// country and location strings.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					// Multiplying by 1,000,000 and casting to int truncates toward zero: 52.5
					// becomes 52500000 and -0.25 becomes -250000. Because degrees stay within
					// ±180, the product stays below the int limit of about 2.1 billion.
					int mLatInt = (int)(mLat * 1000000);
					int mLongInt = (int)(mLong * 1000000);
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10950);
						int gps = 0;
						// The flag goes out as a four-byte int: 1 when a GPS fix is reported,
						// otherwise 0.
						if (gpsDetected) {
							gps = 1;
						}
						output.writeInt(gps);
						output.writeInt(mLatInt);
						output.writeInt(mLongInt);				
						output.writeUTF(country);
						output.writeUTF(location);
						output.flush();
						String username = DataManager.getInstance().ownUsername;
						if (username == null) {
							username = "null";
						}
						StringBuilder i = new StringBuilder("mobileSetLocation (");i.append(username);i.append(") enabled: ");i.append(gpsDetected);i.append(" (");i.append(location);i.append(", ");i.append(country);i.append("), ");i.append(mLatInt);i.append(", ");i.append(mLongInt);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
		
	@Override
	public final void sendRefreshAll() {
		// Packet 12013 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(12013);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void sendSetValue(final int value) {
		// Packet 23180 holds value as a single four-byte int.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23180);
						output.writeInt(value);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	

	@Override
	public final void sendToggle(final boolean onOff) {
		// Packet 23170 holds 1 for on and 0 for off as a four-byte int.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23170);
						output.writeInt(onOff ? 1 : 0);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void sendSupportRequest(String message) {
		// Packet 17003 holds four fixed strings followed by the message, so only the last field
		// changes between calls.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(17003);
						output.writeUTF("supportuser");
						output.writeUTF("mobile-support@company.example");
						output.writeUTF("mobile-support@company.example");
						output.writeUTF("Mobile android problem");
						output.writeUTF(message);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void sendCredentials(String password2, String password3) {
		// Packet 15109 holds the two strings in parameter order.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(15109);
						output.writeUTF(password2);
						output.writeUTF(password3);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	

	@Override
	public final void insertBuddy2(String userName) {
		// Packet 23130 holds the user name, a fixed string constant and an empty string.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23130);
						output.writeUTF(userName);
						output.writeUTF("Eden");
						output.writeUTF("");
						output.flush();
						StringBuilder i = new StringBuilder("sended insertBuddy(");i.append(userName);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void deleteBuddyNew2(String who, String name) {
		// Packet 23152 writes name first and who second, the reverse of the parameter order, while
		// acceptBuddyNew2 writes who first.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23152);
						output.writeUTF(name);
						output.writeUTF(who);
						output.flush();
						StringBuilder i = new StringBuilder("sended deleteBuddyNew(");i.append(who);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	

	@Override
	public final void deleteBuddy2(String name) {
		// Packet 23131 holds the name and the same fixed constant that insertBuddy2 sends.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23131);
						output.writeUTF(name);
						output.writeUTF("Eden");
						output.flush();
						StringBuilder i = new StringBuilder("sended deleteBuddy(");i.append(name);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	@Override
	public final void deleteMail2(int id) {
		// Non-positive ids are filtered on the caller's thread, so deleteMail2(0) or a negative id
		// queues nothing at all.
		if (id > 0) {
			this.handler.post(new Runnable() {
				@Override
				public final void run() {
					try {
						synchronized (output) {
							output.writeShort(16713);
							output.writeShort(17007);
							output.writeInt(id);
							output.flush();
							StringBuilder i = new StringBuilder("sended deleteMail(");i.append(id);i.append(")");
						}
					} catch (Exception err) {
						// TODO: log error
					}
				}
			});
		}
	}
	
	@Override
	public final void acceptBuddyNew2(String who, String name, boolean acceptOrDecline) {
		// Packet 23151 holds who, name, 1 to accept or 0 to decline, and a trailing empty string.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23151);
						output.writeUTF(who);
						output.writeUTF(name);
						output.writeInt(acceptOrDecline ? 1 : 0);
						output.writeUTF("");
						output.flush();
						StringBuilder i = new StringBuilder("sended acceptBuddyNew(");i.append(who);i.append(", ");i.append(name);i.append(", ");i.append(acceptOrDecline);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	
	
	@Override
	public final void requestHandyPayUrl(int preis) {
		// Packet 10160 holds the price int and a short 0, then an int that is always 0, since its
		// condition is the literal false.
		final int preisFinal = preis;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10160);
						output.writeInt(preisFinal);
						output.writeShort(0);
						output.writeInt(false ? 1 : 0);
						output.flush();
						StringBuilder i = new StringBuilder("sended getHandyPayURL amount(");i.append(preisFinal);i.append("), abo(");i.append(false);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	@Override
	public final void requestSofortUrl(int preis, int id) {
		// Packet 10200 holds seven empty strings, a short 1, another empty string, the id as a
		// short, the price as an int and a short 0; only id and price vary between calls.
		final int idFinal = id;
		final int preisFinal = preis;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10200);
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeShort(1);
						output.writeUTF("");
						output.writeShort(idFinal);
						output.writeInt(preisFinal);
						output.writeShort(0);
						output.flush();
						StringBuilder i = new StringBuilder("sended getSofortUeberweisungURL amount(");i.append(preisFinal);i.append("), mode(");i.append(idFinal);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void requestPaysafeUrl(int preis) {
		// Packet 10110 holds the price as an int followed by a short 0.
		final int preisFinal = preis;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10110);
						output.writeInt(preisFinal);
						output.writeShort(0);
						output.flush();
						StringBuilder i = new StringBuilder("sended getPaysafeURL amount(");i.append(preisFinal);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	@Override
	public final void setPrePassword(String password, String email) {
		// Packet 10990 holds the password first, then the email.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10990);
						output.writeUTF(password);
						output.writeUTF(email);
						output.flush();
						StringBuilder i = new StringBuilder("sended setPrePassword password(");i.append(password);i.append(") and email(");i.append(email);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	@Override
	public final void requestPossibleDates(int kind) {
		// Packet 18020 holds kind followed by a fixed int 3.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(18020);
						output.writeInt(kind);
						output.writeInt(3);
						output.flush();
						StringBuilder i = new StringBuilder("requested possible dates with kind(");i.append(kind);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	
	@Override
	public final void setPossibleDateStatus(String who, int status) {
		// Packet 18021 holds the user name followed by status as an int.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(18021);
						output.writeUTF(who);
						output.writeInt(status);
						output.flush();
						StringBuilder i = new StringBuilder("setPossibleDateStatus for user(");i.append(who);i.append(") with status: ");i.append(status);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	
	@Override
	public void deleteDate(String who) {
		// Packet 18026 holds only the user name.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(18026);
						output.writeUTF(who);
						output.flush();
						StringBuilder i = new StringBuilder("deleteDate for user(");i.append(who);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	@Override
	public final void answerDateRequest(String who, boolean answer) {
		// Packet 18023 holds the user name and 1 for an accepted request or 0 for a declined one.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(18023);
						output.writeUTF(who);
						output.writeInt(answer ? 1 : 0);
						output.flush();
						StringBuilder i = new StringBuilder("answerDateRequest for user(");i.append(who);i.append(") with accepted: ");i.append(answer);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
		
	}

	@Override
	public final void requestPasswordByEmail(String email) {
		// Packet 15160 holds only the email string.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(15160);
						output.writeUTF(email);
						output.flush();
						StringBuilder i = new StringBuilder("requestPasswordByEmail for email(");i.append(email);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	@Override
	public final void removeUserFromBlockedList(String who) {
		// Packet 23141 holds the name upper-cased through String.toUpperCase(), which follows the
		// default locale, plus the same fixed constant as the buddy packets.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23141);
						output.writeUTF(who.toUpperCase());
						output.writeUTF("Eden");
						output.flush();
						StringBuilder i = new StringBuilder("removeUserFromBlockedList user(");i.append(who);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	/**
	 * Packet 23140 holds the upper-cased name, a fixed constant, an empty string and id. The
	 * string built here on the caller's thread does not reach the stream.
	 */
	@Override
	public final void addUserToBlockedList(String who, int id, int messageType) {
		StringBuilder i = new StringBuilder("addUserToBlockedList: user(");
		i.append(who);i.append(") with id ");i.append(id);i.append(", messageTyp: ");i.append(messageType);
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23140);
						output.writeUTF(who.toUpperCase());
						output.writeUTF("Eden");
						output.writeUTF("");
						output.writeInt(id);
						// With a positive messageType, a second packet, 22040 (the one reportUser
						// sends), is written right after the block packet, and both leave with the
						// single flush below. In it, who keeps its original case and messageType
						// goes out as a short. Zero or negative sends only the block packet.
						if (messageType > 0) {
							// report user
							output.writeShort(16713);
							output.writeShort(22040);
							output.writeUTF(who);
							output.writeShort(messageType);
							output.writeInt(id);
							StringBuilder i = new StringBuilder("addUserToBlockedList reported user(");i.append(who);i.append(") with id ");i.append(id);i.append(", messageTyp: ");i.append(messageType);
						}
						output.flush();
						StringBuilder i = new StringBuilder("addUserToBlockedList user(");i.append(who);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	@Override
	public final void sendLogoutAndClose(String logonPassword) {
		// Packet 10016 holds the logon password. The connection is closed only after the flush
		// succeeds, outside the lock; if a write throws, the close is skipped.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10016);
						output.writeUTF(logonPassword);
						output.flush();
					}
					// Danach Verbindung schließen
					ConnectionService.getConnection().close(false);
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	
	@Override
	public final void getMyPlayerRanking(String myname, int gameId) {
		// Packet 32043 holds myname, a fixed constant, gameId, then the own username from
		// DataManager, read when the task runs.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(32043);
						output.writeUTF(myname);
						output.writeUTF("Eden");
						output.writeInt(gameId);
						output.writeUTF(DataManager.getInstance().ownUsername);
						output.flush();
						StringBuilder i = new StringBuilder("getGetMyPlayerRanking, gameId: ");i.append(gameId);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	

	@Override
	public final void sendServiceRequest2(String serviceName, int serviceId, int serviceVersion, ByteArrayOutputStream data) {
		// Taken on the caller's thread: toByteArray returns a new copy, so bytes written to data
		// after this call do not reach the packet.
		final byte[] byteArray = data.toByteArray();
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(26001);
						output.writeUTF(serviceName);
						output.writeInt(serviceId);
						output.writeInt(serviceVersion);
						// Like the other raw payloads, the length goes out as a short ahead of the
						// bytes, so only lengths up to 65535 fit the field.
						output.writeShort(byteArray.length);
						output.write(byteArray);	
						output.flush();
						StringBuilder i = new StringBuilder("sended sendServiceRequest(");i.append(serviceId);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	

	@Override
	public final void sendPlayerRanking(String who, int gamemode, int rank, int count, String comment) {
		// Packet 32041 holds who, a fixed constant, gamemode, the own username read at send time,
		// rank, count and the comment, in that order.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(32041);
						output.writeUTF(who);
						output.writeUTF("Eden");
						output.writeInt(gamemode);
						output.writeUTF(DataManager.getInstance().ownUsername);
						output.writeInt(rank);
						output.writeInt(count);
						output.writeUTF(comment);
						output.flush();
						StringBuilder i = new StringBuilder("sendPlayerRankingForPlayer ");i.append(who);i.append(", ranking: ");i.append(rank);i.append(", diff: ");i.append(count);i.append(", comment: ");i.append(comment);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	@Override
	public final void sendGetPlayerRankings(String who) {
		// Packet 32050 writes who twice around the fixed constant, then a start index of 0 and a
		// step count of 30.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(32050);
						output.writeUTF(who);
						output.writeUTF("Eden");
						output.writeUTF(who);
						// startIndex
						output.writeInt(0);
						// stepCount
						output.writeInt(30);
						output.flush();
						StringBuilder i = new StringBuilder("sendGetPlayerRankings for ");i.append(who);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}

	
	
	@Override
	public final void sendPingMax() {
		// Packet 31102 holds Integer.MAX_VALUE as an int followed by the short 50.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(31102);
						output.writeInt(Integer.MAX_VALUE);
						output.writeShort(50);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void sendGetSessionStatus() {
		// Packet 15032 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(15032);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void registerCreditCard(String cardnumber, String cardname, short validMonth, short validYear, String checkCode, short amount) {
		// Packet 23393 uses a fixed layout where only the card name, card number and check code
		// are filled, with empty strings elsewhere. A short 0 and two single zero bytes sit in the
		// middle, and month, year and amount close it as shorts.
		final String cardnumberFinal = cardnumber;
		final String cardnameFinal = cardname;
		final short validMonthFinal = validMonth;
		final short validYearFinal = validYear;
		final String checkCodeFinal = checkCode;
		final short amountFinal = amount;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23393);
						output.writeUTF("");
						output.writeUTF(cardnameFinal);
						output.writeUTF(cardnumberFinal);
						output.writeUTF("");
						output.writeShort(0);
						// write(int) emits one byte, unlike writeShort or writeInt, so these two
						// calls add exactly two bytes between the short and the next string.
						output.write(0);
						output.write(0);
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF(checkCodeFinal);
						output.writeUTF("");
						// Credit card data
						output.writeShort(validMonthFinal);
						output.writeShort(validYearFinal);
						output.writeShort(amountFinal);
						output.flush();
						StringBuilder i = new StringBuilder("registerCreditCard2 with amount: ");i.append(amountFinal);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	
	@Override
	public final void chargeCreditCard(String cardnumber, String cardname, short validMonth, short validYear, String checkCode, short amount) {
		// Same field layout as registerCreditCard under code 23412, with one more short 0 after
		// the amount.
		final String cardnumberFinal = cardnumber;
		final String cardnameFinal = cardname;
		final short validMonthFinal = validMonth;
		final short validYearFinal = validYear;
		final String checkCodeFinal = checkCode;
		final short amountFinal = amount;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23412);
						output.writeUTF("");
						output.writeUTF(cardnameFinal);
						output.writeUTF(cardnumberFinal);
						output.writeUTF("");
						output.writeShort(0);
						output.write(0);
						output.write(0);
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF("");
						output.writeUTF(checkCodeFinal);
						output.writeUTF("");
						// Credit card data
						output.writeShort(validMonthFinal);
						output.writeShort(validYearFinal);
						output.writeShort(amountFinal);
						output.writeShort(0);
						output.flush();
						StringBuilder i = new StringBuilder("chargeCreditCard2 with amount: ");i.append(amountFinal);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	
	
	@Override
	public final void sendConfirmRequest() {
		// Packet 23389 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23389);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	} 

	
	@Override
	public final void sendGooglePayInit() {
		// Packet 10801 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10801);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void sendGooglePayCheck() {
		// Packet 10804 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10804);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void sendUsedGooglePlayPayload(String uuid, String sku) {
		// Packet 10805 holds the uuid first, then the sku.
		final String uuidFinal = uuid;
		final String skuFinal = sku;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10805);
						output.writeUTF(uuidFinal);
						output.writeUTF(skuFinal);
						output.flush();
						StringBuilder i = new StringBuilder("sendUsedGooglePlayPayload: "); i.append(uuidFinal); i.append(", sku: "); i.append(skuFinal);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	/*
	 * Übergabe der signaturDaten für googlePlay
	 */
	@Override
	public final void submitGooglePlayPurchase(Purchase purchase) {
		// Packet 10802 holds the purchase fields, read when the task runs. purchaseTime goes out
		// as an eight-byte long and purchaseState as a four-byte int; the rest are writeUTF
		// strings.
		final Purchase purchaseFinal = purchase;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10802);
						output.writeUTF(purchaseFinal.itemType);
						output.writeUTF(purchaseFinal.orderId);
						output.writeUTF(purchaseFinal.packageName);
						output.writeUTF(purchaseFinal.sku);
						output.writeLong(purchaseFinal.purchaseTime);
						output.writeInt(purchaseFinal.purchaseState);					
						output.writeUTF(purchaseFinal.developerPayload);
						output.writeUTF(purchaseFinal.token);
						output.writeUTF(purchaseFinal.originalJson);
						output.writeUTF(purchaseFinal.signature);
						output.flush();
						StringBuilder i = new StringBuilder("submitGooglePlayPurchase with ItemType: "); i.append(purchaseFinal.itemType);
						i = new StringBuilder("submitGooglePlayPurchase with OrderId: "); i.append(purchaseFinal.orderId);
						i = new StringBuilder("submitGooglePlayPurchase with PackageName: "); i.append(purchaseFinal.packageName);
						i = new StringBuilder("submitGooglePlayPurchase with Sku: "); i.append(purchaseFinal.sku);
						i = new StringBuilder("submitGooglePlayPurchase with PurchaseTime: "); i.append(purchaseFinal.purchaseTime);
						i = new StringBuilder("submitGooglePlayPurchase with PurchaseState: "); i.append(purchaseFinal.purchaseState);
						i = new StringBuilder("submitGooglePlayPurchase with DeveloperPayload: "); i.append(purchaseFinal.developerPayload);
						i = new StringBuilder("submitGooglePlayPurchase with OriginalJson: "); i.append(purchaseFinal.originalJson);
						i = new StringBuilder("submitGooglePlayPurchase with Signature: "); i.append(purchaseFinal.signature);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void clearMessageOnServer(int messageId) {
		// Packet 13015 holds only the message id.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(13015);
						output.writeInt(messageId);
						output.flush();
						StringBuilder i = new StringBuilder("clearMessageOnServer with id ");i.append(messageId);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}

	
	@Override
	public final void sendGetServerConfig(int configType) {
		// Packet 10051 holds only configType.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10051);
						output.writeInt(configType);
						output.flush();
						StringBuilder i = new StringBuilder("sendGetServerConfig with configType ");i.append(configType);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}

	@Override
	public final void sendUserSanctionRemove(User u) {
		// Packet 22006 holds only u.id, read when the task runs.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(22006);
						output.writeInt(u.id);
						output.flush();
						StringBuilder i = new StringBuilder("sendUserSanctionRemove: user ");i.append(u.name);i.append(" with id ");i.append(u.id);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}
	
	
	@Override
	public final void sendUserSanctionTerminate(User u) {
		// Packet 22005 has the same layout as sendUserSanctionRemove under a different code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(22005);
						output.writeInt(u.id);
						output.flush();
						StringBuilder i = new StringBuilder("sendUserSanctionTerminate: user ");i.append(u.name);i.append(" with id ");i.append(u.id);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}
	

	
	@Override
	public final void checkLogonNameAvailable(String name) {
		// Packet 10155 holds only the name to check.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10155);
						output.writeUTF(name);
						output.flush();
						StringBuilder i = new StringBuilder("checkLogonNameAvaible: name ");i.append(name);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}
	
	

	@Override
	public final void sendPollNotifications() {
		// Packet 12035 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(12035);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}

	@Override
	public final void sendEnableCountryMatch(boolean enable) {
		// Packet 12131 holds 1 for enabled or 0 for disabled as a four-byte int.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(12131);
						output.writeInt(enable ? 1 : 0);
						output.flush();
						StringBuilder i = new StringBuilder("sendEnableCountryMatch: ");i.append(enable);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}
	
	/**
	 * Packet 18001 holds the shifted category and lastArticleId.
	 */
	@Override
	public final void sendGetNextArticle(int category, int lastArticleId) {
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(18001);
						// The category is shifted by one on the wire, so category 0 is sent as 1
						// and 2 as 3; createNewsPaperArticle applies the same shift.
						output.writeInt(category + 1);
						output.writeInt(lastArticleId);
						output.flush();
						StringBuilder i = new StringBuilder("sendGetNextArticle with rubric ");i.append(category);i.append(", lastArticleId: ");i.append(lastArticleId);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}
	
	@Override
	public final void createNewsPaperArticle(int category, String text) {
		// Packet 18000 holds the shifted category and the text between two empty strings.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(18000);
						output.writeInt(category + 1);
						output.writeUTF("");
						output.writeUTF(text);
						output.writeUTF("");
						output.flush();
						StringBuilder i = new StringBuilder("createNewsPaperArticle with rubric ");i.append(category);i.append(", text: ");i.append(text);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}

	@Override
	public final void sendGetSuperSonicStatus(String obey1) {
		// null becomes the empty string before posting, because writeUTF cannot write null; an
		// empty string goes out as a two-byte length of 0.
		final String metaobey1 = obey1 == null ? "" : obey1;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10320);
						output.writeUTF(metaobey1);
						output.flush();
						StringBuilder i = new StringBuilder("sendGetSuperSonicStatus: (");i.append(metaobey1);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}

	@Override
	public final void sendSetUniqueDeviceIdentifier(String superSonicUserId, String androidId) {
		// Both ids get the same null-to-empty replacement as in sendGetSuperSonicStatus, so
		// neither writeUTF call receives null.
		final String superSonicUserIdFinal = superSonicUserId == null ? "" : superSonicUserId;
		final String androidIdFinal = androidId == null ? "" : androidId;
		
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10350);
						output.writeUTF(superSonicUserIdFinal);
						output.writeUTF(androidIdFinal);
						output.flush();
						StringBuilder i = new StringBuilder("sendSetUniqueDeviceIdentifier: superSonicUserId(");i.append(superSonicUserIdFinal);i.append("), androidId("); i.append(androidIdFinal);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}
	
	
	@Override
	public final void sendSuperSonicCreditsUse(SuperSonicButtonEntry eintrag) {
		// Packet 10323 holds the entry's listId and index as ints, read when the task runs.
		final SuperSonicButtonEntry eintragFinal = eintrag;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10323);
						output.writeInt(eintragFinal.listId);
						output.writeInt(eintragFinal.index);
						output.flush();
						StringBuilder i = new StringBuilder("sendSuperSonicCreditsUse: list(");i.append(eintragFinal.listId);i.append("), index(");i.append(eintragFinal.index);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	} 


	@Override
	public final void sendRequestNewsPaper() {
		// Packet 18009 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(18009);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}

	@Override
	public final void sendResetSession() {
		// Two field-less packets, 10053 then 10153, are written under one lock and sent with one
		// flush, so no other packet can come between them.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10053);
						output.writeShort(16713);
						output.writeShort(10153);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}
	
	
	@Override
	public final void sendLogoffRequest() {
		// Packet 10753 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10753);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}
	
	
	@Override
	public final void sendGCMToken(String token) {
		// Packet 10942 holds only the token string.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10942);
						output.writeUTF(token);
						output.flush();
						StringBuilder i = new StringBuilder("sendGCMToken: ");i.append(token);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}

	
	@Override
	public final void sendDisconnect() {
		// Packet 10086 has no fields. The connection is closed inside the lock and only after the
		// flush succeeds, so other writers wait on the lock until the close returns.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10086);
						output.flush();
						// Disconnect wenn erfolgreich gesendet
						ConnectionService.getConnection().close(true);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}

	@Override
	public final void sendStopSession() {
		// Packet 10084 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10084);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}

	@Override
	public void reportImage(String who, int index) {
		// Packet 12109 holds the user name and the image index as a short.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(12109);
						output.writeUTF(who);
						output.writeShort(index);
						output.flush();
						StringBuilder i = new StringBuilder("reportImage userName(");i.append(who);i.append("), imageIndex: ");i.append(index);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			} 
		});
	}


	@Override
	public final void sendCredentialsUpdate(String ustatusText, String testStatus) {
		// Packet 10991 holds the two strings in parameter order.
		final String usernameFinal = ustatusText;
		final String logonPasswordFinal = testStatus;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10991);
						output.writeUTF(usernameFinal);
						output.writeUTF(logonPasswordFinal);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	
	@Override
	public final void sendWriteMail(String title, String to, String message, boolean saveInSentFolder) {
		// Packet 17008 holds title, an empty string, the recipient, the message as a writeUTF
		// string and 1 or 0 for saving a copy in the sent folder.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					byte[] theByteArray = message.getBytes("UTF-8");
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(17008);
						output.writeUTF(title);
						output.writeUTF("");
						output.writeUTF(to);
						output.writeUTF(message);
						output.writeInt(saveInSentFolder ? 1 : 0);
						output.flush();
						StringBuilder i = new StringBuilder("sended writeMail(");i.append(title);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	
	
	/**
	 * Packet 13005 holds the recipient id and name, the message type, lastViewed, messageId and
	 * the text as a short length plus UTF-8 bytes, followed by a trailer chosen by message.kind.
	 * The three strings are copied now, while u and the other message fields are read when the
	 * task runs.
	 */
	@Override
	public void sendMessage(User u, Message message) {
		final String audioIdFinal = message.imageUrl;
		final String attachmentIdFinal = message.quotedText;
		final String messageTextFinal = message.text;
		
		// Typ 100 wird als 1 gesendet, alle anderen unverändert
		int messageType = 1;
		// Only kind 100 is remapped, and it goes out as type 1, while kind 41 stays 41. The
		// trailer below still tests the original kind.
		boolean rightMessageType = (message.kind == 100);
		if (rightMessageType == false) {
			messageType = message.kind;
		}
		if (messageType != message.kind) {
			StringBuilder i = new StringBuilder("sendMessage: changed message.type(");i.append(message.kind);i.append(") to ");i.append(messageType);
		}
		
		final int messageTypeFinal = messageType;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					// Encoding happens inside the task, before the lock, so the lock is held only
					// while writing.
					byte[] theByteArray = messageTextFinal.getBytes("UTF-8");
					synchronized (output) {
						output.writeShort(16713);
						int refType = 13005;
						
						output.writeShort(refType);
						output.writeInt(u.id);
						output.writeUTF(u.name);
						output.writeInt(messageTypeFinal);
						// LastViewed
						output.writeInt(message.lastViewed);
						// Id
						output.writeInt(message.messageId);
						output.writeShort(theByteArray.length);
						output.write(theByteArray, 0, theByteArray.length); 
						// Trailers by kind: 41 adds the audio URL held in imageUrl, 27 and 45 add
						// the attachment held in quotedText, 44 adds coordinates, 47 adds
						// maxLength, and any other kind, including 100, adds nothing.
						if (message.kind == 41) {
							// String mit audiourl schicken
							output.writeUTF(audioIdFinal);
							StringBuilder i = new StringBuilder("requested sendMessage(voice) for user ");i.append(u.name);i.append(" with audioId: ");i.append(audioIdFinal);i.append(", text(");i.append(messageTextFinal);i.append(")");
						} else if (message.kind == 27) {
							output.writeUTF(attachmentIdFinal);
							StringBuilder i = new StringBuilder("requested sendMessage(image) for user ");i.append(u.name);i.append(" with attachmentId: ");i.append(attachmentIdFinal);i.append(", text(");i.append(messageTextFinal);i.append(")");
						} else if (message.kind == 45) {
							output.writeUTF(attachmentIdFinal);
							StringBuilder i = new StringBuilder("requested sendMessage(video) for user ");i.append(u.name);i.append(" with attachmentId: ");i.append(attachmentIdFinal);i.append(", text(");i.append(messageTextFinal);i.append(")");
						} else if (message.kind == 44) {
							// Coordinates here are in thousandths of a degree, unlike the
							// millionths used by setMobileLocation: 48.5 becomes 48500 and -0.25
							// becomes -250, truncated toward zero.
							int latInt = (int)(1000.0 * message.latitude);
							int longInt = (int)(1000.0 * message.longitude);
							output.writeInt(latInt);
							output.writeInt(longInt);
							StringBuilder i = new StringBuilder("requested sendMessage(location) for user ");i.append(u.name);i.append(" with latitude(");i.append(message.latitude);i.append("), longitude(");i.append(message.longitude);i.append(")");
						} else if (message.kind == 47) {
							output.writeInt(message.maxLength);
							StringBuilder i = new StringBuilder("requested sendMessage(video-chat) for user ");i.append(u.name);i.append(" with request: ");i.append(message.maxLength);i.append(", text(");i.append(messageTextFinal);i.append(")");
						} else {
							StringBuilder i = new StringBuilder("requested sendMessage for user ");i.append(u.name);i.append(", text(");i.append(messageTextFinal);i.append(")");
						}
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	@Override
	public final void setIsWritingToUser2(String userName, int dialogId, boolean isWriting) {
		// Packet 13100 holds dialogId, the user name and 1 while writing or 0 when stopped.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(13100);
						output.writeInt(dialogId);
						output.writeUTF(userName);
						output.writeInt(isWriting ? 1 : 0);
						output.flush();
						StringBuilder i = new StringBuilder("sended setIsWritingToUser(");i.append(userName);i.append(") isWriting: ");i.append(isWriting);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void sendDeletedDialog2(String userName) {
		// Packet 16002 holds only the user name.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(16002);
						output.writeUTF(userName);
						output.flush();
						StringBuilder i = new StringBuilder("sendDeletedDialog(");i.append(userName);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void sendDialogReaded2(String who) {
		// Packet 16003 holds only the name whose dialog was read.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(16003);
						output.writeUTF(who);
						output.flush();
						StringBuilder i = new StringBuilder("sendDialogReaded(");i.append(who);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	
	@Override
	public final void sendFetchDialogMessages2(String who, int messageNumber) {
		// Packet 16004 holds the name and the message number to fetch from.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(16004);
						output.writeUTF(who);
						output.writeInt(messageNumber);
						output.flush();
						StringBuilder i = new StringBuilder("sendFetchDialogMessages(");i.append(who);i.append("), msgStartNo(");i.append(messageNumber);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	/**
	 * Sendet die Liste der ignorierten Benutzernamen.
	 * 
	 * @param ignoredUsernames Liste von Stringobjekten
	 */
	@Override
	public final void sendIgnoredUsers2(final ArrayList<String> ignoredUsernames) {
		// A null list returns on the caller's thread without queueing anything; an empty list
		// still sends a packet with count 0.
		if (ignoredUsernames == null) { 
			return;
		}
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(23149);
						// The count is written ahead of the names. The list is read when the task
						// runs, not when the method is called, so its contents at that moment are
						// what is sent.
						output.writeInt(ignoredUsernames.size());
						for (String ignoredUser : ignoredUsernames) {
							output.writeUTF(ignoredUser);
						}
						output.flush();
						StringBuilder i = new StringBuilder("sendIgnoredUsers(");i.append(ignoredUsernames.size());i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void sendRefreshPayment() {
		// Packet 10960 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(10960);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});		
	}
	
	/*
	 * Übergabe der Kaufbeleg-Daten für Amazon
	 */
	@Override
	public final void sendAmazonPurchaseReceipt(String userID , Receipt receipt, boolean manual) {
		// The receipt id and its toString text are taken on the caller's thread, so the task only
		// uses these strings and never the Receipt object itself.
		final String userIDFinal = userID;
		final String receiptIDFinal = receipt.getReceiptId();
		final String receiptJSONFinal = receipt.toString();		
		final boolean manualFinal = manual;
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						// Packet 10602 holds user id, receipt id, receipt text and 1 or 0 for a
						// manual trigger.
						output.writeShort(10602);
						output.writeUTF(userIDFinal);
						output.writeUTF(receiptIDFinal);		
						output.writeUTF(receiptJSONFinal);
						output.writeInt(manualFinal ? 1 : 0);
						output.flush();
						StringBuilder i = new StringBuilder("sendAmazonPurchaseReceipt: id("); i.append(receiptIDFinal); i.append("), json("); i.append(receiptJSONFinal); i.append("), manualTrigered("); i.append(manualFinal);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
					StringBuilder i = new StringBuilder("sendAmazonPurchaseReceipt: id("); i.append(receiptIDFinal); i.append("), json("); i.append(receiptJSONFinal); i.append("), manualTrigered("); i.append(manualFinal);i.append(")");
				}
			}
		});
	}

	@Override
	public final void sendMediaAssumed(String dialogId, int messageNumber, int objekt) {
		// Packet 16008 holds dialogId, messageNumber and objekt, in that order.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(16008);
						output.writeUTF(dialogId);
						output.writeInt(messageNumber);
						output.writeInt(objekt);
						output.flush();
						StringBuilder i = new StringBuilder("sendMediaAssumed: dialogId(");i.append(dialogId);i.append("), dialogMessageNumber(");i.append(messageNumber);i.append("), dialogSortValue(");i.append(objekt);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
					StringBuilder i = new StringBuilder("sendMediaAssumed: dialogId(");i.append(dialogId);i.append("), dialogMessageNumber(");i.append(messageNumber);i.append("), dialogSortValue(");i.append(objekt);i.append(")");
				}
			}
		});
	}
	

	@Override
	public final void enterVideoDating(int mySex, int myAge, int wantedSex) {
		// Packet 13201 holds the three ints in parameter order; nextVideoDate sends the same
		// fields under 13202.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
						output.writeShort(13201);
						output.writeInt(mySex);
						output.writeInt(myAge);
						output.writeInt(wantedSex);
						output.flush();
						StringBuilder i = new StringBuilder("enterVideoDating: myGender(");i.append(mySex);i.append("), myAge(");i.append(myAge);i.append("), preferredGender(");i.append(wantedSex);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void leaveVideoDating() {
		// Packet 13203 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13203);
        				output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	@Override
	public final void nextVideoDate(int mySex, int myAge, int wantedSex) {
		// Same layout as enterVideoDating under code 13202.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13202);
						output.writeInt(mySex);
						output.writeInt(myAge);
						output.writeInt(wantedSex);
						output.flush();
						StringBuilder i = new StringBuilder("nextVideoDate: myGender(");i.append(mySex);i.append("), myAge(");i.append(myAge);i.append("), preferredGender(");i.append(wantedSex);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	@Override
	public final void sendUpdateSetting(int updateListener, String newMailNotify) {
		// Packet 14500 holds updateListener as an int, then the string.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(14500);
        				output.writeInt(updateListener);
        				output.writeUTF(newMailNotify);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	@Override
	public final void sendRequestSettings() {
		// Packet 10417 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(10417);
        				output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void reportUser(String who, int id) {
		StringBuilder i = new StringBuilder("reportUser: user(");
		i.append(who);i.append(") with id ");i.append(id);i.append(", messageTyp: ");i.append(48);
		// Sends packet 22040, the same one addUserToBlockedList appends, with the fixed type 48 as
		// a short and without blocking the user.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						// report user
						output.writeShort(16713);
						output.writeShort(22040);
						output.writeUTF(who);
						output.writeShort(48);
						output.writeInt(id);
						output.flush();
						StringBuilder i = new StringBuilder("reportUser: reported user(");i.append(who);i.append(") with id ");i.append(id);i.append(", messageTyp: ");i.append(48);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void sendStopVideoChat() {
		// Packet 13212 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13212);
        				output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	
	@Override
	public final void sendVideoChatInvite(String who) {
		
		// Two packets leave with one flush: 13231 naming who, then 13216 in the layout of
		// sendVideoChatRequest, with an empty session id and request type 3.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13231);
        				output.writeUTF(who);
        				output.writeShort(16713);
        				output.writeShort(13216);
        				output.writeUTF(who);
        				output.writeUTF("");
        				output.writeInt(3);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void sendVideoChatRequest(String who, String sessionId, int requestType) {
		// Packet 13216 holds who, sessionId and requestType, in that order.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13216);
        				output.writeUTF(who);
        				output.writeUTF(sessionId);
        				output.writeInt(requestType);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	
	@Override
	public final void sendVideoChatAccept(String who) {
		// Packet 13232 holds only who.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13232);
        				output.writeUTF(who);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}


	/**
	 * Um Userinfos zu bekommen
	 * 
	 * @param who
	 * @param request
	 */
	@Override
	public final void sendUserInfoRequest(String who, String request) {
			
		// Packet 12160 holds who followed by the request string.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(12160);
        				output.writeUTF(who);
        				output.writeUTF(request);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	
	@Override
	public final void sendVideoChatEnd(String who, String sessionId) {
		// Packet 13217 holds who followed by sessionId.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13217);
        				output.writeUTF(who);
        				output.writeUTF(sessionId);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void sendVideoChatStatus() {
		// Packet 13211 has no fields beyond the marker and code.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13211);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	
	@Override
	public final void sendVideoChatCancel(String who) {
		// Packet 13222 holds only who.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13222);
        				output.writeUTF(who);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}


	
	@Override
	public final void sendParticipantsCountToServer(String who, int participantNumber) {
		// Packet 13220 holds who and the participant count as an int.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13220);
        				output.writeUTF(who);
        				output.writeInt(participantNumber);
						output.flush();
						StringBuilder i = new StringBuilder("sendParticipantsCountToServer: participants: ");i.append(participantNumber);
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	
	@Override
	public final void sendVideoChatDecline(String who) {
		// Packet 13213 holds only who.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13213);
        				output.writeUTF(who);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	

	
	@Override
	public final void sendVideoChatFeedback(String otherUser, String status) {
		// Packet 13235 holds the other user's name followed by the status string.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13235);
        				output.writeUTF(otherUser);
        				output.writeUTF(status);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}
	
	
	@Override
	public final void sendRequestPayload(String payload) {
		final String payloadFinal = payload;
		// Packet 10962 holds only the payload string.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(10962);
        				output.writeUTF(payloadFinal);
						output.flush();
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void sendVideoStreamRating2(String dialog, boolean b) {
		// Packet 13251 holds the dialog and a rating of 1 for true but -1, not 0, for false.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13251);
        				output.writeUTF(dialog);
        				int status = -1;
        				if (b) {
        					status = 1;
        				}
        				output.writeInt(status);
						output.flush();
						StringBuilder i = new StringBuilder("sendVideoStreamRating(");i.append(status);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

	@Override
	public final void sendVideoStreamCanEnter2(String who) {
		// Packet 13236 holds only who.
		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					synchronized (output) {
						output.writeShort(16713);
        				output.writeShort(13236);
        				output.writeUTF(who);
						output.flush();
						StringBuilder i = new StringBuilder("sendVideoStreamCanEnter(");i.append(who);i.append(")");
					}
				} catch (Exception err) {
					// TODO: log error
				}
			}
		});
	}

}
