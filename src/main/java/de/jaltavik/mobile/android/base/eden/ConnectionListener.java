/*
 * Declares the callbacks through which incoming events reach the app: logon results, the user list
 * and user updates, mail and typed messages, buddies, dating and visitor lists, video streams and
 * video dating, parties, payments and credit cards, rankings, newspaper articles, ad configuration
 * and connection shutdown. Each callback returns void and gets its data as plain arguments in a
 * fixed order, mostly ints and Strings, with Vectors, ArrayLists and app objects where a list or
 * record arrives. Some methods are named like actions, such as showErrorDialog, tryAutoLogon or
 * setMaxVideoBytes, so acting on an event is the implementation's job.
 */
package de.jaltavik.mobile.android.base.eden;

import de.jaltavik.mobile.android.base.application.Attendee;
import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.application.Option;
import de.jaltavik.mobile.android.base.application.ProfileInfo;
import de.jaltavik.mobile.android.base.application.Room2;
import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.billing.Product2;
import de.jaltavik.mobile.android.base.newspaper.NewsArticle;
import de.jaltavik.mobile.android.base.newspaper.NewspaperEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public abstract interface ConnectionListener
{
	/**
	 * Logon success arrives as thirteen positional arguments ending in a String token, while
	 * onLogonFailed gets only an int and a String.
	 */
	public abstract void onLogonSucceeded(int gender, String userName, int userCount, int registeredMembers, int payingMembers, boolean partyRunning, int partyUserCount, int lastPartyProfileId, boolean isAdmin, boolean isMod, boolean isSupport, boolean ageVerified, String token);

	/**
	 * The full profile comes as one long positional list, mostly ints, with pictureIds as an
	 * ArrayList<Integer>, locationMode and rank as short, and online as boolean; adding or moving
	 * a field changes every implementation and every caller.
	 */
	public abstract void onUserFullUpdate(int userId, String userName, String text, int gender, int age, int x, int y, String title, String bio, ArrayList<Integer> pictureIds, String location, String countryCode, short locationMode, int family, int height, int weight, int eyeColor, int hairColor, int search, int searchFor, int hobbies, int endZ, int verifiedValue, int blockedValue, short rank, int extraFlags, int state, int kind, boolean online, int widthHint, int level);

	/**
	 * The byte count comes as a separate int beside the array.
	 */
	public abstract void onUserListChunkReceived(int chunkSize, byte[] userlistChunk);

	public abstract void onServerReady();

	/**
	 * Latitude and longitude arrive here as int, unlike the double coordinates of onMailReceived
	 * and onTypedMessageReceived; imageIndex is a short and isReadyToPlay a boolean.
	 */
	public abstract void onUserInserted(int ownPermissionBits, int extraFlags, String userName, String userTitle, int communicationFlags, int latitude, int longitude, int previousRanking, int score, String countryCode, int userId, int sessionFlags, int userKind, boolean isReadyToPlay, short imageIndex, int widthHint);

	public abstract void onUserRemoved(int userId, String userName);

	/**
	 * Raw payloads come as bytes with an int request type, an int request id and a serviceName
	 * String; onServiceInserted and onServiceRemoved take a String of the same name.
	 */
	public abstract void onBinaryMessageReceived(int requestType, int requestId, byte[] payload, String serviceName);

	/**
	 * onPartyMessageReceived hands over an Attendee object and onPartyUpdated a Room2 with an int
	 * action, while onAvailablePartiesReceived delivers Product2 objects from the billing package.
	 */
	public abstract void onPartyMessageReceived(int partyId, Attendee message);

	public abstract void onPartyUpdated(Room2 party, int action);

	public abstract void onMessageSendFailed(int errorCode, int senderId, String errorText, String receiverName);

	public abstract void onPlayerOut(int number, String text, int groupId);

	public abstract void onPictureStatusChanged(int userId, int index, int flags, int widthHint);

	public abstract void onCountryBannerChanged(int userId, String userName, String countryCode);

	public abstract void onUserFlagsUpdated(int userId, int communicationFlags);

	public abstract void onUserListStarted(int announcedUserCount, int packageCount);

	public abstract void onNewColor(int id, String name, int level, int typeId);

	public abstract void onMoneySettingsReceived(int age, int payModel, String payText, int payAmountCent);

	/**
	 * The server time comes split into year, month, day, hour and minute ints with no seconds,
	 * followed by an int notifyLevel; building a Date from it is up to the implementation.
	 */
	public abstract void onServerTimeReceived(int serverYear, int serverMonth, int serverDay, int serverHour, int serverMinute, int notifyLevel);

	/**
	 * Sort values are int here and in onWriteMessageSuccess and onMailReceived, but long in
	 * onTypedMessageReceived.
	 */
	public abstract void onMailSent(int status, String receiverName, String dialogId, int messageNumber, int sortValue);

	public abstract void onConnectionEstablished(int connectionId);

	/**
	 * Mobile configuration is one flat list of mostly int counts and sizes, with
	 * advertizingEnabled and serverFlag as the only booleans and maxUploadBytes last; the video
	 * byte limit has its own callback, setMaxVideoBytes.
	 */
	public abstract void onMobileConfigReceived(int pendingStatusCount, int lastVisitCount, int distanceCount, int newUserCount, int statusCount, boolean advertizingEnabled, int messagesUntilSpecialActionOffer, int gamesUntilSpecialActionOffer, int pictureWidth, int pictureHeight, int pictureQuality, int pictureIndex, int pictureTotal, int profileViews, int pictureStatus, int searchHits, int mailCount, int gameInviteCount, int videoCount, int liveCount, int voteCount, int rankCount, boolean serverFlag, int maxUploadBytes);
	
	public abstract void onNewCard(int id, String name, int flags, int latitudeValue, int longitudeValue, String note);
	
	public abstract void onUserFlagsReceived(int userFlags);

	public abstract void onFriendStatusChanged(String status);

	public abstract void onFriendRemoved(String message);

	public abstract void onSetPasswordFailed(String name);

	public abstract void onSetPasswordOk();

	public abstract void onSetPrePasswordFailed(String name);

	/**
	 * receiveBuddy and onBuddy take name, permissionBits, state and kind in the same order;
	 * receiveBuddy adds an int listType right after the name.
	 */
	public abstract void receiveBuddy(String name, int listType, int permissionBits, int state, int kind);

	public abstract void onWriteMessageSuccess(String dialogId, int messageNumber, int sortValue);

	public abstract void onCheckNameAvailable(String name, int status);

	public abstract void onBuddyStatusUpdate(String dialogName, int status, int entryCount, String title, int dialogId, int senderIndex, int receiverId, int messageId);

	public abstract void onServerUsersRemoved(int serverNumber);

	public abstract void onSpecialActionOffered(int mobileOverApp, int eventTextId);

	public abstract void onLocationReceived(int latitude, int longitude);

	public abstract void onPartyMemberChanged(int partyId, int delta, int userId);

	public abstract void onMoneyLimitsReceived(int rank, int score, int total);

	public abstract void onRemovedFromParty(int partyId);

	public abstract void onLogonFailed(int broadcastType, String broadcastText);

	public abstract void onSuperSonicCreditStatus(int kind, String message);

	public abstract void onFortumoServiceReceived(int merchantId, String serviceId, String clientMessageId);

	public abstract void onNewspaperReceived(NewsArticle article);

	public abstract void onNewsPaperArticlePrices(int freeArticleCount, Vector<NewspaperEntry> articlePrices);


	public abstract void onMyIpAddress(String ipAddress);
	public abstract void onServiceRemoved(String serviceName);
	public abstract void onVideoStreamEntered(String streamName);
	public abstract void onVideoStreamEnterFailed(String streamName);
	public abstract void onVideoViewerInserted(String roomName, String userName);
	public abstract void onSetPasswordSuccess();
	/**
	 * Stream lists, updates and inserts carry whole Stream objects, while onVideoStreamRemoved,
	 * onVideoStreamEntered and onVideoStreamKillReceived name a stream only by its String.
	 */
	public abstract void onVideoStreamListReceived(Vector<Stream> streamList);
	public abstract void onVideoStreamUpdated(Stream stream);
	public abstract void onVideoKnockerShown(String roomName, String knockerName);
	public abstract void onVideoStreamCountChanged(int streamCount);
	public abstract void onVideoViewerRemoved(String roomName, String userName);
	public abstract void onVideoStreamRemainingViewTime(int slotCount);
	public abstract void onVideoAvailableTimeUpdated(String roomName, int timeDelta);


	public abstract void onServiceInserted(String serviceName);
	


	/**
	 * Delivers a party's members as a Vector of user ids, while onPartyMemberChanged reports a
	 * single user with an int delta.
	 */
	public abstract void onPartyMembersReplaced(int partyId, Vector<Integer> userIds);
	public abstract void onVideoStreamRemoved(String streamName);
	public abstract void onVideoStreamInserted(Stream stream);

	/**
	 * Single rankings come as name, int rating and comment; receivePlayerRankingExt delivers its
	 * entries as a Vector of Option objects.
	 */
	public abstract void receiveOnePlayerRanking(String playerName, int rating, String comment);

	public abstract void receivePlayerRankingExt(String playerName, Vector<Option> rankingEntries);

	public abstract void onIsWriting(String sender, boolean writing);

	public abstract void onBankTransactions(ArrayList<BankTransaction> bankAccounts);

	public abstract void onAvailablePartiesReceived(Vector<Product2> parties);
	public abstract void onNotificationsEnabled(boolean enabled);
	/**
	 * Both Vectors hold SuperSonicButtonEntry items, the type that
	 * ConnectionClient.sendSuperSonicCreditsUse takes.
	 */
	public abstract void onSuperSonicPossibilities(Vector<SuperSonicButtonEntry> smsSurcharge, Vector<SuperSonicButtonEntry> prices);


	/**
	 * Ad and rewarded-video configurations each arrive as a Vector of Strings, with separate
	 * callbacks for the user list, interstitials and rewarded video.
	 */
	public abstract void onAdvertizingConfigurationUserlist(Vector<String> adNetworks);

	public abstract void onVideoDatingLeft();
	public abstract void onVideoDatingRoom(String streamName, String partnerName, int streamId);

	public abstract void onHomepageReceived(String hostConfigId);

	public abstract void onBuddy(String name, int permissionBits, int state, int kind);

	public abstract void onVideoStreamMessageReceived(ProfileInfo profileInfo);

	public abstract void onLastVisitor(String name, int year, int month, int day, int hour, int minute, int visitorFlags, int visitorState, int visitorKind);

	/**
	 * Mail carries its date as separate year-to-minute ints and its position as double latitude
	 * and longitude; mailId, readFlag and mailKind sit among many other ints, so order matters at
	 * every call.
	 */
	public abstract void onMailReceived(String dialogId, int dialogMsgNumber, int dialogSortValue, int mailType, String from, String subject, String text, int year, int month, int day, int hour, int minute, int mailId, int readFlag, int mailKind, int dialogFlags, int userColor, int protectType, double latitude, double longitude);

	/**
	 * The time arrives several ways at once: a long time, int seconds and microseconds since 1970,
	 * and an int differenceInSeconds.
	 */
	public abstract void onLastEvent(long time, int eventIndex, int secondsSince1970, int microSecondsSince1970, int differenceInSeconds);



	/**
	 * onDatingStatusChanged orders its ints as datingStatus, permissionBits, state, kind, whereas
	 * onDatingListEntryAdded uses state, kind, permissionBits; all are int, so a mix-up compiles
	 * silently.
	 */
	public abstract void onDatingStatusChanged(String name, int datingStatus, int permissionBits, int state, int kind, ArrayList<Integer> pictureIds);

	public abstract void onDatingListEntryAdded(String name, int state, int kind, int permissionBits, ArrayList<Integer> pictureIds);
	public abstract void onDatingListChanged();

	/**
	 * Credit card results come in three shapes: a boolean with a String here, a lone String in
	 * onCreditCardError, and five Strings in onCreditCardReceived.
	 */
	public abstract void onCreditCardStatus(boolean isValid, String hashVersion);
	public abstract void onCreditCardError(String status);

	public abstract void onNewVisitor(String visitorName);
	public abstract void disableReturnAd();
	public abstract void onMobileChunk(int blockType, int blockId);


	public abstract void onPaymentTransactionFailed(int paymentType);
	public abstract void onPaymentCallbackReceived(String system, String id, String accountId);



	public abstract void onCommunicationFlags(int communicationFlags);

	public abstract void onPartyEntered();

	/**
	 * showErrorDialog, showAlert and showMessageDialog each take a single String named errorText.
	 */
	public abstract void showErrorDialog(String errorText);


	public abstract void onReadExtendedCard2Failed(int id, int sessionKey, String name);


	public abstract void onNewsPaperWriteRemainingDays(int remainingDays);




	public abstract void onMailSyncDone(int errorCode);

	/**
	 * Besides ints and Strings it takes a long dialogSortValue, a java.util.Date, double latitude
	 * and longitude, and two booleans, updateDialog and mediaAssumed; everything else is
	 * positional, so a new field means touching every implementation.
	 */
	public abstract void onTypedMessageReceived(String dialogId, int dialogMsgNumber, long dialogSortValue, int msgId, int senderUserId, int userColor, int protectType, int type, int receiverRef, int senderRef, int dialogFlags, String senderName, String text, int dialogValue, int gameId, int tableId, String audioId, Date date, String attachmentId, double latitude, double longitude, int readStatus, boolean updateDialog, int senderIdentification, String senderPseudo, int videoReceived, int videoStatus, String twilioSenderIdentity, String twilioRoomName, boolean mediaAssumed);
	public abstract void onUserlistLoaded();
	public abstract void onSessionId(int sessionId);
	public abstract void onGameRankingAmountsChanged(int gameRanking1PlaceAmount, int gameRanking2PlaceAmount, int gameRanking3PlaceAmount);
	

	public abstract void onKillLogout(int reasonCode, String reasonText);
	public abstract void onPartyTextReceived(String clientMessageId, String userPartyText1);


	public abstract void onVideoStreamCreated(String streamName, int appPackageName);
	public abstract void onVideoStreamCreationFailed(String status, int errorId);
	public abstract void onVideoStreamKillReceived(String streamName);
	public abstract void onVideoStreamKillFailed(String videoStreamKillName);

	/**
	 * A post-password failure carries a reason String and an int code, while onSetPasswordFailed
	 * and onSetPrePasswordFailed carry one String and the success callbacks take nothing.
	 */
	public abstract void onSetPostPasswordFailed(String reason, int code);


	public abstract void onFlagsUpdated();

	public abstract void onCloseConnection(String message);

	public abstract void setMaxVideoBytes(int maxVideoBytes);
	public abstract void onCaValueReceived(int getPaymentInfo);

	public abstract void onPaymentInfoReceived(int messageId, boolean isVirtualMember, String paypalAccount);

	public abstract void onCreditCardReceived(String cclast, String ccName, String cct, String status, String ccExp);

	public abstract void setDisconnectAndTerminateAmount(int disconnectAmount, int terminateAmount);

	public abstract void onStatusRefreshed();

	public abstract void onBlockedUser(String blockedUserName);

	public abstract void onAmazonPaymentFailed(String userName);

	public abstract void onProtectedUntilReceived(int appBuildDate);

	public abstract void onTwilioTokenReceived(String tokenJson);

	public abstract void onTwilioIdentityReceived(String identity, String accountSid);

	public abstract void onMobileHasNoPassword();

	public abstract void onCcCountReceived(int logonCode);

	public abstract void onCanParkConnection();

	public abstract void showAlert(String errorText);
	public abstract void showMessageDialog(String errorText);
	public abstract void onPasswordForgotten(String userName);


	public abstract void onSuperSonicUseFailed(String text);

	public abstract void tryAutoLogon();

	public abstract void onSetPrePasswordSuccess();

	public abstract void onSetPostPasswordSuccess();

	public abstract void fetchNextNewsPaperArticleFailed();

	/**
	 * Both key parts arrive as Strings, not as numbers.
	 */
	public abstract void onKeysReceived(String modulus, String exponent);

	public abstract void onCountryCodeReceived(String countryName, String receivedCountryCode);
	public abstract void onLastVisitorsReceived();

	public abstract void onRewardedVideoConfiguration(Vector<String> rewardedVideoNetworks);

	public abstract void onAdvertizingConfigurationInterstitial(Vector<String> adNetworks);

	/**
	 * Reports a new total message count for one dialog, named by its String id.
	 */
	public abstract void onDialogTotalMessagesChanged(String dialogId, int totalMessages);
}
