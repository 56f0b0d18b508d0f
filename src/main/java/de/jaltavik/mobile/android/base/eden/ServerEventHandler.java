/*
 * Turns the server's callbacks into changes of the shared DataManager state, replies through
 * ConnectionService.getConnection().heartbeat, and UI notices through EventDispatcher listeners,
 * dialogs and toasts. After connecting, onConnectionEstablished sends a fixed burst of setup
 * requests. onLogonSucceeded then stores the own identity and asks for configuration. The user
 * list arrives as onUserListStarted followed by compressed chunks, which are decoded into User
 * objects once the announced number of chunks is in. A few fields of the handler itself (loggedIn,
 * skipAutoLogon, pendingPartyRelogon, lastMailId and the chunk buffer) gate later events: most
 * incremental user updates are dropped until loggedIn is true, and mails are pulled one at a time
 * by asking for the mail before the last id received.
 */
package de.jaltavik.mobile.android.base.eden;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;

import de.jaltavik.mobile.android.base.ForceEnterPasswordActivity;
import de.jaltavik.mobile.android.base.LogonActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.Attendee;
import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.Option;
import de.jaltavik.mobile.android.base.application.ProfileInfo;
import de.jaltavik.mobile.android.base.application.Room2;
import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.billing.Product2;
import de.jaltavik.mobile.android.base.newspaper.NewsArticle;
import de.jaltavik.mobile.android.base.newspaper.NewspaperEntry;
import de.jaltavik.mobile.android.base.videochat.VideoChatManager;
import de.jaltavik.mobile.android.gcm.RegistrationIntentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import org.acra.ACRA;
import org.json.JSONObject;

/**
 * Each callback is final and runs to completion on whatever thread the connection delivers it on.
 * The only state kept here is the handful of fields below; everything else lives in DataManager.
 */
public class ServerEventHandler implements ConnectionListener {
    private final static String TAG = ServerEventHandler.class.getName();
    /**
     * The store passed in by the constructor. Many handlers write through this reference, while
     * others go through DataManager.getInstance(); both kinds appear side by side, sometimes
     * within the same method.
     */
    private final DataManager dataManager;
    /**
     * Set by onLogonSucceeded when the logon flags carry both bit 4 and bit 8. The chunk decoder
     * clears it and sends the party request once the user list has been decoded successfully.
     */
    private boolean pendingPartyRelogon;
    /**
     * Chunks received since the last onUserListStarted. Decoding starts only on the call where
     * this equals chunkCount.
     */
    private int receivedChunks;
    /**
     * Holds the still compressed chunk bytes in arrival order. onUserListStarted replaces it, so
     * chunks of an earlier, unfinished list are discarded.
     */
    private ByteArrayOutputStream userlistBuffer;
    /**
     * Chunk count announced by onUserListStarted; a count of 0 means the equality test in
     * onUserListChunkReceived can never match, because the counter is already 1 after the first
     * chunk.
     */
    private int chunkCount;
    /**
     * Number of user records the decoder reads from the inflated stream; the loop trusts this
     * count and not the length of the data.
     */
    private int userCount;
    /**
     * Lower bound for mail ids: onMailReceived handles only ids greater than this. A fresh logon
     * (flag bit 1) resets it to -1, and several paths raise it to greatestMailId.
     */
    private int lastMailId;
    private ProgressDialog progressDialog;
    /**
     * True once the user list has been decoded or a logon succeeded without flag bit 4; a logon
     * with flag bit 1 sets it back to false. tryAutoLogon uses it to choose between relogon and
     * fresh logon.
     */
    private boolean loggedIn;
    /**
     * Makes only the first onConnectionEstablished of this handler log out locally; reconnections
     * keep the local data.
     */
    private boolean firstConnection = true;
    /**
     * Set by onKillLogout. tryAutoLogon clears it on every call, so it suppresses exactly one
     * autologon attempt.
     */
    private boolean skipAutoLogon = false;

    /**
     * The DataManager passed here becomes the target of most state updates below.
     */
    public ServerEventHandler(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * The connection is up. The setup requests go out in one fixed order: language, client
     * description, event mask, session reset, logoff, time request, initial polling, an empty
     * request, then notification polling and the settings request.
     */
    @Override
    public final void onConnectionEstablished(int connectionId) {
        // Tags later crash reports with the connection id so they can be matched to a connection.
        ACRA.getErrorReporter().putCustomData("connectionId", String.valueOf(connectionId));
        // Local logout happens once per handler; without the flag every reconnect would wipe the
        // session data.
        if (firstConnection) {
            DataManager.getInstance().logout();
            firstConnection = false;
        }
        ConnectionService.getConnection().heartbeat.sendPreferredLanguage(dataManager.getLocale());
        ConnectionService.getConnection().heartbeat.sendFromUrl("android " + Build.VERSION.RELEASE + ", version: b170905_0 v3.254, Download");
        ConnectionService.getConnection().heartbeat.sendEventMask("b170905_0 v3.254", dataManager.profileLanguage, DataManager.getDeviceHash(), dataManager.getAppType());
        ConnectionService.getConnection().heartbeat.sendResetSession();
        ConnectionService.getConnection().heartbeat.sendLogoffRequest();
        ConnectionService.getConnection().heartbeat.requestTime();
        // Initial polling uses 10, time 0, event index -1 and zeros. onLastEvent later polls with
        // 100 and the server's own event values, and onCanParkConnection repeats this exact
        // initial call.
        ConnectionService.getConnection().heartbeat.sendPolling(10, 0L, -1, 0, 0, 0);
        ConnectionService.getConnection().heartbeat.sendEmptyRequest();
        EdenConnectionThread edenConnectionThread = ConnectionService.getConnection();
        // Only status 2 is moved to 3 here; this also resets the attempt counter and tells
        // listeners the chat is online. Any other status is left untouched.
        if (edenConnectionThread.status == 2) {
            edenConnectionThread.status = 3;
            edenConnectionThread.attempts = 0;
            DataManager.getInstance().chatStateManager.notifyOnlineChanged(true);
        }
        ConnectionService.getConnection().heartbeat.sendPollNotifications();
        ConnectionService.getConnection().heartbeat.sendRequestSettings();
    }

    /**
     * Stores the address the server reports for this client and answers with a confirmation
     * request.
     */
    @Override
    public final void onMyIpAddress(String ipAddress) {
        DataManager.getInstance().ownIpAddress = ipAddress;
        ConnectionService.getConnection().heartbeat.sendConfirmRequest();
    }

    /**
     * The key parts arrive as decimal strings; BigInteger(String) parses base 10 and throws
     * NumberFormatException on anything else, which is not caught here. After storing the key, the
     * session key is sent twice: once for the status query and once as the key of the device
     * identifier.
     */
    @Override
    public final void onKeysReceived(String modulus, String exponent) {
        dataManager.rsaModulus = new BigInteger(modulus);
        dataManager.rsaExponent = new BigInteger(exponent);
        ConnectionService.getConnection().heartbeat.sendGetSuperSonicStatus(DataManager.getInstance().getCurrentSessionKey());
        String key = DataManager.getInstance().getCurrentSessionKey();
        // Falls back to an empty string when no session key is stored, so the device identifier
        // call never receives null.
        String deviceId = DataManager.getInstance().sessionKey != null ? DataManager.getInstance().sessionKey : "";
        ConnectionService.getConnection().heartbeat.sendSetUniqueDeviceIdentifier(key, deviceId);
    }

    /**
     * Decodes single bits of the flag word; every other bit is ignored.
     */
    @Override
    public final void onUserFlagsReceived(int userFlags) {
        // Bit 8 is sound on message, 16 sound on visit, 128 sound on invite, 256 send without ack,
        // 512 forward user info. For example, 392 (256+128+8) turns on soundOnMessage,
        // soundOnInvite and sendWithoutAck, and turns the other two off.
        dataManager.soundOnMessage = (userFlags & 8) > 0;
        new StringBuilder("audioMessagesEnabled: ").append(dataManager.soundOnMessage);
        dataManager.soundOnVisit = (userFlags & 16) > 0;
        dataManager.soundOnInvite = (userFlags & 128) > 0;
        dataManager.sendWithoutAck = (userFlags & 256) > 0;
        dataManager.forwardUserInfo = (userFlags & 512) > 0;
    }

    /**
     * Keeps the numeric session id; nothing else in this handler reads it.
     */
    @Override
    public final void onSessionId(int sessionId) {
        dataManager.sessionId = sessionId;
    }

    /**
     * A ready server switches notificationsOn off.
     */
    @Override
    public final void onServerReady() {
        DataManager.getInstance().notificationsOn = false;
    }

    /**
     * Autologon needs a non-null password and a name of 1 to 14 characters. It runs only after
     * onUserlistLoaded has enabled sound and not right after a kill. A session that has already
     * received its user list relogons; otherwise a fresh logon is sent.
     */
    @Override
    public final void tryAutoLogon() {
        final String userName = dataManager.loginName;
        final String password = dataManager.loginPassword;
        // A name of 15 or more characters, an empty name or a null password sends nothing.
        // onLogonFailed and onKillLogout store empty credentials, which fail this check.
        if (userName != null && password != null && userName.length() > 0 && userName.length() < 15) {
            if (!skipAutoLogon) {
                if (dataManager.soundEnabled) {
                    // loggedIn picks the variant: a relogon passes true and 128, a fresh logon
                    // passes false and 64.
                    if (loggedIn) {
                        new StringBuilder().append("trying Relogon with name(").append(userName).append(") ...");
                        ConnectionService.getConnection().heartbeat.sendLogon(userName, password, dataManager.getAppType(), true, 128);
                    } else {
                        new StringBuilder().append("trying auto fresh logon with name(").append(userName).append(") ...");
                        ConnectionService.getConnection().heartbeat.sendLogon(userName, password, dataManager.getAppType(), false, 64);
                    }
                }
            }
        }
        // Runs on every path, including when nothing was sent, so a kill blocks only the next
        // attempt.
        skipAutoLogon = false;
    }

    /**
     * Service insertions and removals go to the same dispatcher as binary messages, with codes
     * 26005 and 26006, -1 for request type and id and a null payload.
     */
    @Override
    public final void onServiceInserted(String serviceName) {
        dataManager.dispatchServiceRequest(26005, -1, -1, null, serviceName);
    }

    /**
     * Removal counterpart of onServiceInserted, code 26006.
     */
    @Override
    public final void onServiceRemoved(String serviceName) {
        dataManager.dispatchServiceRequest(26006, -1, -1, null, serviceName);
    }

    /**
     * Applies one user record coming from the live stream. It is ignored before loggedIn, because
     * the full list decoded later replaces the lists anyway. Coordinates come in hundredths, so a
     * latitude of 5212 becomes 52.12.
     */
    @Override
    public final void onUserInserted(int ownPermissionBits, int extraFlags, final String userName, final String userTitle, int communicationFlags, int latitude, int longitude, int previousRanking, int score, String countryCode, int userId, int sessionFlags, int userKind, boolean isReadyToPlay, short imageIndex, int widthHint) {
        if (loggedIn) {
            boolean isNewUser = false;
            // Every user-list mutation in this class is framed by flushConnectionEvents before and
            // notifyConnectionClosed after.
            dataManager.chatStateManager.flushConnectionEvents();
            User aUser = dataManager.getUserByName(userName);
            // A name not known yet creates a user and always counts as new.
            if (aUser == null) {
                aUser = dataManager.createNewUser2(userName);
                new StringBuilder().append("insertUser2: created new user(").append(userName).append(")");
                isNewUser = true;
            } else {
                // A known user counts as new again only when it has no unread messages and arrives
                // with a positive id.
                if (aUser.hasNoUnread() && userId > 0) {
                    isNewUser = true;
                }
                // Registers the id under this name through getOrCreateUser; the fields are then
                // written on the instance found by name.
                dataManager.getOrCreateUser(userId, userName, true);
                aUser.setName(userName);
            }
            aUser.permissionBits = ownPermissionBits;
            aUser.accountType = imageIndex;
            aUser.rankValue = extraFlags;
            aUser.bio = userTitle;
            // A non-empty title is also pushed into the player-out entry together with id, name
            // and extraFlags.
            if (userTitle.length() > 0) {
                dataManager.updatePlayerOut(userId, userName, userTitle, extraFlags);
            }
            aUser.flags = communicationFlags;
            aUser.latitude = ((double) latitude) / 100.0d;
            aUser.longitude = ((double) longitude) / 100.0d;
            aUser.previousRanking = previousRanking;
            aUser.score = score;
            aUser.note = countryCode;
            aUser.id = userId;
            // States 4 and 3 are kept; session flags overwrite any other state.
            if (aUser.state != 4 && aUser.state != 3) {
                aUser.setState(sessionFlags);
            }
            aUser.kind = userKind;
            aUser.online = isReadyToPlay;
            // Compared case-insensitively with the own lower-case name: the own entry gets 0,
            // every other user the result of distanceTo.
            if (!aUser.lowerName.equalsIgnoreCase(dataManager.ownLowerName)) {
                aUser.maxMessages = dataManager.distanceTo(aUser);
            } else {
                aUser.maxMessages = 0;
            }
            aUser.sizeHint = widthHint;
            // Inserted with true here; the bulk decoder passes false and sorts once at the end.
            dataManager.insertUser(aUser, true);
            dataManager.assignNewUserToMessages2(aUser);
            if (isNewUser) {
                dataManager.insertUserInNewUserList(aUser);
            }
            // Closes the frame opened by flushConnectionEvents above.
            dataManager.chatStateManager.notifyConnectionClosed();
            DataManager.noOp();
        }
    }

    /**
     * Passes the server's event position unchanged into the next poll, with 100 in place of the
     * initial 10.
     */
    @Override
    public final void onLastEvent(long time, int eventIndex, int secondsSince1970, int microSecondsSince1970, int differenceInSeconds) {
        ConnectionService.getConnection().heartbeat.sendPolling(100, time, eventIndex, secondsSince1970, microSecondsSince1970, differenceInSeconds);
    }

    /**
     * Unlike onUserInserted this runs even before loggedIn. The user keeps existing, but its id
     * becomes -1, the same value onServerUsersRemoved assigns.
     */
    @Override
    public final void onUserRemoved(int userId, final String userName) {
        dataManager.chatStateManager.flushConnectionEvents();
        // Looks the user up with false as the third argument; a null result skips only the id
        // reset, the list removals still run.
        User aUser = dataManager.getOrCreateUser(userId, userName, false);
        if (aUser != null) {
            aUser.id = -1;
        }
        dataManager.removeFromRecentList(userName);
        dataManager.removeFromPlayerOutList(userName);
        // Removes only the first entry of newUsers whose name matches exactly (case-sensitively),
        // then stops; later duplicates stay.
        int i = 0;
        while (true) {
            if (i >= dataManager.newUsers.size()) {
                break;
            }
            User userFromList = dataManager.newUsers.get(i);
            if (userFromList.name.equals(userName)) {
                // List code 6 names the new-user list, as the other codes in onServerUsersRemoved
                // name the category lists.
                dataManager.removeUserFromList(userFromList, 6);
                new StringBuilder().append("DataManager.removeUserInNewUserListWithId: removed user(").append(userName).append(").");
                break;
            }
            i++;
        }
        dataManager.chatStateManager.notifyConnectionClosed();
        DataManager.noOp();
    }

    /**
     * These fields hold the server's year, month, day, hour and minute. onLastVisitor and
     * onMailReceived read them back under these same names.
     */
    @Override
    public final void onServerTimeReceived(int serverYear, int serverMonth, int serverDay, int serverHour, int serverMinute, int notifyLevel) {
        // onLastVisitor and onMailReceived compare their dates against these values, so relative
        // texts are only correct after a time message has arrived.
        dataManager.currentYear = serverYear;
        dataManager.currentMonth = serverMonth;
        dataManager.currentDay = serverDay;
        dataManager.currentHour = serverHour;
        dataManager.currentMinute = serverMinute;
        dataManager.notifyLevel = notifyLevel;
        Runtime.getRuntime().gc();
    }

    /**
     * Starts collecting a new list: the announced counts are stored, the buffer and counter start
     * fresh, and a progress dialog, if one is set, is dismissed. Exceptions on the dismiss are
     * swallowed.
     */
    @Override
    public final void onUserListStarted(int announcedUserCount, int packageCount) {
        userCount = announcedUserCount;
        chunkCount = packageCount;
        // A new buffer per list; a second start while chunks are still arriving drops what was
        // received so far.
        userlistBuffer = new ByteArrayOutputStream();
        receivedChunks = 0;
        try {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            boolean notifyVisits = DataManager.getInstance().notifyVisits;
        } catch (Exception e) {
        }
    }

    /**
     * Appends a chunk and, on the last announced chunk, decodes the whole list. Each record is 42
     * fixed bytes plus the bio bytes: id 4, permission 1, session flags 1, extra flags 2, name 16,
     * bio length 1, bio n, flags 1, latitude 2, longitude 2, previous ranking 1, score 2, country
     * 2, one skipped byte, account type 2, size hint 4.
     */
    @Override
    public final void onUserListChunkReceived(int chunkSize, byte[] userlistChunk) {
        new StringBuilder().append("received userlist chunk #").append(receivedChunks).append(" size=").append(chunkSize);
        // The counter advances even when the write fails, so the end is still detected; the failed
        // chunk is then missing from the inflated data.
        receivedChunks++;
        try {
            userlistBuffer.write(userlistChunk);
        } catch (Exception e) {
        }
        // Chunks arriving after the count has been reached push the counter past it and never
        // trigger decoding again until the next start.
        if (receivedChunks == chunkCount) {
            new StringBuilder().append("received all userlist-packets, extracting ").append(userCount).append(" user ...");
            // The lists are cleared before decoding; the catch block clears them again, so a list
            // that failed halfway is not kept.
            dataManager.clearUserLists(false);
            try {
                // The chunks form one zlib stream, inflated on the fly; DataInputStream reads
                // big-endian numbers from it.
                DataInputStream dis = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(userlistBuffer.toByteArray())));
                StringBuilder userName = new StringBuilder(16);
                StringBuilder userBio = new StringBuilder(16);
                StringBuilder userCountry = new StringBuilder(2);
                long startTime = System.currentTimeMillis();
                // Reads exactly userCount records. A short stream ends in EOFException and the
                // catch path; surplus bytes are left unread.
                for (int userCounter = 0; userCounter < userCount; userCounter++) {
                    int userId = dis.readInt();
                    // Unsigned, so 0 to 255.
                    int permissionBits = dis.readUnsignedByte();
                    int sessionFlags = dis.readUnsignedByte();
                    // Signed 16 bits, kept as rankValue and passed to updatePlayerOut.
                    short extraFlags = dis.readShort();
                    // the name always occupies 16 bytes, terminated by the first zero byte
                    synchronized (userName) {
                        userName.setLength(0);
                        boolean validValue = true;
                        for (int i = 0; i < 16; i++) {
                            int byteValue = dis.read();
                            // After the first zero byte, validValue stays false, so the rest of
                            // the 16 bytes are read and dropped. Each byte becomes the char with
                            // the same code: bytes 'A','n','n','a',0 followed by garbage give
                            // "Anna".
                            if (byteValue != 0 && validValue) {
                                userName.append((char) byteValue);
                            } else {
                                validValue = false;
                            }
                        }
                    }
                    // Users are matched by name, so an existing object keeps its listeners and
                    // other data while its fields are overwritten.
                    User aUser = DataManager.getInstance().getUserByName(userName.toString());
                    if (aUser == null) {
                        aUser = DataManager.getInstance().createNewUser2(userName.toString());
                    } else {
                        aUser.setName(userName.toString());
                    }
                    aUser.id = userId;
                    aUser.permissionBits = permissionBits;
                    // States 4 and 3 survive the reload; the decoded state is then parked in
                    // previousState.
                    if (aUser.state != 4 && aUser.state != 3) {
                        aUser.setState(sessionFlags & 15);
                    } else {
                        aUser.previousState = sessionFlags & 15;
                    }
                    aUser.rankValue = extraFlags;
                    // The session byte packs three values: bits 0 to 3 are the state, bits 4 and 5
                    // the kind, bit 6 online. For 0x5A: state 10, kind 1 ((0x5A >> 4) & 3), online
                    // true ((0x5A >> 4) & 4 is 4).
                    aUser.kind = (byte) ((sessionFlags >> 4) & 3);
                    aUser.online = ((sessionFlags >> 4) & 4) > 0;
                    // A decoded state 9 is stored as 7.
                    if (aUser.state == 9) {
                        aUser.setState(7);
                        new StringBuilder().append("compressed user(").append((Object) userName).append(") has pending-color");
                    }
                    // The bio length byte allows 0 to 255 bytes, stopping at the first zero like
                    // the name.
                    int bioLength = dis.read();
                    synchronized (userBio) {
                        userBio.setLength(0);
                        boolean validValue = true;
                        for (int i = 0; i < bioLength; i++) {
                            int byteValue = dis.read();
                            if (byteValue != 0 && validValue) {
                                userBio.append((char) byteValue);
                            } else {
                                validValue = false;
                            }
                        }
                    }
                    // One raw byte; read() gives 0 to 255.
                    aUser.flags = dis.read();
                    // Signed hundredths, giving a range of -327.68 to 327.67.
                    aUser.latitude = ((double) dis.readShort()) / 100.0d;
                    aUser.longitude = ((double) dis.readShort()) / 100.0d;
                    aUser.previousRanking = dis.read();
                    // 255 in the ranking byte means no ranking and is stored as -1.
                    if (aUser.previousRanking == 255) {
                        aUser.previousRanking = -1;
                    }
                    aUser.score = dis.readShort();
                    // The country field is always two bytes: when the first is zero the second is
                    // read and dropped, and a zero second byte yields a one-letter code.
                    synchronized (userCountry) {
                        userCountry.setLength(0);
                        int byteValue = dis.read();
                        if (byteValue != 0) {
                            userCountry.append((char) byteValue);
                            int byteValue2 = dis.read();
                            if (byteValue2 != 0) {
                                userCountry.append((char) byteValue2);
                            }
                        } else {
                            dis.read();
                        }
                    }
                    // One byte after the country code is skipped.
                    dis.read();
                    // Lowered with a German locale; the special code "01" becomes "kosovo", the
                    // same value onCountryCodeReceived stores for that case.
                    String countryCode = userCountry.toString().toLowerCase(Locale.GERMANY);
                    if (countryCode.equals("01")) {
                        countryCode = "kosovo";
                    }
                    aUser.note = countryCode;
                    String bio = userBio.toString();
                    aUser.bio = bio;
                    // Only a non-empty bio updates the player-out entry.
                    if (bio.length() > 0) {
                        dataManager.updatePlayerOut(userId, aUser.name, bio, (int) extraFlags);
                    }
                    // Only the low four bits of the account type are kept, giving 0 to 15.
                    aUser.accountType = (short) (dis.readShort() & 15);
                    aUser.sizeHint = dis.readInt();
                    // The own entry gets 0 here as well; everyone else gets the result of
                    // distanceTo.
                    if (!aUser.lowerName.equalsIgnoreCase(dataManager.ownLowerName)) {
                        aUser.maxMessages = dataManager.distanceTo(aUser);
                    } else {
                        aUser.maxMessages = 0;
                    }
                    // false defers ordering; the whole list is sorted once after the loop.
                    dataManager.insertUser(aUser, false);
                }
                long endTime = System.currentTimeMillis();
                new StringBuilder().append("needed ").append((endTime - startTime) / 1000L).append(" seconds to extract userlist");
                dataManager.sortUserList();
                new StringBuilder().append("needed ").append((System.currentTimeMillis() - endTime) / 1000L).append(" seconds to sort userlist");
                // Set before the own profile card is handled, and also on the failure path.
                dataManager.partyRunning = true;
                // While the own user is visible, a locally saved profile card is sent to the
                // server, but only when the name stored with it matches the own username
                // case-insensitively and is non-empty.
                if (!dataManager.isInvisible()) {
                    if (!dataManager.isInvisible()) {
                        // A fresh User for the own name, filled from preferences and not from the
                        // decoded list.
                        User user = new User(dataManager.ownUsername);
                        SharedPreferences vkSettings = dataManager.getContext().getSharedPreferences("vksettings", Context.MODE_PRIVATE);
                        String vkUsername = vkSettings.getString("name", "");
                        if (vkUsername.equalsIgnoreCase(user.name) && vkUsername.length() > 0) {
                            // Preference keys land in fields with other names: gender goes to
                            // ranking, age to previousRanking, locationmode to badgeCount, family,
                            // height and weight to weight, depth and offset, and the search and
                            // hobby keys to startY, endX and endY. onUserFullUpdate fills the same
                            // fields from server data.
                            user.countryName = vkSettings.getString("text", "");
                            user.ranking = vkSettings.getInt("gender", 0);
                            user.previousRanking = vkSettings.getInt("age", 0);
                            user.setStatusText(vkSettings.getString("location", ""));
                            user.badgeCount = vkSettings.getInt("locationmode", 2);
                            user.setCountryCode(vkSettings.getString("countrycode", ""));
                            user.weight = vkSettings.getInt("family", 0);
                            user.depth = vkSettings.getInt("height", 0);
                            user.offset = vkSettings.getInt("weight", 0);
                            user.friendCount = vkSettings.getInt("eyecolor", 0);
                            user.startX = vkSettings.getInt("haircolor", 0);
                            user.startY = vkSettings.getInt("search", 0);
                            user.endX = vkSettings.getInt("searchfor", 0);
                            user.endY = vkSettings.getInt("hobbies", 0);
                            // The saved coordinates are in radians, as onLocationReceived computes
                            // them; they become the manager's own position too.
                            user.latitude = (double) vkSettings.getFloat("latitude", 0.0f);
                            user.longitude = (double) vkSettings.getFloat("longitude", 0.0f);
                            DataManager.getInstance().latitude = user.latitude;
                            DataManager.getInstance().longitude = user.longitude;
                            if (DataManager.getInstance().isGameApp()) {
                                dataManager.setMarkGuestAsVip(vkSettings.getInt("markguestasvip", 1) > 0);
                            }
                            ConnectionService.getConnection().heartbeat.sendVkProfile(user);
                            // Location mode 2 sends the location as shown. Any other value is
                            // forced to 3 and sent as hidden. Both calls convert radians to
                            // degrees, for example 0.9097 rad becomes about 52.12.
                            if (user.badgeCount == 2) {
                                ConnectionService.getConnection().heartbeat.setMobileLocation(true, (user.latitude / Math.PI) * 180.0d, (user.longitude / Math.PI) * 180.0d, user.getCountryCode(), user.getStatusText());
                            } else {
                                user.badgeCount = 3;
                                ConnectionService.getConnection().heartbeat.setMobileLocation(false, (user.latitude / Math.PI) * 180.0d, (user.longitude / Math.PI) * 180.0d, user.getCountryCode(), user.getStatusText());
                            }
                            new StringBuilder().append("loaded visitincard for user:").append(user.name).append(" with locationMode: ").append(user.badgeCount);
                        } else if (DataManager.getInstance().isGameApp()) {
                            dataManager.setMarkGuestAsVip(true);
                        }
                    }
                }
                // These notifications, the disconnect notice and loggedIn follow the decode; the
                // catch block repeats all of them except the notice.
                dataManager.chatStateManager.notifyConnectionStateChanged(false);
                dataManager.chatStateManager.notifyConnectionClosed();
                DataManager.noOp();
                ConnectionService.getConnection().heartbeat.sendDisconnectNotice();
                // From here on incremental user events are applied, and tryAutoLogon chooses
                // relogon.
                loggedIn = true;
                // Completes a party relogon that onLogonSucceeded deferred until the list is
                // loaded.
                if (pendingPartyRelogon) {
                    new StringBuilder().append("relogonToParty: ").append(pendingPartyRelogon);
                    pendingPartyRelogon = false;
                    ConnectionService.getConnection().heartbeat.sendPartyRequest();
                }
                dis.close();
            } catch (Exception e) {
                dataManager.clearUserLists(false);
                dataManager.partyRunning = true;
                dataManager.chatStateManager.notifyConnectionStateChanged(false);
                dataManager.chatStateManager.notifyConnectionClosed();
                DataManager.noOp();
                loggedIn = true;
            }
        }
    }

    /**
     * Updates only the state and kind of one user after loggedIn; a null result from
     * getOrCreateUser skips the frame notification as well.
     */
    @Override
    public final void onNewColor(int id, String name, int level, int typeId) {
        if (loggedIn) {
            dataManager.chatStateManager.flushConnectionEvents();
            User u = dataManager.getOrCreateUser(id, name, true);
            if (u != null) {
                u.setState(level);
                u.kind = typeId;
                dataManager.insertUser(u, true);
                dataManager.chatStateManager.notifyConnectionClosed();
            }
        }
    }

    /**
     * The dismiss is wrapped because progressDialog may be unset; the exception is ignored.
     */
    @Override
    public final void onUserlistLoaded() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        // tryAutoLogon sends nothing until this flag is true; onKillLogout sets it back to false.
        dataManager.soundEnabled = true;
    }

    /**
     * Stores the own identity and applies the logon flag bits. Bit 1: fresh session, everything
     * reset and a logoff sent. Else bit 4 clear: logged in at once. Else bit 8: party rejoin
     * deferred. For 0x0C (4|8) the third branch runs; for 0x09 (1|8) only the reset branch runs
     * and bit 8 is ignored.
     */
    @Override
    public final void onLogonSucceeded(int userId, final String username, int accessLevel, int ownFlags, int protectionDate, boolean premium, int settingFlags, int logonFlags, boolean hasInhabitantRights, boolean freeMonthRegistrationAvailable, boolean messageDialogEnabled, boolean clientLogToServer, String uniqueUserIdentifier) {
        new StringBuilder().append("logonFlags are 0x").append(Integer.toHexString(logonFlags)).append(", hasInhabitantRights is ").append(hasInhabitantRights).append(", freeMonthRegistrationAvaible is ").append(freeMonthRegistrationAvailable).append(", messageDialogEnabled: ").append(messageDialogEnabled).append(", clientLogToServer: ").append(clientLogToServer).append(", uniqueUserIdentifier(").append(uniqueUserIdentifier).append(")");
        EdenConnectionThread edenConnectionThread = ConnectionService.getConnection();
        dataManager.getContext();
        // Marks the connection as recognized by the server.
        edenConnectionThread.connectRecognized = true;
        // Cleared first; only the third branch sets it again.
        pendingPartyRelogon = false;
        // Mail id tracking restarts at -1, so the next mail sync accepts every id.
        if ((logonFlags & 1) == 1) {
            lastMailId = -1;
            dataManager.resetSession();
            loggedIn = false;
            ConnectionService.getConnection().heartbeat.sendSignal();
            ConnectionService.getConnection().heartbeat.sendLogoff();
        } else if ((logonFlags & 4) == 0) {
            loggedIn = true;
            dataManager.partyRunning = true;
            dataManager.chatStateManager.notifyConnectionStateChanged(true);
            dataManager.chatStateManager.notifyConnectionClosed();
            // Bit 8 with bit 4 clear rejoins party room 4 right away, after resetting it.
            if ((logonFlags & 8) > 0) {
                DataManager.getInstance().partyEntered = false;
                DataManager.getInstance().resetRoom(4);
                ConnectionService.getConnection().heartbeat.sendPartyRequest();
            }
        } else if ((logonFlags & 8) > 0) {
            DataManager.getInstance().partyEntered = false;
            DataManager.getInstance().resetRoom(4);
            pendingPartyRelogon = true;
        }
        dataManager.ownUserId = userId;
        dataManager.ownUsername = username;
        // Lowered with a German locale; the decoder and onUserInserted compare user names against
        // it case-insensitively.
        dataManager.ownLowerName = username.toLowerCase(Locale.GERMANY);
        dataManager.ownDisplayName = username;
        dataManager.ownFlags = ownFlags;
        dataManager.ownAccessLevel = accessLevel;
        dataManager.ownSettingFlags = settingFlags;
        dataManager.ownPremium = premium;
        dataManager.ownGuest = hasInhabitantRights;
        // The packed date holds the year in bits 16 to 31, the month (1-based) in bits 8 to 15 and
        // the day in bits 0 to 7. One is subtracted from the month because GregorianCalendar
        // counts months from 0.
        dataManager.lastSeenTime = new GregorianCalendar((protectionDate >> 16) & 65535, ((protectionDate >> 8) & 255) - 1, protectionDate & 255);
        dataManager.videoChatEnabled = clientLogToServer;
        dataManager.playerStatusText = uniqueUserIdentifier;
        DataManager.isDebugMode();
        // 0 is ConnectionResult.SUCCESS, so the push registration service starts only when Play
        // services are usable.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(dataManager.getContext()) == 0) {
            Intent intent = new Intent(dataManager.getContext(), RegistrationIntentService.class);
            dataManager.getContext().startService(intent);
        }
        // An invisible logon refreshes its status and, unless flag 4 is set, starts the mail sync
        // from the newest mail with -1. A visible logon loads the ignore list instead.
        if (dataManager.isInvisible()) {
            ConnectionService.getConnection().heartbeat.sendRefresh();
            if ((logonFlags & 4) == 0) {
                ConnectionService.getConnection().heartbeat.requestLastMailBefore(-1);
            }
            DataManager.getInstance().notifyVisits = false;
        } else {
            dataManager.setVisibleLogon(true);
            DataManager.getInstance().notifyVisits = true;
            DataManager.getInstance().loadIgnoredUsers();
        }
        // Local settings with their defaults: join/leave log on, sound in games on, automatic
        // dialog hiding off, country matching on.
        SharedPreferences generalSettings = dataManager.getContext().getSharedPreferences("generalsettings", Context.MODE_PRIVATE);
        dataManager.chatJoinLeaveLog = generalSettings.getBoolean("chatjoinleavelog", true);
        dataManager.soundInGames = generalSettings.getBoolean("soundingames", true);
        dataManager.hideDialogAutomatic = generalSettings.getBoolean("hidedialogautomatic", false);
        dataManager.setCountryMatchEnabled(generalSettings.getBoolean("countrymatch", true));
        new StringBuilder().append("loaded general settings partyLogs: ").append(dataManager.chatJoinLeaveLog).append(", soundInGames: ").append(dataManager.soundInGames).append(", countryMatchEnabled: ").append(dataManager.countryMatchEnabled).append(", hideDialogAutomatic: ").append(dataManager.hideDialogAutomatic);
        new StringBuilder().append("logon ok for username=").append(username).append(", userid is=").append(userId);
        // Reports whether this was a continued session: true unless flag bit 1 asked for a reset.
        dataManager.notifyLoggedIn((logonFlags & 1) == 0);
        ConnectionService.getConnection().heartbeat.sendGooglePayInit();
        // Four numbered server configuration requests, then the newspaper request, are sent on
        // every successful logon, whatever the flags.
        ConnectionService.getConnection().heartbeat.sendGetServerConfig(1);
        ConnectionService.getConnection().heartbeat.sendGetServerConfig(61);
        ConnectionService.getConnection().heartbeat.sendGetServerConfig(62);
        ConnectionService.getConnection().heartbeat.sendGetServerConfig(71);
        ConnectionService.getConnection().heartbeat.sendRequestNewsPaper();
        // Tags crash reports with the logged-in name.
        ACRA.getErrorReporter().putCustomData("userName", username);
    }

    /**
     * Same packed layout as in onLogonSucceeded: year in the upper 16 bits, 1-based month in the
     * next 8, day in the lowest 8.
     */
    @Override
    public final void onProtectedUntilReceived(int protectionDate) {
        int protectionYear = (protectionDate >> 16) & 65535;
        int protectionMonth = ((protectionDate >> 8) & 255) - 1;
        int protectionDay = protectionDate & 255;
        dataManager.lastSeenTime = new GregorianCalendar(protectionYear, protectionMonth, protectionDay);
        new StringBuilder().append("protected until ").append(protectionDay).append(".").append(protectionMonth).append(".").append(protectionYear);
    }

    @Override
    public final void onCommunicationFlags(int communicationFlags) {
        DataManager.getInstance().ownSettingFlags = communicationFlags;
    }

    /**
     * Stores the payment values and tells every message listener to refresh. Listeners that also
     * sit in tickListeners are then removed from messageListeners and tickListeners is emptied, so
     * such a listener gets this call once.
     */
    @Override
    public final void onPaymentInfoReceived(int hasToPay, boolean canExtendAbo, String inhabitantHasToPayText) {
        dataManager.canExtendSubscription = canExtendAbo;
        dataManager.openInviteCount = hasToPay;
        dataManager.profileName = inhabitantHasToPayText;
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        for (EventDispatcher.TickListener messageListener : eventDispatcher.messageListeners) {
            messageListener.refreshSubscription();
        }
        for (EventDispatcher.TickListener messageDrawerListener : eventDispatcher.tickListeners) {
            eventDispatcher.messageListeners.remove(messageDrawerListener);
        }
        eventDispatcher.tickListeners.clear();
        new StringBuilder().append("hasToPay: ").append(dataManager.openInviteCount).append(", canExtendAbo: ").append(canExtendAbo).append(", inhabitantHasToPayText: ").append(dataManager.profileName);
    }

    /**
     * Stores empty credentials so tryAutoLogon sends nothing afterwards, logs out unless the logon
     * screen is current, and hands type and text to every media listener.
     */
    @Override
    public final void onLogonFailed(int broadcastType, String broadcastText) {
        DataManager manager = dataManager;
        DataManager.getInstance().setLogonCredentials("", "");
        // On the logon screen the local session is kept, so the error can be shown there.
        if (manager.currentActivity == null || !(manager.currentActivity instanceof LogonActivity)) {
            DataManager.getInstance().logout();
        }
        Iterator<EventDispatcher.ContentListener> it = DataManager.instance.chatStateManager.mediaListeners.iterator();
        while (it.hasNext()) {
            it.next().onLogonError(broadcastType, broadcastText);
        }
    }

    /**
     * Shows the text in a dialog on the current activity. If building or showing throws, for
     * example with no current activity, a long toast on the application context shows it instead.
     * A finishing activity shows nothing at all.
     */
    @Override
    public final void showErrorDialog(String errorText) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(DataManager.getInstance().currentActivity);
            builder.setMessage(errorText);
            AlertDialog errorDialog = builder.create();
            if (!DataManager.getInstance().currentActivity.isFinishing()) {
                errorDialog.show();
            }
        } catch (Exception e) {
            Toast.makeText(DataManager.getInstance().getContext(), errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same dialog-or-toast pattern as showErrorDialog.
     */
    @Override
    public final void showMessageDialog(String errorText) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(DataManager.getInstance().currentActivity);
            builder.setMessage(errorText);
            AlertDialog errorDialog = builder.create();
            if (!DataManager.getInstance().currentActivity.isFinishing()) {
                errorDialog.show();
            }
        } catch (Exception e) {
            Toast.makeText(DataManager.getInstance().getContext(), errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The server sends hundredths of a degree; they are stored in radians. 5212 is 52.12 degrees,
     * about 0.9097 rad. updateDistances then works from the new position.
     */
    @Override
    public final void onLocationReceived(int latitude, int longitude) {
        dataManager.latitude = ((((double) latitude) / 100.0d) * Math.PI) / 180.0d;
        dataManager.longitude = ((((double) longitude) / 100.0d) * Math.PI) / 180.0d;
        dataManager.updateDistances();
    }

    /**
     * List type 0 adds to the block list and 1 to the ignore list. Other types are ignored.
     */
    @Override
    public final void receiveBuddy(String name, int listType, int permissionBits, int state, int kind) {
        if (listType == 0) {
            dataManager.addToBlockList(name, permissionBits, state, kind);
        } else if (listType == 1) {
            // The name is stored as given, while onPartyMessageReceived checks ignoredUsers with a
            // lower-cased name.
            dataManager.ignoredUsers.add(name);
        }
    }

    /**
     * dialogId chooses the action: -1 removes the name from both lists, 0 blocks and un-ignores, 1
     * ignores, 2 inserts a type 37 message for a known user. Any other value is ignored.
     */
    @Override
    public final void onBuddyStatusUpdate(String dialogName, int status, int entryCount, final String title, int dialogId, int senderIndex, int receiverId, int messageId) {
        if (dialogId == -1) {
            dataManager.removeFromBlockList(title);
            dataManager.ignoredUsers.remove(title);
        } else if (dialogId == 0) {
            // senderIndex, receiverId and messageId fill the permission, state and kind slots that
            // receiveBuddy fills.
            dataManager.addToBlockList(title, senderIndex, receiverId, messageId);
            dataManager.ignoredUsers.remove(title);
        } else if (dialogId == 1) {
            dataManager.ignoredUsers.add(title);
        } else if (dialogId == 2) {
            // Type 37 is the same type onMailReceived gives to mail kind 1. The entry needs the
            // user's id, so an unknown name inserts nothing.
            User someUser = dataManager.getUserByName(title);
            if (someUser != null) {
                dataManager.insertTypedMessage(dialogName, status, entryCount, -1, someUser.id, 37, -1, -1, senderIndex, title, receiverId, "", "", "", messageId, 0, 0, 0, 0, "", null, false, 0.0d, 0.0d, true, 0, title, 0, 0, "", "", false);
            }
        }
    }

    /**
     * Removes every user whose id belongs to the given server from each category list, each with
     * its own list code, and finally from allUsers.
     */
    @Override
    public final void onServerUsersRemoved(int serverNumber) {
        // A single frame around all removals, so listeners see one change.
        dataManager.chatStateManager.flushConnectionEvents();
        // the upper bits of a user id hold the number of the server the user is connected to
        for (int i = dataManager.countryUsers.size() - 1; i >= 0; i--) {
            // Each list is walked from its end, so removing index i leaves the indices still to
            // visit unchanged. An id of 32770 gives (32770 >> 15) + 1 = 2, so it matches server 2.
            User aUser = dataManager.countryUsers.get(i);
            if ((aUser.id >> 15) + 1 == serverNumber) {
                dataManager.removeUserFromList(aUser, 2);
            }
        }
        for (int i = dataManager.guestUsers.size() - 1; i >= 0; i--) {
            User aUser = dataManager.guestUsers.get(i);
            if ((aUser.id >> 15) + 1 == serverNumber) {
                dataManager.removeUserFromList(aUser, 3);
            }
        }
        for (int i = dataManager.distanceUsers.size() - 1; i >= 0; i--) {
            User aUser = dataManager.distanceUsers.get(i);
            if ((aUser.id >> 15) + 1 == serverNumber) {
                dataManager.removeUserFromList(aUser, 8);
            }
        }
        for (int i = dataManager.vipUsers.size() - 1; i >= 0; i--) {
            User aUser = dataManager.vipUsers.get(i);
            if ((aUser.id >> 15) + 1 == serverNumber) {
                dataManager.removeUserFromList(aUser, 5);
            }
        }
        for (int i = dataManager.favoriteUsers.size() - 1; i >= 0; i--) {
            User aUser = dataManager.favoriteUsers.get(i);
            if ((aUser.id >> 15) + 1 == serverNumber) {
                dataManager.removeUserFromList(aUser, 4);
            }
        }
        for (int i = dataManager.onlineUsers.size() - 1; i >= 0; i--) {
            User aUser = dataManager.onlineUsers.get(i);
            if ((aUser.id >> 15) + 1 == serverNumber) {
                dataManager.removeUserFromList(aUser, 1);
            }
        }
        for (int i = dataManager.videoUsers.size() - 1; i >= 0; i--) {
            User aUser = dataManager.videoUsers.get(i);
            if ((aUser.id >> 15) + 1 == serverNumber) {
                dataManager.removeUserFromList(aUser, 7);
            }
        }
        // allUsers goes last because this pass sets ids to -1. If it ran first, (-1 >> 15) + 1
        // would be 0 and the category passes would no longer find these users for any server other
        // than 0.
        for (int i = dataManager.allUsers.size() - 1; i >= 0; i--) {
            User userFromList = dataManager.allUsers.get(i);
            if ((userFromList.id >> 15) + 1 == serverNumber) {
                dataManager.removeUserFromList(userFromList, 0);
                userFromList.id = -1;
                dataManager.removeFromRecentList(userFromList.name);
                dataManager.removeFromPlayerOutList(userFromList.name);
                new StringBuilder().append("removed server user: ").append(userFromList.name);
                // The moderator count is lowered only while above 0, so it never goes negative.
                if (userFromList.isModerator() && dataManager.moderatorCount > 0) {
                    dataManager.moderatorCount--;
                }
            }
        }
        // Closes the frame opened at the start of the method.
        dataManager.chatStateManager.notifyConnectionClosed();
        DataManager.noOp();
    }

    /**
     * Dispatches on message type. 1, 3, 16, 44 and 43 are stored only after loggedIn. 7 is shown
     * as an alert and 6 restarts the mail sync. 17, 23 and 21 are stored and reset the access
     * level. 39, 5, 41, 27 and 45 are stored, with 5 carrying game and table ids. 47 depends on
     * videoStatus. Any other type is dropped.
     */
    @Override
    public final void onTypedMessageReceived(final String dialogId, int dialogMsgNumber, long dialogSortValue, int msgId, int senderUserId, int userColor, int protectType, int type, int receiverRef, int senderRef, int dialogFlags, String senderName, String text, int dialogValue, int gameId, int tableId, String audioId, Date date, String attachmentId, double latitude, double longitude, int readStatus, boolean updateDialog, int senderIdentification, String senderPseudo, int videoReceived, int videoStatus, String twilioSenderIdentity, String twilioRoomName, boolean mediaAssumed) {
        new StringBuilder().append("deliverTypesMessage: dialogId(").append(dialogId).append("), dialogMsgNumber(").append(dialogMsgNumber).append("), dialogSortValue(").append(dialogSortValue).append("), msgID: ").append(msgId).append(", type: ").append(type).append(" from ").append(senderName).append(", userColor: ").append(userColor).append(", protectType: ").append(protectType).append(", senderRef ").append(senderRef).append(" and receiverRef ").append(receiverRef).append(", text: ").append(text).append(", gameId: ").append(gameId).append(", tableId: ").append(tableId).append(", audioId: ").append(audioId).append(", attachmentId: ").append(attachmentId).append(", latitude: ").append(latitude).append(", longitude: ").append(longitude).append(", senderIdentification: ").append(senderIdentification).append(", videoReceived: ").append(videoReceived).append(", videoReceived: ").append(videoStatus).append(", twilioSenderIdentity: ").append(twilioSenderIdentity).append(", twilioRoomName: ").append(twilioRoomName).append(", updateDialog: ").append(updateDialog).append(", readStatus: ").append(readStatus).append(", mediaAssumed: ").append(mediaAssumed);
        // The listed chat types take the final else branch, which stores them only once the user
        // list is loaded.
        if (type != 1 && type != 3 && type != 16 && type != 44 && type != 43) {
            // Type 7 uses the dialog-or-toast pattern of showErrorDialog.
            if (type == 7) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DataManager.getInstance().currentActivity);
                    builder.setMessage(text);
                    AlertDialog errorDialog = builder.create();
                    if (!DataManager.getInstance().currentActivity.isFinishing()) {
                        errorDialog.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(DataManager.getInstance().getContext(), text, Toast.LENGTH_LONG).show();
                }
            } else if (type == 6) {
                // Lowering lastMailId to greatestMailId and asking from the newest mail fetches
                // only mails newer than those already seen.
                lastMailId = dataManager.greatestMailId;
                ConnectionService.getConnection().heartbeat.requestLastMailBefore(-1);
            } else if (type != 17 && type != 23 && type != 21) {
                // Type 39 is stored with the flag true and no audio id.
                if (type == 39) {
                    dataManager.insertTypedMessage(dialogId, dialogMsgNumber, dialogSortValue, msgId, senderUserId, type, receiverRef, senderRef, dialogFlags, senderName, userColor, text, attachmentId, "", protectType, readStatus, dialogValue, 0, 0, "", date, true, latitude, longitude, updateDialog, senderIdentification, senderPseudo, videoReceived, videoStatus, twilioSenderIdentity, twilioRoomName, mediaAssumed);
                } else if (type == 5) {
                    String string;
                    // Only outside a "de" locale, the fixed German invitation sentence is replaced
                    // by its English form; the rest of the text stays as received.
                    if (!DataManager.getInstance().getLocale().equalsIgnoreCase("de") && text.contains("hat Sie zu einem Spiel eingeladen.")) {
                        DataManager.getInstance().isSpanishLocale();
                        string = text.replace("hat Sie zu einem Spiel eingeladen.", "sent you a game invitation.");
                    } else {
                        string = text;
                    }
                    dataManager.insertTypedMessage(dialogId, dialogMsgNumber, dialogSortValue, msgId, senderUserId, type, receiverRef, senderRef, dialogFlags, senderName, userColor, string, attachmentId, "", protectType, readStatus, dialogValue, gameId, tableId, "", date, false, latitude, longitude, updateDialog, senderIdentification, senderPseudo, videoReceived, videoStatus, twilioSenderIdentity, twilioRoomName, mediaAssumed);
                } else if (type != 41 && type != 27 && type != 45) {
                    if (type == 47) {
                        // Status 0 is stored as 20; status 10 is stored unchanged.
                        if (videoStatus == 0) {
                            dataManager.insertTypedMessage(dialogId, dialogMsgNumber, dialogSortValue, msgId, senderUserId, type, receiverRef, senderRef, dialogFlags, senderName, userColor, text, attachmentId, "", protectType, readStatus, dialogValue, 0, 0, audioId, date, true, latitude, longitude, updateDialog, senderIdentification, senderPseudo, videoReceived, 20, twilioSenderIdentity, twilioRoomName, mediaAssumed);
                        } else if (videoStatus == 10) {
                            dataManager.insertTypedMessage(dialogId, dialogMsgNumber, dialogSortValue, msgId, senderUserId, type, receiverRef, senderRef, dialogFlags, senderName, userColor, text, attachmentId, "", protectType, readStatus, dialogValue, 0, 0, audioId, date, true, latitude, longitude, updateDialog, senderIdentification, senderPseudo, videoReceived, videoStatus, twilioSenderIdentity, twilioRoomName, mediaAssumed);
                        } else if (videoStatus == 40) {
                            DataManager.getInstance().chatStateManager.notifySelectionChanged(senderName);
                        } else {
                            dataManager.handleTwilioInvitationAnswer(videoStatus, dialogId, senderUserId, twilioRoomName, text.trim());
                        }
                    } else {
                        new StringBuilder().append("message with type(").append(type).append(") not handled.");
                    }
                } else {
                    dataManager.insertTypedMessage(dialogId, dialogMsgNumber, dialogSortValue, msgId, senderUserId, type, receiverRef, senderRef, dialogFlags, senderName, userColor, text, attachmentId, "", protectType, readStatus, dialogValue, 0, 0, audioId, date, true, latitude, longitude, updateDialog, senderIdentification, senderPseudo, videoReceived, videoStatus, twilioSenderIdentity, twilioRoomName, mediaAssumed);
                }
            } else {
                // Types 17, 23 and 21 are stored with the flag false, and the own access level
                // drops to 0.
                dataManager.insertTypedMessage(dialogId, dialogMsgNumber, dialogSortValue, msgId, senderUserId, type, receiverRef, senderRef, dialogFlags, senderName, userColor, text, attachmentId, "", protectType, readStatus, dialogValue, 0, 0, "", date, false, latitude, longitude, updateDialog, senderIdentification, senderPseudo, videoReceived, videoStatus, twilioSenderIdentity, twilioRoomName, mediaAssumed);
                dataManager.ownAccessLevel = 0;
            }
        } else if (loggedIn) {
            // Stored with the flag true; nothing is kept for these types before loggedIn.
            dataManager.insertTypedMessage(dialogId, dialogMsgNumber, dialogSortValue, msgId, senderUserId, type, receiverRef, senderRef, dialogFlags, senderName, userColor, text, attachmentId, "", protectType, readStatus, dialogValue, 0, 0, "", date, true, latitude, longitude, updateDialog, senderIdentification, senderPseudo, videoReceived, videoStatus, twilioSenderIdentity, twilioRoomName, mediaAssumed);
        }
    }

    /**
     * Updates a player-out entry by number only, with a null name.
     */
    @Override
    public final void onPlayerOut(int number, String text, int groupId) {
        dataManager.updatePlayerOut(number, null, text, groupId);
    }

    /**
     * Bit 1 of flags adds a picture index; a clear bit removes it from the image cache and from
     * the id list. The own user additionally tells the volume listener, where any non-zero flags
     * value counts as having a picture.
     */
    @Override
    public final void onPictureStatusChanged(int userId, int index, int flags, int widthHint) {
        boolean hasPicture = false;
        User user = dataManager.getUserById(userId);
        if (user != null) {
            // The size hint is kept in clientVersion, as onUserFullUpdate does with widthHint.
            user.clientVersion = widthHint;
            new StringBuilder().append("pictureStatusChanged for user(").append(user.name).append("), userId: ").append(userId).append(", index: ").append(index).append(", flags: ").append(flags);
            // Clearing firstImage drops the cached first picture so it is fetched again.
            user.firstImage = null;
            // An index already present is not added twice; a user without an id list gets nothing
            // added.
            if ((flags & 1) > 0) {
                if (user.friendIds != null && !user.friendIds.contains(index)) {
                    user.friendIds.add(Integer.valueOf(index));
                }
            } else {
                user.imageCache.remove(Integer.valueOf(index));
                ArrayList<Integer> cachedImage = user.friendIds;
                if (cachedImage != null) {
                    // The loop removes by position. Calling remove(index) on an ArrayList<Integer>
                    // would treat the picture index as a position.
                    for (int i = 0; i < cachedImage.size(); i++) {
                        if (cachedImage.get(i).intValue() == index) {
                            cachedImage.remove(i);
                            break;
                        }
                    }
                }
            }
        } else {
            new StringBuilder().append("pictureStatusChanged for userId: ").append(userId).append(", index: ").append(index).append(", flags: ").append(flags);
        }
        // Uses the id, so the own picture listener is informed even when no user object was found.
        if (userId == dataManager.ownUserId) {
            EventDispatcher eventDispatcher = dataManager.chatStateManager;
            if (flags > 0) {
                hasPicture = true;
            }
            if (eventDispatcher.volumeListener != null) {
                eventDispatcher.volumeListener.refreshImage(index, hasPicture);
            }
        }
    }

    /**
     * The server ended this session. Autologon is skipped once, credentials and own id are
     * cleared, the connection is closed, the logon screen is brought up, the connection service is
     * stopped and the reason is toasted.
     */
    @Override
    public final void onKillLogout(int reasonCode, String reasonText) {
        skipAutoLogon = true;
        new StringBuilder().append("killLogout(").append(reasonCode).append("): ").append(reasonText).append(" - closing own connection, calling LogonActivity ...");
        // State is cleared before disconnect, so anything reacting to the closed connection
        // already sees empty credentials and sound disabled.
        DataManager.getInstance().loggedIn = false;
        DataManager.getInstance().setLogonCredentials("", "");
        DataManager.getInstance().ownUserId = 0;
        DataManager.getInstance().soundEnabled = false;
        ConnectionService.getConnection().disconnect();
        Intent intent = new Intent(dataManager.getContext(), LogonActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing logon screen forward instead of
        // stacking it again; the context is the application's, hence NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        dataManager.getContext().startActivity(intent);
        // Stopping the service keeps a reconnect from starting until the user logs on again.
        dataManager.getContext().stopService(new Intent(dataManager.getContext(), ConnectionService.class));
        Toast.makeText(DataManager.getInstance().getContext(), reasonText, Toast.LENGTH_LONG).show();
    }

    /**
     * Applies a user's card after loggedIn: position in hundredths, note, and several flag bits
     * mapped to permission bits.
     */
    @Override
    public final void onNewCard(int id, String name, int flags, int latitudeValue, int longitudeValue, String note) {
        if (loggedIn) {
            dataManager.chatStateManager.flushConnectionEvents();
            User currentUser = dataManager.getOrCreateUser(id, name, true);
            if (currentUser != null) {
                currentUser.latitude = ((double) latitudeValue) / 100.0d;
                currentUser.longitude = ((double) longitudeValue) / 100.0d;
                currentUser.note = note;
                // An empty note gives location mode 3, a non-empty one 2, the same two modes the
                // saved own card uses.
                currentUser.badgeCount = note.length() <= 0 ? 3 : 2;
                // Bit 1 works inverted: set clears permission bit 16, clear sets it. -17 is ~16,
                // and each negative constant below is the complement of the bit it clears.
                if ((flags & 1) != 0) {
                    currentUser.permissionBits &= -17;
                } else {
                    currentUser.permissionBits |= 16;
                }
                // Card bits map to permission bits: 2 to 1, 4 to 128, 8 to 8, 16 to 32 and 256 to
                // 64; card bit 32 sets verified.
                if ((flags & 2) != 0) {
                    currentUser.permissionBits |= 1;
                } else {
                    currentUser.permissionBits &= -2;
                }
                if ((flags & 4) != 0) {
                    currentUser.permissionBits |= 128;
                } else {
                    currentUser.permissionBits &= -129;
                }
                if ((flags & 8) != 0) {
                    currentUser.permissionBits |= 8;
                } else {
                    currentUser.permissionBits &= -9;
                }
                if ((flags & 16) != 0) {
                    currentUser.permissionBits |= 32;
                } else {
                    currentUser.permissionBits &= -33;
                }
                if ((flags & 256) != 0) {
                    currentUser.permissionBits |= 64;
                } else {
                    currentUser.permissionBits &= -65;
                }
                currentUser.verified = (flags & 32) != 0;
                // Card bits 64 and 128 map to permission bits 2 and 4. With both set the two are
                // ORed in together; the else branch sets or clears each one. For flags 194
                // (128+64+2) bit 16 is cleared, bits 1, 2 and 4 are set and 128, 8, 32 and 64 are
                // cleared.
                if ((flags & 64) != 0 && (flags & 128) != 0) {
                    currentUser.permissionBits |= 6;
                } else {
                    if ((flags & 64) != 0) {
                        currentUser.permissionBits |= 2;
                    } else {
                        currentUser.permissionBits &= -3;
                    }
                    if ((flags & 128) != 0) {
                        currentUser.permissionBits |= 4;
                    } else {
                        currentUser.permissionBits &= -5;
                    }
                }
                // true inserts in sorted position, as the other live updates do.
                dataManager.insertUser(currentUser, true);
                dataManager.chatStateManager.notifyConnectionClosed();
            }
        }
    }

    /**
     * Copies a full profile onto a user already known by name; unknown names are ignored, and this
     * runs even before loggedIn. Permission bits follow the data: pictures set bit 1, gender 0
     * sets only 2, gender 1 only 4, gender 2 both, and other genders leave them. Listeners waiting
     * on this user are called once and then dropped.
     */
    @Override
    public final void onUserFullUpdate(int userId, String userName, String text, int gender, int age, int x, int y, String title, String bio, ArrayList<Integer> pictureIds, String location, String countryCode, short locationMode, int family, int height, int weight, int eyeColor, int hairColor, int search, int searchFor, int hobbies, int endZ, int verifiedValue, int blockedValue, short rank, int extraFlags, int state, int kind, boolean online, int widthHint, int level) {
        // The fields are written to the instance found by name; the getOrCreateUser result only
        // decides whether it is reinserted.
        User existing = dataManager.getUserByName(userName);
        if (existing != null) {
            dataManager.chatStateManager.flushConnectionEvents();
            User u = dataManager.getOrCreateUser(userId, userName, true);
            boolean verified = verifiedValue > 0;
            boolean blocked = blockedValue > 0;
            // The id is taken from this update, even if the user was known under another id.
            existing.id = userId;
            existing.countryName = text;
            existing.ranking = gender;
            existing.previousRanking = age;
            existing.points = x;
            existing.rating = y;
            existing.title = title;
            existing.bio = bio;
            // The list itself is stored, not a copy; onPictureStatusChanged later changes it in
            // place.
            existing.friendIds = pictureIds;
            existing.setStatusText(location);
            existing.setCountryCode(countryCode);
            existing.badgeCount = locationMode;
            existing.level = level;
            if (pictureIds.size() > 0) {
                existing.permissionBits |= 1;
            } else {
                existing.permissionBits &= -2;
            }
            // -7 is ~6: both gender bits are cleared before one is set. For gender 1, bits 0b0110
            // become 0b0100.
            if (gender == 0) {
                existing.permissionBits &= -7;
                existing.permissionBits |= 2;
            } else if (gender == 1) {
                existing.permissionBits &= -7;
                existing.permissionBits |= 4;
            } else if (gender == 2) {
                existing.permissionBits |= 6;
            }
            existing.weight = family;
            existing.depth = height;
            existing.offset = weight;
            existing.friendCount = eyeColor;
            existing.startX = hairColor;
            existing.startY = search;
            existing.endX = searchFor;
            existing.endY = hobbies;
            existing.endZ = endZ;
            existing.verified = verified;
            existing.blocked = blocked;
            existing.rank = rank;
            existing.rankValue = extraFlags;
            existing.setState(state);
            existing.kind = kind;
            existing.online = online;
            existing.clientVersion = widthHint;
            // The own user keeps its maxMessages; other users get a new distance.
            if (userId != DataManager.getInstance().ownUserId) {
                existing.maxMessages = DataManager.getInstance().distanceTo(existing);
            }
            // A null result from getOrCreateUser leaves the user out of the sorted lists, but the
            // fields above are already written.
            if (u != null) {
                dataManager.insertUser(existing, true);
            }
            dataManager.chatStateManager.notifyConnectionClosed();
            // Listeners get onUserRemoved and the list is then emptied, so each listener is called
            // once per update.
            for (User.UserListener listener : existing.listeners) {
                listener.onUserRemoved(existing);
            }
            existing.listeners.clear();
        }
    }

    /**
     * Wakes listeners of the named user. For id 2, getOrCreateUser is also called with id2 and
     * false inside the usual frame.
     */
    @Override
    public final void onReadExtendedCard2Failed(int id, int id2, String name) {
        User existing = dataManager.getUserByName(name);
        if (existing != null) {
            existing.notifyListeners();
        }
        if (id == 2) {
            dataManager.chatStateManager.flushConnectionEvents();
            dataManager.getOrCreateUser(id2, name, false);
            dataManager.chatStateManager.notifyConnectionClosed();
        }
    }

    /**
     * Block type 1 marks a start and 2 an end; only the end notifies that the connection was
     * opened. Other block types do nothing.
     */
    @Override
    public final void onMobileChunk(int blockType, int blockId) {
        if (blockType == 1) {
            for (Object listener : dataManager.chatStateManager.connectionListeners) {
            }
            new StringBuilder().append("start ").append(blockId).append(
                    "  ----------------------------------------------------------------------------------------");
        } else if (blockType == 2) {
            dataManager.chatStateManager.notifyConnectionOpened();
            DataManager.noOp();
        }
    }

    /**
     * Drops the oldest pending message, index 0, whatever receiver it had, and removes its dialog
     * once empty. Then toasts a text: for error 2 a formatted message with the receiver name,
     * otherwise the server text.
     */
    @Override
    public final void onMessageSendFailed(int errorCode, int senderId, String errorText, String receiverName) {
        new StringBuilder().append("sendMessageFailed: name(").append(receiverName).append("), text(").append(errorText).append("), error(").append(errorCode).append(")");
        // With no pending message only the toast is shown.
        if (dataManager.pendingMessages.size() > 0) {
            Message pendingMessage = dataManager.pendingMessages.remove(0);
            Dialog2 pendingMessageDialog = pendingMessage.dialog;
            if (pendingMessageDialog != null) {
                String pendingMessageDialogName = pendingMessageDialog.getTitle();
                new StringBuilder().append("sendMessageFailed: dialogId(").append(pendingMessageDialogName).append("), historySize(").append(pendingMessageDialog.messages.size()).append(")");
                pendingMessageDialog.messages.remove(pendingMessage);
                // An empty dialog leaves both dialog lists, so a failed first message leaves no
                // empty conversation behind.
                if (pendingMessageDialog.messages.size() == 0) {
                    new StringBuilder().append("sendMessageFailed: removing dialogId(").append(pendingMessageDialogName).append(")");
                    dataManager.unreadDialogs.remove(pendingMessageDialog);
                    dataManager.allDialogs.remove(pendingMessageDialog);
                    dataManager.chatStateManager.notifyCleanup();
                    dataManager.notifyMessageHandled(pendingMessageDialog);
                }
            }
        }
        if (errorCode == 2) {
            User u = dataManager.getUserById(senderId);
            // The user is looked up again with false only when the sender id still belongs to the
            // receiver's name.
            if (u != null && u.name.equalsIgnoreCase(receiverName)) {
                dataManager.getOrCreateUser(senderId, receiverName, false);
            }
            // An empty receiver name falls back to the server's error text.
            String messageText = receiverName.length() != 0 ? dataManager.getContext().getResources().getString(R.string.send_message_failed, receiverName) : errorText;
            Toast.makeText(dataManager.getContext(), messageText, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(dataManager.getContext(), errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the server's dialog id, message number and sort value to the pending message;
     * onMailSent does the same for mails.
     */
    @Override
    public final void onWriteMessageSuccess(String dialogId, int messageNumber, int sortValue) {
        dataManager.setPendingMessageDialog(dialogId, messageNumber, sortValue);
    }

    /**
     * Updates only the communication flags of a user after loggedIn. The empty name means the user
     * is looked up by id alone.
     */
    @Override
    public final void onUserFlagsUpdated(int userId, int communicationFlags) {
        if (loggedIn) {
            dataManager.chatStateManager.flushConnectionEvents();
            User theUser = dataManager.getOrCreateUser(userId, "", true);
            if (theUser != null) {
                theUser.flags = communicationFlags;
                new StringBuilder().append("user(").append(theUser.name).append(") got communicationFlags(").append(communicationFlags).append(")");
                dataManager.insertUser(theUser, true);
                dataManager.chatStateManager.notifyConnectionClosed();
            }
        }
    }

    /**
     * Favorite entries carry the same permission, state and kind values as block list entries.
     */
    @Override
    public final void onBuddy(String name, int permissionBits, int state, int kind) {
        dataManager.addFavorite(name, permissionBits, state, kind);
    }

    /**
     * The connection is closed before the local logout, the same order onKillLogout uses, but
     * without opening the logon screen.
     */
    @Override
    public final void onCloseConnection(String message) {
        new StringBuilder().append("reasonCloseConn: (").append(message).append(")");
        ConnectionService.getConnection().disconnect();
        dataManager.logout();
    }

    /**
     * Builds a text saying when a visitor came, relative to the server time from
     * onServerTimeReceived, and stores it with a sortable number.
     */
    @Override
    public final void onLastVisitor(String name, int year, int month, int day, int hour, int minute, int visitorFlags, int visitorState, int visitorKind) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumIntegerDigits(2);
        // The full date is not zero-padded, while hour and minute are: 9 and 5 become "09:05".
        String exactText = day + "." + month + "." + year;
        String timeText = decimalFormat.format(hour) + ":" + decimalFormat.format(minute);
        // Difference in minutes within the server's day, used only when the dates match. A visit
        // at 14:10 with server time 15:40 gives 90.
        long duration = dataManager.currentHour * 60 + dataManager.currentMinute - (hour * 60 + minute);
        String text;
        if (day == dataManager.currentDay && month == dataManager.currentMonth && year == dataManager.currentYear) {
            // 1 minute or less, including a visit that lies later than the stored server time,
            // counts as right now.
            if (duration <= 1L) {
                text = dataManager.getContext().getString(R.string.right_now);
            } else if (duration > 1L && duration < 60L) {
                text = dataManager.getContext().getString(R.string.x_minutes_ago, String.valueOf(duration));
            } else if (duration >= 60L && duration < 1440L) {
                // Math.round on 90 / 60.0 = 1.5 gives 2 hours.
                long hours = Math.round(duration / 60.0);
                text = dataManager.getContext().getString(R.string.x_hours_ago, String.valueOf(hours));
            } else {
                text = dataManager.getContext().getString(R.string.time_today_at) + " " + timeText;
            }
        } else {
            text = exactText + " " + dataManager.getContext().getString(R.string.time_at) + " " + timeText;
        }
        // Packs the time into decimal digits: year, month, day, hour, minute, then two zeros.
        // Month 3, day 7, 09:05 add 0307090500 after the year digits. The L suffixes keep every
        // product in long; the year times 10^10 alone would overflow int.
        long userSince = year * 10000000000L + month * 100000000L + day * 1000000L + hour * 10000L + minute * 100L;
        DataManager.getInstance().insertLastVisitor(name, visitorFlags, visitorState, visitorKind, text, userSince);
    }

    /**
     * Signals the end of a visitor batch to every reset listener.
     */
    @Override
    public final void onLastVisitorsReceived() {
        Iterator<EventDispatcher.ResetListener> it = DataManager.getInstance().chatStateManager.resetListeners.iterator();
        while (it.hasNext()) {
            it.next().onDataChanged();
        }
    }

    /**
     * Writes the same three counters as onMoneySettingsReceived, which also sets profileCountry.
     */
    @Override
    public final void onMoneyLimitsReceived(int onlineCount, int gameCount, int onlineUsers) {
        dataManager.unreadPrivateCount = onlineCount;
        dataManager.unreadGroupCount = gameCount;
        dataManager.unreadSystemCount = onlineUsers;
    }

    /**
     * 0x104 sets bits 256 and 4 at once. Bit 4 is also set by onStatusRefreshed,
     * onSetPasswordSuccess and onSetPrePasswordSuccess.
     */
    @Override
    public final void onFlagsUpdated() {
        dataManager.ownFlags |= 0x104;
        dataManager.chatStateManager.notifyRoomStateChanged();
    }

    /**
     * Passes the name to the room state listener, if one is registered.
     */
    @Override
    public final void onSetPrePasswordFailed(String name) {
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.roomStateListener != null) {
            eventDispatcher.roomStateListener.onRegistrationFailed(name);
        }
    }

    @Override
    public final void onMoneySettingsReceived(int i, int i2, String str, int i3) {
        dataManager.unreadPrivateCount = i;
        dataManager.unreadGroupCount = i2;
        // profileCountry is the account name onBankTransactions compares senders and receivers
        // with.
        dataManager.profileCountry = str;
        dataManager.unreadSystemCount = i3;
    }

    /**
     * Blocked names go to the ignore list through addToIgnored.
     */
    @Override
    public final void onBlockedUser(String blockedUserName) {
        dataManager.addToIgnored(blockedUserName);
    }

    /**
     * Handles one mail of a sync chain. Only mail type 0 is processed. A mail newer than
     * lastMailId is stored (unless read flag 2) and the mail before it is requested. The first
     * older one ends the chain. With lastMailId 40, answers 45, 44, 43, 42, 41 are stored, then 40
     * stops the requests and lastMailId becomes 45.
     */
    @Override
    public final void onMailReceived(String dialogId, int dialogMsgNumber, int dialogSortValue, int mailType, String from, String subject, String text, int year, int month, int day, int hour, int minute, int mailId, int readFlag, int mailKind, int dialogFlags, int userColor, int protectType, double latitude, double longitude) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumIntegerDigits(2);
        String dateText;
        // A mail from the server's current day shows as today; otherwise day.month plus a
        // two-digit year, year 7 after 2000 shown as "07".
        if (dataManager.currentYear == year && dataManager.currentDay == day && dataManager.currentMonth == month) {
            dateText = dataManager.getContext().getString(R.string.today);
        } else {
            dateText = " " + dataManager.getContext().getString(R.string.received_on) + " " + day + "." + month + "." + decimalFormat.format(year - 2000);
        }
        // The deprecated Date constructor counts years from 1900 and months from 0, hence both
        // offsets.
        Date date = new Date(year - 1900, month - 1, day, hour, minute);
        if (mailType == 0) {
            if (mailId > lastMailId) {
                // Read flag 2 stores nothing, but the id still counts toward greatestMailId and
                // the chain continues.
                if (readFlag != 2) {
                    int receiverStatus;
                    // Read flag 0 gives receiver status 1, every other value except 2 gives 2.
                    if (readFlag == 0) {
                        receiverStatus = 1;
                    } else {
                        receiverStatus = 2;
                    }
                    // Kind 0 is inserted only when the sender is "System", as type 100 without an
                    // attachment (one there shows as a picture). Kind 1 is inserted as type 37.
                    if (mailKind == 0) {
                        if (from.equalsIgnoreCase("System")) {
                            dataManager.insertTypedMessage(dialogId, dialogMsgNumber, dialogSortValue, mailId, -1, 100, -1, -1, dialogFlags, from, userColor, text, "", dateText, protectType, receiverStatus, 0, 0, 0, "", date, true, latitude, longitude, true, 0, from, 0, 0, "", "", false);
                        }
                    } else if (mailKind == 1) {
                        new StringBuilder().append("got mail-buddy-invitation from ").append(from).append(", mailReadStatus is ").append(receiverStatus);
                        dataManager.insertTypedMessage(dialogId, dialogMsgNumber, dialogSortValue, mailId, -1, 37, -1, -1, dialogFlags, from, userColor, text, subject, dateText, protectType, receiverStatus, 0, 0, 0, "", date, false, latitude, longitude, true, 0, from, 0, 0, "", "", false);
                    }
                }
                // greatestMailId holds the greatest mail id seen. It becomes the lower bound
                // lastMailId once a sync ends.
                if (mailId > dataManager.greatestMailId) {
                    dataManager.greatestMailId = mailId;
                }
                // Each stored mail asks for the one before its id, so mails arrive one request at
                // a time.
                ConnectionService.getConnection().heartbeat.requestLastMailBefore(mailId);
            } else {
                new StringBuilder().append("mailId(").append(mailId).append(") is not greater than ").append(lastMailId).append(" - skipping mail, greatest mail id is ").append(dataManager.greatestMailId);
                // Reaching an already known id ends the chain, and everything up to the greatest
                // id seen counts as fetched.
                lastMailId = dataManager.greatestMailId;
            }
        }
    }

    /**
     * Only error code 71 ends a sync and raises lastMailId; other codes leave it unchanged.
     */
    @Override
    public final void onMailSyncDone(int errorCode) {
        if (errorCode == 71) {
            new StringBuilder().append("no more mails on server, greatest mail id is ").append(dataManager.greatestMailId);
            lastMailId = dataManager.greatestMailId;
        }
    }

    /**
     * The flag is stored in ownPremium, the same field onLogonSucceeded sets from its premium
     * argument.
     */
    @Override
    public final void onNotificationsEnabled(boolean z) {
        DataManager.getInstance().ownPremium = z;
    }

    /**
     * Same bookkeeping as onWriteMessageSuccess, for a mail.
     */
    @Override
    public final void onMailSent(int status, String receiverName, String dialogId, int messageNumber, int sortValue) {
        new StringBuilder().append("wrote mail to ").append(receiverName).append(" with status:").append(status);
        dataManager.setPendingMessageDialog(dialogId, messageNumber, sortValue);
    }

    /**
     * mustSetPassword is set even when no context is available to open the password screen.
     */
    @Override
    public final void onMobileHasNoPassword() {
        dataManager.mustSetPassword = true;
        Context context = dataManager.getContext();
        if (context != null) {
            Intent intent = new Intent(context, ForceEnterPasswordActivity.class);
            // Starting an activity from a context that is not an activity requires NEW_TASK on
            // Android.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Adds one candidate to possibleDates. A new user gets the given state, permissions and kind;
     * a known user keeps its own.
     */
    @Override
    public final void onDatingListEntryAdded(String name, int state, int kind, int permissionBits, ArrayList<Integer> pictureIds) {
        User userByName = dataManager.getUserByName(name);
        if (userByName == null) {
            userByName = dataManager.createNewUser2(name);
            userByName.setState(state);
            userByName.permissionBits = permissionBits;
            userByName.kind = kind;
        }
        // The picture ids are replaced even for a known user.
        userByName.friendIds = pictureIds;
        // Appended without a duplicate check, so a repeated entry shows twice.
        dataManager.possibleDates.add(userByName);
    }

    /**
     * Tells listeners that typing stopped and refreshes the message UI; onDatingStatusChanged ends
     * with this call.
     */
    @Override
    public final void onDatingListChanged() {
        new StringBuilder().append("datingListChanged: ").append(dataManager.possibleDates.size()).append(" entries");
        dataManager.chatStateManager.notifyTypingStopped();
        dataManager.refreshMessageUi();
    }

    /**
     * Status 0 moves the user into matchedDates only. Status 1 moves it into invitedDates and leaves
     * possibleDates alone. Status 2 adds it to invitingDates and to the front of possibleDates. A
     * negative status removes it from the three status lists but not from possibleDates. Statuses
     * above 2 change only the picture ids.
     */
    @Override
    public final void onDatingStatusChanged(String name, int datingStatus, int permissionBits, int state, int kind, ArrayList<Integer> pictureIds) {
        User userByName = dataManager.getUserByName(name);
        if (userByName == null) {
            userByName = dataManager.createNewUser2(name);
            userByName.setState(state);
            userByName.permissionBits = permissionBits;
            userByName.kind = kind;
        }
        // Picture ids are replaced for known users too, before the status is applied.
        userByName.friendIds = pictureIds;
        if (datingStatus >= 0) {
            if (datingStatus == 0) {
                dataManager.matchedDates.add(userByName);
                dataManager.invitingDates.remove(userByName);
                dataManager.invitedDates.remove(userByName);
                dataManager.possibleDates.remove(userByName);
                new StringBuilder().append("updateDatingStatus: added user:").append(userByName.name).append(" to dates");
            } else if (datingStatus == 1) {
                dataManager.invitedDates.add(userByName);
                dataManager.matchedDates.remove(userByName);
                dataManager.invitingDates.remove(userByName);
                new StringBuilder().append("updateDatingStatus: added user:").append(userByName.name).append(" to invited dates");
            } else if (datingStatus == 2) {
                dataManager.invitingDates.add(userByName);
                dataManager.possibleDates.add(0, userByName);
                dataManager.matchedDates.remove(userByName);
                dataManager.invitedDates.remove(userByName);
                new StringBuilder().append("updateDatingStatus: added user:").append(userByName.name).append(" to inviting dates, possible dates size is ").append(dataManager.possibleDates.size());
            }
        } else {
            dataManager.matchedDates.remove(userByName);
            dataManager.invitingDates.remove(userByName);
            dataManager.invitedDates.remove(userByName);
            new StringBuilder().append("updateDatingStatus: removed user:").append(userByName.name).append("from all kind of dates");
        }
        // Every status change, including statuses above 2, refreshes the lists.
        onDatingListChanged();
    }

    /**
     * The text goes to the typing listener's onPaymentUrl, if one is registered.
     */
    @Override
    public final void onFriendStatusChanged(String str) {
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.typingListener != null) {
            eventDispatcher.typingListener.onPaymentUrl(str);
        }
    }

    /**
     * The value goes to the typing listener's onPaymentError, if one is registered.
     */
    @Override
    public final void onFriendRemoved(String value) {
        EventDispatcher manager = dataManager.chatStateManager;
        if (manager.typingListener != null) {
            manager.typingListener.onPaymentError(value);
        }
    }

    /**
     * Sets own flag bit 4 and asks for the refresh that onLogonSucceeded also sends on invisible
     * logons.
     */
    @Override
    public final void onStatusRefreshed() {
        dataManager.ownFlags |= 4;
        ConnectionService.getConnection().heartbeat.sendRefresh();
    }

    /**
     * Only sets own flag bit 4; no listener is told.
     */
    @Override
    public final void onSetPasswordSuccess() {
        dataManager.ownFlags |= 4;
    }

    /**
     * Same dialog-or-toast pattern as showErrorDialog.
     */
    @Override
    public final void showAlert(String errorText) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(DataManager.getInstance().currentActivity);
            builder.setMessage(errorText);
            AlertDialog create = builder.create();
            if (!DataManager.getInstance().currentActivity.isFinishing()) {
                create.show();
            }
        } catch (Exception e) {
            Toast.makeText(DataManager.getInstance().getContext(), errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Notifies the presence listener, if one is registered.
     */
    @Override
    public final void onSetPasswordOk() {
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.presenceListener != null) {
            eventDispatcher.presenceListener.onInhabitantRegistered();
        }
    }

    /**
     * Passes the name to the presence listener, if one is registered.
     */
    @Override
    public final void onSetPasswordFailed(String name) {
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.presenceListener != null) {
            eventDispatcher.presenceListener.onInhabitantRegistrationFailed(name);
        }
    }

    /**
     * Subscription level 3 shows no toast; every other level shows the fixed no-transaction text.
     */
    @Override
    public final void onPaymentTransactionFailed(int subscriptionLevel) {
        DataManager manager = dataManager;
        if (subscriptionLevel != 3) {
            Toast.makeText(manager.getContext(), manager.getContext().getResources().getString(R.string.no_payment_transaction), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binary payloads use code 26004 on the same dispatcher as service insertions and removals.
     */
    @Override
    public final void onBinaryMessageReceived(int requestType, int requestId, byte[] payload, String serviceName) {
        dataManager.dispatchServiceRequest(26004, requestType, requestId, payload, serviceName);
    }

    /**
     * A ranking for an unknown name is dropped; the comment is kept in sessionToken.
     */
    @Override
    public final void receiveOnePlayerRanking(String playerName, int rating, String comment) {
        User userByName = dataManager.getUserByName(playerName);
        if (userByName != null) {
            userByName.rating = rating;
            userByName.sessionToken = comment;
        }
    }

    /**
     * The entries are stored as given for a known name; unknown names are ignored.
     */
    @Override
    public final void receivePlayerRankingExt(String playerName, Vector<Option> rankingEntries) {
        User userByName = dataManager.getUserByName(playerName);
        if (userByName != null) {
            userByName.dialogs = rankingEntries;
        }
    }

    /**
     * Merges incoming transactions into three lists ordered by descending id: newsItems with
     * running balances, pollItems for money received and offerItems for money sent to others.
     * Readers are notified once at the end.
     */
    @Override
    public final void onBankTransactions(ArrayList<BankTransaction> arrayList) {
        for (BankTransaction transaction : arrayList) {
            // Sender or receiver names containing the internal marker are shown under a fixed bank
            // name.
            if (transaction.sender.contains("EDEN")) {
                transaction.sender = "JaltaVik-Bank";
            }
            if (transaction.receiver.contains("EDEN")) {
                transaction.receiver = "JaltaVik-Bank";
            }
            // Money sent by the own account, whose name is profileCountry, becomes negative.
            if (transaction.sender.equalsIgnoreCase(dataManager.profileCountry)) {
                transaction.amount = -transaction.amount;
            }
            // the lists are sorted by descending transaction id; the balances are recomputed while walking through
            int balance = dataManager.getTotalUnread();
            int index = 0;
            boolean handled = false;
            // Every entry walked gets the current running balance, which then drops by its amount.
            // With a total of 100 and amounts 20 and 30 the balances are 100 and 80, and 50
            // remains for a transaction appended at the end.
            while (index < dataManager.newsItems.size()) {
                BankTransaction entry = dataManager.newsItems.get(index);
                entry.balance = balance;
                balance -= entry.amount;
                if (!handled) {
                    // An equal id means the transaction is already listed; it is not inserted
                    // again.
                    handled = entry.transactionId == transaction.transactionId;
                    if (!handled) {
                        handled = entry.transactionId < transaction.transactionId;
                        if (handled) {
                            dataManager.newsItems.add(index, transaction);
                            // continue keeps the index, so the inserted transaction is visited
                            // next and the walk goes on through it.
                            continue;
                        }
                    }
                }
                index++;
            }
            // An id smaller than every listed one is appended with the remaining balance.
            if (!handled) {
                transaction.balance = balance;
                dataManager.newsItems.add(transaction);
            }
            // Incoming money goes into pollItems with the same descending insert and duplicate
            // check, without balances.
            if (transaction.receiver.equalsIgnoreCase(dataManager.profileCountry)) {
                int pollIndex = 0;
                boolean pollHandled = false;
                while (pollIndex < dataManager.pollItems.size()) {
                    BankTransaction entry = dataManager.pollItems.get(pollIndex);
                    if (!pollHandled) {
                        pollHandled = entry.transactionId == transaction.transactionId;
                        if (!pollHandled) {
                            pollHandled = entry.transactionId < transaction.transactionId;
                            if (pollHandled) {
                                dataManager.pollItems.add(pollIndex, transaction);
                                continue;
                            }
                        }
                    }
                    pollIndex++;
                }
                if (!pollHandled) {
                    dataManager.pollItems.add(transaction);
                }
            }
            // Outgoing money to another account goes into offerItems; a transfer from the own
            // account to itself matches this test on neither side.
            if (transaction.sender.equalsIgnoreCase(dataManager.profileCountry) && !transaction.receiver.equalsIgnoreCase(dataManager.profileCountry)) {
                int offerIndex = 0;
                boolean offerHandled = false;
                while (offerIndex < dataManager.offerItems.size()) {
                    BankTransaction entry = dataManager.offerItems.get(offerIndex);
                    if (!offerHandled) {
                        offerHandled = entry.transactionId == transaction.transactionId;
                        if (!offerHandled) {
                            offerHandled = entry.transactionId < transaction.transactionId;
                            if (offerHandled) {
                                dataManager.offerItems.add(offerIndex, transaction);
                                continue;
                            }
                        }
                    }
                    offerIndex++;
                }
                if (!offerHandled) {
                    dataManager.offerItems.add(transaction);
                }
            }
        }
        // One notification for the whole batch, only when a ready listener is registered.
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.readyListener != null) {
            eventDispatcher.readyListener.onDataChanged();
        }
    }

    /**
     * Stores the five strings in the message draft and then tells the user listener, if one is
     * registered.
     */
    @Override
    public final void onCreditCardReceived(String name, String firstName, String cardNumber, String str4, String str5) {
        new StringBuilder().append("creditCardData2Fetched name: ").append(name).append(", firstName: ").append(firstName).append(", cardNumber: ").append(cardNumber).append(", month: ").append(str4).append(", year: ").append(str5);
        dataManager.messageDraft.name = name;
        dataManager.messageDraft.firstName = firstName;
        dataManager.messageDraft.cardNumber = cardNumber;
        dataManager.messageDraft.month = str4;
        dataManager.messageDraft.year = str5;
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.userListener != null) {
            eventDispatcher.userListener.onCreditCardData();
        }
    }

    /**
     * Passes the result flag and text to the user listener's onPaymentResult.
     */
    @Override
    public final void onCreditCardStatus(boolean z, String str) {
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.userListener != null) {
            eventDispatcher.userListener.onPaymentResult(z, str);
        }
    }

    /**
     * The text goes to the user listener's onRedirect.
     */
    @Override
    public final void onCreditCardError(String str) {
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.userListener != null) {
            eventDispatcher.userListener.onRedirect(str);
        }
    }

    /**
     * The vector is kept as advantageItems.
     */
    @Override
    public final void onAvailablePartiesReceived(Vector<Product2> vector) {
        dataManager.advantageItems = vector;
    }

    /**
     * The received string is kept in localeCode.
     */
    @Override
    public final void onHomepageReceived(String str) {
        dataManager.localeCode = str;
    }

    /**
     * Both strings go to every chat listener's onPurchaseError.
     */
    @Override
    public final void onPartyTextReceived(String str, String str2) {
        Iterator<EventDispatcher.ChatListener> it = dataManager.chatStateManager.chatListeners.iterator();
        while (it.hasNext()) {
            it.next().onPurchaseError(str, str2);
        }
    }

    /**
     * Copies the server's mobile configuration into DataManager. Not every argument is stored.
     */
    @Override
    public final void onMobileConfigReceived(int pendingStatusCount, int lastVisitCount, int distanceCount, int newUserCount, int statusCount, boolean advertizingEnabled, int messagesUntilSpecialActionOffer, int gamesUntilSpecialActionOffer, int pictureWidth, int pictureHeight, int pictureQuality, int pictureIndex, int pictureTotal, int profileViews, int pictureStatus, int searchHits, int mailCount, int gameInviteCount, int videoCount, int liveCount, int voteCount, int rankCount, boolean serverFlag, int maxUploadBytes) {
        dataManager.pendingStatusCount = pendingStatusCount;
        dataManager.lastVisitCount = lastVisitCount;
        // The pending request counter starts at the initial counter value.
        dataManager.pendingRequestCount = dataManager.pendingStatusCount;
        new StringBuilder().append("fullScreenInitialCounter:").append(dataManager.pendingStatusCount).append(", fullScreenIntervalCounter: ").append(dataManager.lastVisitCount);
        new StringBuilder().append("setMobileConfiguration: dailyAccountAmount: ").append(distanceCount).append(", weeklyAccountAmount: ").append(newUserCount).append(", monthlyAccountAmount: ").append(statusCount).append(", advertizingEnabeled: ").append(advertizingEnabled).append(", messagesUntilSpecialActionOffer: ").append(messagesUntilSpecialActionOffer).append(", gamesUntilSpecialActionOffer: ").append(gamesUntilSpecialActionOffer);
        dataManager.distanceCount = distanceCount;
        dataManager.newUserCount = newUserCount;
        dataManager.statusCount = statusCount;
        dataManager.advertizingEnabled = advertizingEnabled;
        dataManager.pictureWidth = pictureWidth;
        dataManager.pictureHeight = pictureHeight;
        dataManager.pictureQuality = pictureQuality;
        dataManager.pictureIndex = pictureIndex;
        dataManager.pictureTotal = pictureTotal;
        dataManager.profileViews = profileViews;
        dataManager.pictureStatus = pictureStatus;
        dataManager.searchHits = searchHits;
        dataManager.mailCount = mailCount;
        dataManager.gameInviteCount = gameInviteCount;
        dataManager.videoCount = videoCount;
        dataManager.liveCount = liveCount;
        dataManager.voteCounter = voteCount;
        dataManager.rankCounter = rankCount;
        dataManager.serverFlag = serverFlag;
        // spamCount is a constant and does not come from this message.
        dataManager.spamCount = 1299;
        dataManager.maxUploadBytes = maxUploadBytes;
    }

    /**
     * Action 3 removes, 2 updates in place and 1 adds a party; other actions are ignored. Rooms
     * are matched by their sequence number.
     */
    @Override
    public final void onPartyUpdated(Room2 party, int action) {
        // Only the first room with a matching sequence is removed.
        if (action == 3) {
            for (int i = 0; i < dataManager.roomList.size(); i++) {
                if (dataManager.roomList.elementAt(i).sequence == party.sequence) {
                    dataManager.roomList.remove(i);
                    return;
                }
            }
            return;
        }
        // Fields are copied into the listed room instead of replacing it, so its members, messages
        // and observers stay.
        if (2 == action) {
            for (int i2 = 0; i2 < dataManager.roomList.size(); i2++) {
                Room2 existingRoom = dataManager.roomList.elementAt(i2);
                if (existingRoom.sequence == party.sequence) {
                    existingRoom.maxUsers = party.maxUsers;
                    existingRoom.currentUsers = party.currentUsers;
                    existingRoom.state = party.state;
                    existingRoom.quality = party.quality;
                    existingRoom.streamName = party.streamName;
                    existingRoom.roomName = party.roomName;
                    existingRoom.ownerName = party.ownerName;
                    existingRoom.ownerId = party.ownerId;
                    existingRoom.ownerUrl = party.ownerUrl;
                    existingRoom.language = party.language;
                    return;
                }
            }
            return;
        }
        if (action == 1) {
            new StringBuilder().append("got party ").append(party.streamName).append(" with key: ").append(party.sequence);
            // Party 4 is copied into the single partyRoom object that other code holds, and that
            // object goes into the list.
            if (party.sequence == 4) {
                dataManager.partyRoom.sequence = 4;
                dataManager.partyRoom.maxUsers = party.maxUsers;
                dataManager.partyRoom.currentUsers = party.currentUsers;
                dataManager.partyRoom.state = party.state;
                dataManager.partyRoom.quality = party.quality;
                dataManager.partyRoom.streamName = party.streamName;
                dataManager.partyRoom.roomName = party.roomName;
                dataManager.partyRoom.ownerName = party.ownerName;
                dataManager.partyRoom.ownerId = party.ownerId;
                dataManager.partyRoom.ownerUrl = party.ownerUrl;
                dataManager.partyRoom.language = party.language;
                dataManager.roomList.add(dataManager.partyRoom);
            } else {
                // Added without a check, so a repeated action 1 lists the party twice.
                dataManager.roomList.add(party);
            }
        }
    }

    /**
     * Changes the member count of a party by delta and inserts or removes the user. For party 4 a
     * join or leave line is added to the message log.
     */
    @Override
    public final void onPartyMemberChanged(int partyId, int delta, int userId) {
        User theUser = dataManager.getUserById(userId);
        int roomIndex = 0;
        // Only the first room with this sequence is changed; the break below ends the search.
        while (roomIndex < dataManager.roomList.size()) {
            Room2 foundRoom = dataManager.roomList.elementAt(roomIndex);
            if (foundRoom.sequence != partyId) {
                roomIndex++;
                continue;
            }
            // The count in quality changes even when the user is unknown or already a member.
            foundRoom.quality += delta;
            if (delta > 0) {
                if (theUser != null && !foundRoom.members.contains(theUser)) {
                    boolean inserted = false;
                    // Members stay sorted by icon index, then by name with case-sensitive
                    // compareTo. Inserting "cat" with icon 1 into [bob (1), amy (2)] gives [bob,
                    // cat, amy].
                    for (int j = 0; j < foundRoom.members.size(); j++) {
                        User currentUser = foundRoom.members.get(j);
                        if (theUser.getIconIndex() < currentUser.getIconIndex()) {
                            foundRoom.members.insertElementAt(theUser, j);
                            inserted = true;
                            break;
                        }
                        if (theUser.getIconIndex() == currentUser.getIconIndex() && theUser.name.compareTo(currentUser.name) < 0) {
                            foundRoom.members.insertElementAt(theUser, j);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        foundRoom.members.add(theUser);
                    }
                    // The log line is written only for another user, into a room that already
                    // holds messages, with the join/leave log switched on. Id 0 and count 100 mark
                    // it as a system entry.
                    if (partyId == 4 && theUser.id != dataManager.ownUserId && foundRoom.listeners.size() > 0 && dataManager.chatJoinLeaveLog) {
                        Attendee partyEntry = new Attendee();
                        partyEntry.id = 0;
                        partyEntry.count = 100;
                        partyEntry.url = dataManager.getContext().getString(R.string.party_user_joined, DataManager.escapeHtml(theUser.name));
                        dataManager.partyRoom.listeners.add(partyEntry);
                        new StringBuilder().append("PARTYLOG: ").append(dataManager.getContext().getString(R.string.party_user_joined, theUser.name));
                    }
                    // partyRoom is notified even when the changed room is another party.
                    dataManager.partyRoom.notifyObservers();
                    return;
                }
            } else if (delta < 0 && theUser != null) {
                // A leave removes the user if known; an unknown id changes only the count.
                foundRoom.members.remove(theUser);
                if (partyId == 4 && theUser.id != dataManager.ownUserId && foundRoom.listeners.size() > 0 && dataManager.chatJoinLeaveLog) {
                    Attendee partyEntry = new Attendee();
                    partyEntry.id = 0;
                    partyEntry.count = 100;
                    partyEntry.url = dataManager.getContext().getString(R.string.party_user_left, DataManager.escapeHtml(theUser.name));
                    dataManager.partyRoom.listeners.add(partyEntry);
                    new StringBuilder().append("PARTYLOG: ").append(dataManager.getContext().getString(R.string.party_user_left, theUser.name));
                }
                dataManager.partyRoom.notifyObservers();
            }
            // Reached after a change to the matching room, or when a join needs no insert.
            break;
        }
    }

    /**
     * Rebuilds the member list of the first room with this sequence from the given ids, sorted as
     * in onPartyMemberChanged. Unknown ids are skipped.
     */
    @Override
    public final void onPartyMembersReplaced(int partyId, Vector<Integer> userIds) {
        int i = 0;
        while (i < dataManager.roomList.size()) {
            Room2 currentRoom = dataManager.roomList.get(i);
            if (currentRoom.sequence != partyId) {
                i++;
                continue;
            }
            // The old members are dropped first, so the result holds exactly the known users from
            // the vector.
            currentRoom.members.clear();
            for (int j = 0; j < userIds.size(); j++) {
                User theUser = dataManager.getUserById(userIds.get(j).intValue());
                if (theUser != null) {
                    boolean inserted = false;
                    for (int k = 0; k < currentRoom.members.size(); k++) {
                        User currentUser = currentRoom.members.get(k);
                        if (theUser.getIconIndex() < currentUser.getIconIndex()) {
                            currentRoom.members.insertElementAt(theUser, k);
                            inserted = true;
                            break;
                        }
                        if (theUser.getIconIndex() == currentUser.getIconIndex() && theUser.name.compareTo(currentUser.name) < 0) {
                            currentRoom.members.insertElementAt(theUser, k);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        currentRoom.members.add(theUser);
                    }
                    if (4 == partyId) {
                        new StringBuilder().append("PARTYLOG: inserted user ").append(theUser.name).append(" in party ").append(currentRoom.streamName);
                    }
                }
            }
            currentRoom.notifyObservers();
            break;
        }
    }

    /**
     * Status 99 deletes messages by id. Other messages from names not ignored are converted to
     * HTML and appended to the first matching room. In party 4 they count as a mention when they
     * contain the own name.
     */
    @Override
    public final void onPartyMessageReceived(int partyId, final Attendee message) {
        boolean official = false;
        new StringBuilder().append("got party(").append(partyId).append(") message(").append(message.url).append(") with id: ").append(message.id).append(" status: ").append(message.count);
        User currentUser = dataManager.getUserByName(message.name);
        // Deletion runs over every room with this sequence and removes every entry with the given
        // id.
        if (message.count == 99) {
            for (int i = 0; i < dataManager.roomList.size(); i++) {
                Room2 currentRoom = dataManager.roomList.get(i);
                if (currentRoom.sequence == partyId) {
                    for (int j = 0; j < currentRoom.listeners.size(); j++) {
                        Attendee entry = currentRoom.listeners.get(j);
                        if (entry.id == message.id) {
                            if (4 == partyId) {
                                new StringBuilder().append("PARTYLOG: deleted message with text (").append(entry.url).append(")");
                            }
                            currentRoom.listeners.remove(j);
                            // After removing index j the next entry moves to j, so the index steps
                            // back to check it.
                            j--;
                        }
                    }
                    currentRoom.notifyObservers();
                }
            }
        } else if (!dataManager.ignoredUsers.contains(message.name.toLowerCase(Locale.GERMANY))) {
            // The sender is looked up lower-cased with a German locale; a message for a party not
            // in the list is dropped.
            for (int i2 = 0; i2 < dataManager.roomList.size(); i2++) {
                Room2 currentRoom2 = dataManager.roomList.get(i2);
                new StringBuilder().append("party.getId(): ").append(currentRoom2.sequence).append(", partyId: ").append(partyId);
                if (currentRoom2.sequence == partyId) {
                    message.user = currentUser;
                    // Status 3 or lower gets smileys replaced and is wrapped as HTML; higher
                    // statuses are only escaped.
                    message.url = message.count <= 3 ? DataManager.wrapHtmlText(DataManager.replaceSmileysWithImages(message.url)) : DataManager.escapeHtml(message.url);
                    message.name = DataManager.escapeHtml(message.name);
                    String senderName = message.name;
                    // A few fixed sender names mark the message as official through
                    // message.active.
                    if (senderName.equalsIgnoreCase("mediatorenteam")) {
                        official = true;
                    } else if (senderName.equalsIgnoreCase("1. Stadtrat")) {
                        official = true;
                    } else if (senderName.equalsIgnoreCase("2. Stadtrat")) {
                        official = true;
                    } else if (senderName.equalsIgnoreCase("3. Stadtrat")) {
                        official = true;
                    }
                    message.active = official;
                    currentRoom2.listeners.add(message);
                    currentRoom2.notifyObservers();
                    if (4 == partyId) {
                        new StringBuilder().append("PARTYLOG: inserted party message in party from user ").append(message.name);
                        // A mention is a case-insensitive match of the own name in the converted
                        // text; names of two characters or fewer never count.
                        if (DataManager.getInstance().ownUsername.length() > 2 && message.url.toLowerCase(Locale.GERMANY).contains(dataManager.ownUsername.toLowerCase(Locale.GERMANY))) {
                            dataManager.partyMentionCount++;
                            new StringBuilder().append("PARTYLOG: inserted party message in party from user ").append(message.name).append(" and increased party-message count to ").append(dataManager.partyMentionCount).append(".");
                            dataManager.refreshMessageUi();
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Set here and cleared by onRemovedFromParty for party 4 or by logon flag 8.
     */
    @Override
    public final void onPartyEntered() {
        dataManager.partyEntered = true;
    }

    @Override
    public final void onRemovedFromParty(int partyId) {
        // Only party 4 resets the entered flag and the room; other ids are ignored.
        if (partyId == 4) {
            dataManager.partyEntered = false;
            dataManager.resetRoom(partyId);
        }
    }

    /**
     * The two amounts are stored as lastPingTime and retryCount.
     */
    @Override
    public final void setDisconnectAndTerminateAmount(int disconnectAmount, int terminateAmount) {
        dataManager.lastPingTime = disconnectAmount;
        dataManager.retryCount = terminateAmount;
    }

    /**
     * The server's answer is shown as a toast.
     */
    @Override
    public final void onPasswordForgotten(String userName) {
        Toast.makeText(DataManager.getInstance().getContext(), userName, Toast.LENGTH_LONG).show();
    }

    /**
     * Names are compared case-insensitively; only a name not yet listed is added and refreshes the
     * message UI.
     */
    @Override
    public final void onNewVisitor(String visitorName) {
        boolean found = false;
        for (int i = 0; i < dataManager.newVisitors.size(); i++) {
            if (dataManager.newVisitors.elementAt(i).equalsIgnoreCase(visitorName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            dataManager.newVisitors.add(visitorName);
            dataManager.refreshMessageUi();
        }
    }

    /**
     * Name and status go to every media listener.
     */
    @Override
    public final void onCheckNameAvailable(String name, int status) {
        Iterator<EventDispatcher.ContentListener> it = dataManager.chatStateManager.mediaListeners.iterator();
        while (it.hasNext()) {
            it.next().onLoginNameChecked(name, status);
        }
    }

    /**
     * Stores the own country code and picks the region list that contains it, or a one-code region
     * when none does.
     */
    @Override
    public final void onCountryCodeReceived(String countryName, String receivedCountryCode) {
        String countryCode = receivedCountryCode;
        // The code "rs" with the country name kosovo is stored as "kosovo", matching how the user
        // list decodes that country.
        if (receivedCountryCode.equalsIgnoreCase("rs") && countryName.equalsIgnoreCase("kosovo")) {
            countryCode = countryName;
        }
        dataManager.ownCountryCode = countryCode;
        new StringBuilder().append("setUserCountryCode: i got countryCode(").append(countryCode).append(")");
        boolean found = false;
        // break leaves only the inner loop, so a code listed in several regions ends up with the
        // last one.
        for (int k = 0; k < dataManager.countryCodes.length; k++) {
            String[] countryRegion = dataManager.countryCodes[k];
            for (int l = 0; l < countryRegion.length; l++) {
                if (countryCode.equalsIgnoreCase(countryRegion[l])) {
                    dataManager.ownCountryRegion = countryRegion;
                    new StringBuilder().append("setUserCountryCode: i got countryRegion with ").append(countryRegion.length).append(" countries");
                    found = true;
                    break;
                }
            }
        }
        // An unknown code becomes a region of its own.
        if (!found) {
            dataManager.ownCountryRegion = new String[1];
            dataManager.ownCountryRegion[0] = countryCode;
        }
    }

    /**
     * Changes only the user's note, after loggedIn and inside the usual frame.
     */
    @Override
    public final void onCountryBannerChanged(int userId, String userName, String countryCode) {
        if (loggedIn) {
            dataManager.chatStateManager.flushConnectionEvents();
            User user = dataManager.getOrCreateUser(userId, userName, true);
            if (user != null) {
                user.note = countryCode;
                dataManager.insertUser(user, true);
                dataManager.chatStateManager.notifyConnectionClosed();
            }
        }
    }

    /**
     * The first value is a duration in seconds, stored as an absolute end time in milliseconds;
     * the second is stored as queueSize.
     */
    @Override
    public final void onSpecialActionOffered(int i, int i2) {
        new StringBuilder().append("showSpecialActionToBecomeInhabitant: ").append(i).append(" seconds, secondsUntilAd: ").append(i2);
        DataManager.getInstance().expiryMillis = System.currentTimeMillis() + i * 1000;
        DataManager.getInstance().queueSize = i2;
        MainApplication.startSpecialAction();
    }

    /**
     * The article is passed to the newspaper listeners through the dispatcher.
     */
    @Override
    public final void onNewspaperReceived(NewsArticle article) {
        DataManager.getInstance().chatStateManager.notifyNewspaperChanged(article);
    }

    /**
     * A failed fetch still calls onNewspaperChanged on every newspaper listener, without an
     * article.
     */
    @Override
    public final void fetchNextNewsPaperArticleFailed() {
        for (EventDispatcher.NewspaperListener listener : DataManager.getInstance().chatStateManager.newspaperListeners) {
            listener.onNewspaperChanged();
        }
    }

    /**
     * The remaining days are stored as received.
     */
    @Override
    public final void onNewsPaperWriteRemainingDays(int remainingDays) {
        DataManager.getInstance().newsPaperWriteRemainingDays = remainingDays;
    }

    /**
     * The step goes to pendingNotifications and the text to lastStatusText before listeners are
     * told.
     */
    @Override
    public final void onSuperSonicCreditStatus(int step, String text) {
        new StringBuilder().append("SuperSonic: superSonicCreditStatus: credits(").append(step).append("), text(").append(text).append(")");
        DataManager.getInstance().pendingNotifications = step;
        DataManager.getInstance().lastStatusText = text;
        new StringBuilder().append("superSonicCreditText: (").append(text).append(")");
        DataManager.getInstance().chatStateManager.notifyLifecycleResumed();
    }

    /**
     * The first vector goes to vipAdvantages, the second to normalAdvantages.
     */
    @Override
    public final void onSuperSonicPossibilities(Vector<SuperSonicButtonEntry> vector, Vector<SuperSonicButtonEntry> vector2) {
        new StringBuilder().append("SuperSonic: superSonicPossibilities: inhabitantButtons(").append(vector.size()).append("), guestButtons(").append(vector2.size()).append(")");
        DataManager.getInstance().vipAdvantages = vector;
        DataManager.getInstance().normalAdvantages = vector2;
        DataManager.getInstance().chatStateManager.notifyLifecyclePaused();
    }

    /**
     * The failure text goes to the lifecycle listeners.
     */
    @Override
    public final void onSuperSonicUseFailed(String text) {
        new StringBuilder().append("SuperSonic: superSonicUseFailed: text(").append(text).append(")");
        DataManager.getInstance().chatStateManager.notifyLifecycleEvent(text);
    }

    /**
     * Same flag bit as onSetPasswordSuccess, plus a room state notification.
     */
    @Override
    public final void onSetPrePasswordSuccess() {
        dataManager.ownFlags |= 4;
        DataManager.getInstance().chatStateManager.notifyRoomStateChanged();
    }

    /**
     * The free article count and the price list are stored as received.
     */
    @Override
    public final void onNewsPaperArticlePrices(int freeArticleCount, Vector<NewspaperEntry> articlePrices) {
        dataManager.freeArticleCount = freeArticleCount;
        dataManager.newspapers = articlePrices;
    }

    /**
     * The network names are stored as received; the two methods below do the same for their own
     * lists.
     */
    @Override
    public final void onAdvertizingConfigurationInterstitial(Vector<String> adNetworks) {
        dataManager.interstitialAdNetworks = adNetworks;
    }

    @Override
    public final void onAdvertizingConfigurationUserlist(Vector<String> adNetworks) {
        dataManager.userlistAdNetworks = adNetworks;
    }

    @Override
    public final void onRewardedVideoConfiguration(Vector<String> rewardedVideoNetworks) {
        dataManager.rewardedVideoNetworks = rewardedVideoNetworks;
    }

    /**
     * Only switches notifyMessages off.
     */
    @Override
    public final void disableReturnAd() {
        dataManager.notifyMessages = false;
    }

    /**
     * Reason and code go to the stream listener, if one is registered.
     */
    @Override
    public final void onSetPostPasswordFailed(String reason, int code) {
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.streamListener != null) {
            eventDispatcher.streamListener.showError(reason, code);
        }
    }

    /**
     * Notifies the stream listener, if one is registered.
     */
    @Override
    public final void onSetPostPasswordSuccess() {
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.streamListener != null) {
            eventDispatcher.streamListener.onPasswordAccepted();
        }
    }

    /**
     * Keeps writingUsers as a case-insensitive set of names and notifies dialog listeners on every
     * call, even when nothing changed.
     */
    @Override
    public final void onIsWriting(String sender, final boolean writing) {
        int i = 0;
        if (writing) {
            boolean found = false;
            // A name already listed is not added again.
            for (int j = 0; j < dataManager.writingUsers.size(); j++) {
                if (dataManager.writingUsers.get(j).equalsIgnoreCase(sender)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                dataManager.writingUsers.add(sender);
            }
        } else {
            for (; i < dataManager.writingUsers.size(); i++) {
                if (dataManager.writingUsers.get(i).equalsIgnoreCase(sender)) {
                    dataManager.writingUsers.remove(i);
                    // Steps back after a removal, so every matching entry is removed, not just the
                    // first.
                    i--;
                }
            }
        }
        Iterator<EventDispatcher.DialogChangeListener> it = dataManager.chatStateManager.dialogListeners.iterator();
        while (it.hasNext()) {
            it.next().onUserStateChanged();
        }
    }

    /**
     * The value is stored in pendingCount.
     */
    @Override
    public final void onCaValueReceived(int i) {
        dataManager.pendingCount = i;
    }

    /**
     * Limit stored as received.
     */
    @Override
    public final void setMaxVideoBytes(int maxVideoBytes) {
        dataManager.maxVideoBytes = maxVideoBytes;
    }

    /**
     * Depending on MainApplication.isInBackground(), the connection is either closed or polled again with the
     * same arguments as after connecting.
     */
    @Override
    public final void onCanParkConnection() {
        if (MainApplication.isInBackground()) {
            ConnectionService.getConnection().heartbeat.sendDisconnect();
        } else {
            ConnectionService.getConnection().heartbeat.sendPolling(10, 0L, -1, 0, 0, 0);
        }
    }

    /**
     * Finds the dialog by exact title, first in allDialogs, then in unreadDialogs, and stores the
     * total in unreadCount. An unknown id changes nothing.
     */
    @Override
    public final void onDialogTotalMessagesChanged(String dialogId, int totalMessages) {
        DataManager manager = DataManager.getInstance();
        Dialog2 dialog = null;
        for (Dialog2 candidate : manager.allDialogs) {
            if (candidate.getTitle().equals(dialogId)) {
                dialog = candidate;
                break;
            }
        }
        if (dialog == null) {
            for (Dialog2 candidate : manager.unreadDialogs) {
                if (candidate.getTitle().equals(dialogId)) {
                    dialog = candidate;
                    break;
                }
            }
        }
        if (dialog != null) {
            dialog.unreadCount = totalMessages;
        } else {
            new StringBuilder().append("setTotalMessagesInDialog: no dialog found with id (").append(dialogId).append("), dialogTotalMessages(").append(totalMessages).append(")");
        }
    }

    /**
     * Reads "token" and "identity" from the JSON text into the video chat manager, then clears the
     * selection. A missing key, malformed JSON or a value that is not a string throws inside the
     * try, and the manager stays unchanged.
     */
    @Override
    public final void onTwilioTokenReceived(String tokenJson) {
        new StringBuilder().append("setTwilioAccessToken(").append(tokenJson).append(")");
        VideoChatManager videoChatManager = dataManager.getVideoChatManager();
        try {
            JSONObject jSONObject = new JSONObject(tokenJson);
            String token = (String) jSONObject.get("token");
            String identity = (String) jSONObject.get("identity");
            new StringBuilder().append("->setToken (").append(token).append("), identity(").append(identity).append(")");
            // The identity is stored in roomName, the token in accessToken.
            videoChatManager.roomName = identity;
            videoChatManager.accessToken = token;
            DataManager.getInstance().chatStateManager.notifySelectionCleared();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onTwilioIdentityReceived(String str, String str2) {
        new StringBuilder().append("deliverTwilioIdentity: pseudo(").append(str).append("), twilioIdentity(").append(str2).append(")");
    }

    /**
     * The count is kept in retryLimit.
     */
    @Override
    public final void onCcCountReceived(int retryLimit2) {
        dataManager.retryLimit = retryLimit2;
    }

    /**
     * The three strings go to every polling listener.
     */
    @Override
    public final void onPaymentCallbackReceived(String str, String str2, String str3) {
        Iterator<EventDispatcher.TripleStringListener> it = dataManager.chatStateManager.pollingListeners.iterator();
        while (it.hasNext()) {
            it.next().onAmazonPaymentReceived(str, str2, str3);
        }
    }

    /**
     * Same dialog-or-toast pattern as showErrorDialog.
     */
    @Override
    public final void onAmazonPaymentFailed(String str) {
        try {
            new StringBuilder().append("amazonPaidFailed(").append(str).append(")");
            AlertDialog.Builder builder = new AlertDialog.Builder(DataManager.getInstance().currentActivity);
            builder.setMessage(str);
            AlertDialog create = builder.create();
            if (!DataManager.getInstance().currentActivity.isFinishing()) {
                create.show();
            }
        } catch (Exception e) {
            Toast.makeText(DataManager.getInstance().getContext(), str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stream name, partner and stream id go to every error listener.
     */
    @Override
    public final void onVideoDatingRoom(String streamName, String partnerName, int streamId) {
        Iterator<EventDispatcher.ErrorListener> it = dataManager.chatStateManager.errorListeners.iterator();
        while (it.hasNext()) {
            it.next().notifyVideoDatingRoom(streamName, partnerName, streamId);
        }
    }

    /**
     * Every error listener is told the partner left.
     */
    @Override
    public final void onVideoDatingLeft() {
        Iterator<EventDispatcher.ErrorListener> it = dataManager.chatStateManager.errorListeners.iterator();
        while (it.hasNext()) {
            it.next().notifyPartnerLeft();
        }
    }

    /**
     * The three amounts go, in order, to maxDialogs, maxVideoStreams and maxPlayers.
     */
    @Override
    public final void onGameRankingAmountsChanged(int gameRanking1PlaceAmount, int gameRanking2PlaceAmount, int gameRanking3PlaceAmount) {
        new StringBuilder().append("updateGameRankingPlaceAmounts: gameRanking1PlaceAmount(").append(gameRanking1PlaceAmount).append("), gameRanking2PlaceAmount(").append(gameRanking2PlaceAmount).append("), gameRanking3PlaceAmount(").append(gameRanking3PlaceAmount).append(")");
        dataManager.maxDialogs = gameRanking1PlaceAmount;
        dataManager.maxVideoStreams = gameRanking2PlaceAmount;
        dataManager.maxPlayers = gameRanking3PlaceAmount;
    }

    /**
     * The three values are stored in tableSeats, lastSearchTerm and lastPartner.
     */
    @Override
    public final void onFortumoServiceReceived(int fortumoServiceType, String fortumoServiceId, String secret) {
        new StringBuilder().append("fortumoServiceTyp(").append(fortumoServiceType).append("), fortumoServiceId(").append(fortumoServiceId).append("), secret(").append(secret).append(")");
        dataManager.tableSeats = fortumoServiceType;
        dataManager.lastSearchTerm = fortumoServiceId;
        dataManager.lastPartner = secret;
    }

    /**
     * Every stream is inserted first; listeners are notified once for the whole list.
     */
    @Override
    public final void onVideoStreamListReceived(Vector<Stream> streamList) {
        new StringBuilder().append("videoStreamListReceived: got ").append(streamList.size()).append(" streams.");
        for (Stream stream : streamList) {
            dataManager.insertVideoStream(stream);
        }
        dataManager.chatStateManager.notifyMediaEnded();
    }

    /**
     * Single insert followed by the same media notification.
     */
    @Override
    public final void onVideoStreamInserted(Stream stream) {
        new StringBuilder().append("videoStreamInserted: got stream from ").append(stream.owner);
        dataManager.insertVideoStream(stream);
        dataManager.chatStateManager.notifyMediaEnded();
    }

    /**
     * Updates the matching stream, then notifies.
     */
    @Override
    public final void onVideoStreamUpdated(Stream stream) {
        new StringBuilder().append("videoStreamUpdated: got stream from ").append(stream.owner);
        dataManager.updateVideoStream(stream);
        dataManager.chatStateManager.notifyMediaEnded();
    }

    /**
     * Removes by stream name, then notifies.
     */
    @Override
    public final void onVideoStreamRemoved(String streamName) {
        new StringBuilder().append("videoStreamRemoved: stream(").append(streamName).append(") removed");
        dataManager.removeVideoStream(streamName);
        dataManager.chatStateManager.notifyMediaEnded();
    }

    /**
     * Name and number go to the media listener, if one is registered.
     */
    @Override
    public final void onVideoStreamCreated(String streamName, int i) {
        new StringBuilder().append("videoStreamCreationSuccess: stream(").append(streamName).append(")  created");
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.mediaListener != null) {
            eventDispatcher.mediaListener.onVideoStreamCreated(streamName, i);
        }
    }

    /**
     * Text and error id go to the media listener, if one is registered.
     */
    @Override
    public final void onVideoStreamCreationFailed(String str, int errorId) {
        new StringBuilder().append("videoStreamCreationFailed: stream creation failed(").append(str).append("), errorCode(").append(errorId).append(")");
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.mediaListener != null) {
            eventDispatcher.mediaListener.onVideoStreamCreationFailed(str, errorId);
        }
    }

    /**
     * The sender's name arrives in profileInfo.location and is resolved to a user, which is null
     * for unknown names.
     */
    @Override
    public final void onVideoStreamMessageReceived(ProfileInfo profileInfo) {
        new StringBuilder().append("videoStreamMessageReceived: got message from sender(").append(profileInfo.location).append(") with text(").append(profileInfo.bio).append(")");
        profileInfo.user = dataManager.getUserByName(profileInfo.location);
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.userInfoListener != null) {
            eventDispatcher.userInfoListener.onVideoStreamMessage(profileInfo);
        }
    }

    /**
     * Only refreshes the user info listeners; the stream name is not used beyond logging.
     */
    @Override
    public final void onVideoStreamKillReceived(String streamName) {
        new StringBuilder().append("videoStreamKillReceived: roomName(").append(streamName).append(")");
        dataManager.chatStateManager.refreshUserInfo();
    }

    @Override
    public final void onVideoStreamKillFailed(String str) {
        new StringBuilder().append("videoStreamKillFailed: errorText(").append(str).append(")");
    }

    /**
     * An invitation is shown only when the knocking user is known by name.
     */
    @Override
    public final void onVideoKnockerShown(String roomName, String knockerName) {
        new StringBuilder().append("showVideoDialogKnocker: knockerName(").append(knockerName).append(") found.");
        User userByName = dataManager.getUserByName(knockerName);
        if (userByName != null) {
            dataManager.getVideoChatManager().showInvitation(userByName, roomName);
        } else {
            new StringBuilder().append("showVideoDialogKnocker: no user(").append(knockerName).append(") found.");
        }
    }

    /**
     * Stores the count and notifies media listeners.
     */
    @Override
    public final void onVideoStreamCountChanged(int streamCount) {
        dataManager.videoStreamCount = streamCount;
        dataManager.chatStateManager.notifyMediaEnded();
    }

    /**
     * Room and user names go to the user info listener, if one is registered.
     */
    @Override
    public final void onVideoViewerInserted(String roomName, String userName) {
        new StringBuilder().append("videoStreamInsertViewer: roomName(").append(roomName).append("), userName(").append(userName).append(")");
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.userInfoListener != null) {
            eventDispatcher.userInfoListener.onViewerInserted(roomName, userName);
        }
    }

    /**
     * Counterpart of onVideoViewerInserted.
     */
    @Override
    public final void onVideoViewerRemoved(String roomName, String userName) {
        new StringBuilder().append("videoStreamRemoveViewer: roomName(").append(roomName).append("), userName(").append(userName).append(")");
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.userInfoListener != null) {
            eventDispatcher.userInfoListener.onViewerRemoved(roomName, userName);
        }
    }

    /**
     * The time delta goes to the user info listener unchanged.
     */
    @Override
    public final void onVideoAvailableTimeUpdated(String roomName, int timeDelta) {
        new StringBuilder().append("videoStreamAvaibleTimeUpdate: roomName(").append(roomName).append("), timeDelta(").append(timeDelta).append(")");
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.userInfoListener != null) {
            eventDispatcher.userInfoListener.onAvailableTimeUpdated(roomName, timeDelta);
        }
    }

    /**
     * The remaining view time is kept in loginAttempts.
     */
    @Override
    public final void onVideoStreamRemainingViewTime(int i) {
        dataManager.loginAttempts = i;
    }

    /**
     * The stream name goes to the media listener, if one is registered.
     */
    @Override
    public final void onVideoStreamEntered(String streamName) {
        new StringBuilder().append("videoStreamEnterSuccess : roomName(").append(streamName).append(")");
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.mediaListener != null) {
            eventDispatcher.mediaListener.onVideoStreamEntered(streamName);
        }
    }

    /**
     * The error text goes to the media listener, if one is registered.
     */
    @Override
    public final void onVideoStreamEnterFailed(String streamName) {
        new StringBuilder().append("videoStreamEnterFailed : errorText(").append(streamName).append(")");
        EventDispatcher eventDispatcher = dataManager.chatStateManager;
        if (eventDispatcher.mediaListener != null) {
            eventDispatcher.mediaListener.onVideoStreamEnterFailed(streamName);
        }
    }

}
