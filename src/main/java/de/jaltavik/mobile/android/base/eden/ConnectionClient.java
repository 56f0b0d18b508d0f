/*
 * Declares, as one contract, the outgoing operations of the chat connection: logon and logoff,
 * mail and dialog messages, buddies and blocked users, rankings, purchases and payment requests,
 * video chat, parties, location and settings. All methods but isConnected return void, so a call
 * gives its caller neither a reply nor a status. Arguments are mostly Strings and ints, with app
 * objects such as User, Message, Purchase and SuperSonicButtonEntry, and an Amazon in-app
 * purchasing Receipt, where a whole record is passed. Call order, threading and behaviour while
 * offline are left to the implementing class.
 */
package de.jaltavik.mobile.android.base.eden;

import com.amazon.device.iap.model.Receipt;

import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.billing.Purchase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Java already makes every interface and its methods public and abstract, so these modifiers
 * change nothing; an implementing class must still declare its versions public.
 */
public abstract interface ConnectionClient
{
	public abstract void sendCredentials(String name, String changeEmailCode);

	public abstract void sendCredentialsUpdate(String name, String changeEmailCode);

	public abstract void sendUsedGooglePlayPayload(String iapProductId, String sntOffer);

	/**
	 * The second argument is a whole Receipt object from the Amazon in-app purchasing library, and
	 * the third is a boolean.
	 */
	public abstract void sendAmazonPurchaseReceipt(String sMerchID, Receipt sMerchAppID, boolean sUserID);

	public abstract void sendGooglePayInit();

	public abstract void sendGooglePayCheck();

	/**
	 * Takes the app's own billing Purchase object, while sendUsedGooglePlayPayload takes only two
	 * Strings.
	 */
	public abstract void submitGooglePlayPurchase(Purchase purchaseProduct);


	public abstract void sendLogoff();

	/**
	 * Shares its first two String arguments, name and changeEmailCode, with sendCredentials and
	 * sendCredentialsUpdate, then adds a third String, a boolean and an int.
	 */
	public abstract void sendLogon(String name, String changeEmailCode, String mContentId, boolean overwriteSession, int sFilterItself);

	public abstract void sendLogoffRequest();
	/**
	 * The 2-suffixed methods from here to sendDialogReaded2 take a String sessionKey first, except
	 * sendIgnoredUsers2, which takes a list of Strings.
	 */
	public abstract void sendFetchDialogMessages2(String sessionKey, int dialogId);

	public abstract void sendIgnoredUsers2(ArrayList<String> fullBanMessages);

	public abstract void setIsWritingToUser2(String sessionKey, int age, boolean isWritingToSession);

	public abstract void sendDeletedDialog2(String sessionKey);

	public abstract void sendDialogReaded2(String sessionKey);

	public abstract void getMyPlayerRanking(String moveBlocked, int moveScore);

	public abstract void sendGetPlayerRankings(String moveBlocked);

	public abstract void sendWriteMail(String sessionKey, String mTitle, String text, boolean subject);


	public abstract void deleteMail2(int sesKey1);

	/**
	 * The first argument is a whole User object; the int after the game name and the final int
	 * have the same type, so the compiler cannot catch them swapped.
	 */
	public abstract void sendGameInvitation(User sessionKey, String gameName, int protectedUntilDate, int game);

	/**
	 * The request body travels as a ByteArrayOutputStream with a separate int size before it;
	 * nothing in the signature ties that int to the stream's own size().
	 */
	public abstract void sendServiceRequest2(String serviceName, int webViewLifecycleFlags, int byteStreamAsRequestBuffer_size, ByteArrayOutputStream byteStreamAsRequestBuffer);


	/**
	 * Takes a User and a Message object, whereas sendMessageToAll takes only a String and an int.
	 */
	public abstract void sendMessage(User virginUserRole, Message virginUserExploreName);

	public abstract void sendMessageToAll(String scrollableRefreshRequest, int sResourceType);

	public abstract void sendRequestPayload(String hostnameUsageAsLower);

	public abstract void requestTime();

	public abstract void sendSetUniqueDeviceIdentifier(String assumedOnlineMessage, String isRefreshingFromTimer);


	public abstract void setPrePassword(String sndTunnelBytes, String msDateInternalInMs);

	public abstract void sendMediaAssumed(String amount, int invalidityMsg, int status);

	public abstract void sendPlayerRanking(String userName, int age, int gender, int flags, String text);

	public abstract void createNewsPaperArticle(int articleTag, String title);

	public abstract void sendRequestNewsPaper();

	public abstract void sendPollNotifications();

	/**
	 * Six positional numbers, the second a long; the five ints around it can be swapped without a
	 * compile error.
	 */
	public abstract void sendPolling(int pollType, long lastMessageId, int offset, int limit, int flags, int options);

	public abstract void requestHandyPayUrl(int paymentCount);

	public abstract void requestPaysafeUrl(int oneGiftOut);

	public abstract void requestSofortUrl(int neutralMotionButton, int tiltStyle);

	public abstract void sendGetNextArticle(int page, int pageSize);

	public abstract void sendRefreshPayment();

	public abstract void sendSetValue(int millisPerSecond);

	public abstract void requestLastMailBefore(int status);

	public abstract void sendRequestSettings();

	public abstract void sendEmptyRequest();

	/**
	 * sendDisconnectNotice, sendDisconnect, sendLogoff, sendLogoffRequest, sendLogoutAndClose and
	 * sendStopSession are separate operations, and the contract defines no order among them.
	 */
	public abstract void sendDisconnectNotice();

	public abstract void sendDisconnect();

	public abstract void insertBuddy2(String motionIsGesture);

	public abstract void deleteBuddy2(String motionIsGesture);

	public abstract void sendVideoChatRequest(String destroyTimerActiveFor64kb, String videoResourcePreparingStream, int destroyTimerInactiveFor64kb);

	public abstract void sendVideoChatAccept(String destroyTimerInactiveFor64kb);

	public abstract void sendVideoChatDecline(String destroyTimerInactiveFor64kb);

	public abstract void sendVideoChatStatus();

	public abstract void sendVideoStreamCanEnter2(String videoResourceActiveStream);

	public abstract void leaveVideoDating();

	public abstract void sendStopVideoChat();

	public abstract void nextVideoDate(int destroyTimerActiveFor64kb, int sessionKey2, int partyCallGamesRunning);

	public abstract void sendVideoChatCancel(String destroyTimerActiveFor64kb);

	public abstract void sendPingMax();

	public abstract void sendEnableCountryMatch(boolean enabled);

	public abstract void sendStopSession();

	public abstract void sendToggle(boolean vt);

	public abstract void setPossibleDateStatus(String sessionKey, int status);

	public abstract void sendGetSuperSonicStatus(String environmentOut);

	/**
	 * Takes a SuperSonicButtonEntry, the same element type that
	 * ConnectionListener.onSuperSonicPossibilities delivers in its two Vectors.
	 */
	public abstract void sendSuperSonicCreditsUse(SuperSonicButtonEntry superSonicButtonEntry);

	public abstract void sendEventMask(String sName, String sMemType, String sGID, String toSessionKey);

	public abstract void requestExtendedCard(User sessionKey);

	/**
	 * Coordinates go out as double here, while ConnectionListener reports latitude and longitude
	 * as int in onLocationReceived and onUserInserted, so the two directions use different number
	 * types.
	 */
	public abstract void setMobileLocation(boolean isVcMobile, double lat, double lon, String plz, String ort);

	public abstract void sendGCMToken(String gCMToken);

	public abstract void sendSupportRequest(String messageToSupport);

	public abstract void sendLogoutAndClose(String reason);

	public abstract void sendRefresh();

	public abstract void enterVideoDating(int destroyTimerActiveFor64kb, int sessionKey2, int partyCallGamesRunning);

	public abstract void sendPartyMessage(String newType, int partyPassword);

	public abstract void sendVideoChatEnd(String destroyTimerActiveFor64kb, String videoResourcePreparingStream);

	public abstract void sendSignal();

	public abstract void sendRefreshAll();

	public abstract void sendPartyRequest();

	public abstract void sendVideoChatFeedback(String destroyTimerActiveFor64kb, String fType);

	public abstract void sendGetServerConfig(int onSlashedCallGamesRunning);

	public abstract void sendUserSanctionRemove(User sessionKey);

	public abstract void reportUser(String myIdentity2, int eventTitleSmall);

	public abstract void sendUserInfoRequest(String mix2, String protectedUntilDate);

	public abstract void sendVideoStreamRating2(String videoResourcePreparingStream, boolean videoResourcePreparingStream2);

	public abstract void answerDateRequest(String userName, boolean favorite);

	public abstract void sendUserSanctionTerminate(User sessionKey);


	public abstract void sendUpdateSetting(int termEnd, String termStart);
	/**
	 * The one query in the contract; every other method returns void.
	 */
	public abstract boolean isConnected();
	public abstract void sendParticipantsCountToServer(String keyName, int virginUserName);
	public abstract void deleteBuddyNew2(String serverTimerState, String assumedOnlineMessage);
	public abstract void reportImage(String previewUrlServer, int usernameHash);
	public abstract void sendPreferredLanguage(String deviceState);
	public abstract void deletePictureInGallery(int destroyTimerInactiveFor64kb);
	public abstract void acceptBuddyNew2(String motionIsGesture, String destinationPath, boolean call);
	public abstract void deleteDate(String durationMillis);
	public abstract void sendVideoChatInvite(String protectedUntilDate);
	public abstract void sendFromUrl(String serviceIncentiveFlags);
	public abstract void sendConfirmRequest();
	public abstract void sendVkProfile(User virginUserRole);
	public abstract void sendGetSessionStatus();
	public abstract void requestPasswordByEmail(String switchMoviePositionY);
	public abstract void checkLogonNameAvailable(String nickname);
	public abstract void requestPossibleDates(int handheldEnableToggleDelta);
	public abstract void sendResetSession();
	/**
	 * registerCreditCard and chargeCreditCard take identical lists, String, String, short, short,
	 * String, short, so the two adjacent shorts can be mixed up without a compile error.
	 */
	public abstract void registerCreditCard(String userName, String iSdkVersionPackageName, short protocolClass, short protocolBuild, String OsVersion, short mediaType);
	public abstract void chargeCreditCard(String userName, String iSdkVersionPackageName, short protocolClass, short protocolBuild, String OsVersion, short mediaType);
	public abstract void removeUserFromBlockedList(String lockCitySession);
	public abstract void clearMessageOnServer(int bytesToSkip);
	/**
	 * Adding to the blocked list takes a String and two ints, while removeUserFromBlockedList
	 * takes one String only.
	 */
	public abstract void addUserToBlockedList(String pulseConnString, int pingPeriod, int pingCount);
}
